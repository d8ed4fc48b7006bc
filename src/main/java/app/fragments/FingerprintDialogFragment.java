/*
 * Runs a fingerprint scan inside an alert dialog whose behaviour depends on the
 * "fingerprintDialogMode" argument. Building the dialog starts a FingerprintCallback, which
 * reports back through onSucceeded and onFailed. In "verifyMode" a success submits the stored
 * login form as a fingerprint login. In "acquireMode" a success enables biometric sign-in and
 * promotes the temporary login form data to its permanent key. The Cancel button, dismiss and
 * onDismiss all cancel the scan, and show adds the fragment through its own transaction.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaridor.ccmd.ui.CcmdActionHandler;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.frn.android.R;

import app.crypto.FingerprintCallback;

import app.data.DataStore;
import app.data.JsonData;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class FingerprintDialogFragment extends androidx.fragment.app.DialogFragment implements FingerprintCallback.Listener {

    /**
     * Created only in onCreateDialog, so the dialog must have been built before dismiss or
     * onDismiss cancels it.
     */
    private FingerprintCallback authenticator;
    /**
     * Stays null when the "successAction" argument is empty; verify mode then does nothing on
     * success.
     */
    private JsonData successActionData;
    private String mode;
    private TextView descriptionView;

    public static FingerprintDialogFragment newInstance(JsonData successActionData, String dialogMode) {
        FingerprintDialogFragment f = new FingerprintDialogFragment();

        Bundle args = new Bundle();
        // A null action is stored as "", which onCreateDialog treats the same as no action.
        args.putString("successAction", successActionData != null ? successActionData.toString() : "");
        args.putString("fingerprintDialogMode", dialogMode);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build content view
        View v = getActivity().getLayoutInflater().inflate(R.layout.fingerprint_content, null);
        descriptionView = (TextView) v.findViewById(R.id.fingerprint_description);


        // TextUtils.isEmpty is true for both null and "", so neither is parsed as JSON.
        if (!TextUtils.isEmpty(getArguments().getString("successAction"))) {
            successActionData = new JsonData(getArguments().getString("successAction"));
        }

        mode = getArguments().getString("fingerprintDialogMode");

        // Build builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Any mode other than "acquireMode", including "verifyMode", gets the "Sign in" title;
        // mode must not be null here.
        if (mode.equals("acquireMode")) {
            builder.setTitle("Enable Fingerprint Sign in");
        } else {
            builder.setTitle("Sign in");
        }

        builder.setView(v);

        // Start listening for fingerprints
        authenticator = new FingerprintCallback(this);
        // Scanning starts as soon as the dialog is built, which is why onDismiss cancels the
        // authenticator however the dialog closes (dismiss(), Back, or a rebuild on rotation).
        authenticator.authenticate((FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE));


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dismiss();
            }
        });


        Dialog dialog = builder.create();
        // Taps outside the dialog do not close it, so the scan ends only through Cancel, Back,
        // success or dismissal.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void dismiss() {
        // cancel authenticator for fingerprint login.
        authenticator.cancel();
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        authenticator.cancel();
        super.onDismiss(dialog);
    }

    @Override
    public void onSucceeded() {
        // All three conditions are needed; if any fails, a successful scan leaves the dialog open
        // and submits nothing.
        if (mode.equals("verifyMode") && successActionData != null && DataStore.getInstance().getData("Internal_Login_FormData") != null) {

            // Builds a SubmitLogin action flagged as a fingerprint login, copying only "target"
            // from the success action.
            JsonData m_actionData = new JsonData("{\"SubmitLogin\":{\"isFingerprintLogin\":\"true\",\"target\":\"" + successActionData.getString("target") + "\",\"postParams\":{\"partnerAttributes\":\"${SettingsData.partnerAttributes}\"}}}");
            CcmdActionHandler submitLoginActionHandler = new CcmdActionHandler(null, m_actionData, (CcmdActivity)getActivity(), null);
            // The stored login form data is the input the submit action runs with.
            submitLoginActionHandler.runAction(DataStore.getInstance().getData("Internal_Login_FormData"));

            dismiss();
        }else if (mode.equals("acquireMode")) {
            if (descriptionView != null) {
                descriptionView.setText("Success !");
                descriptionView.setTextColor(0xff008000);
            }
            // The flag, the promoted form data and the cleared temporary entry are written in this
            // order; the data puts use the "secure" store.
            DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", true);
            DataStore.getInstance().put("Internal_Login_FormData", DataStore.getInstance().getData("Internal_Login_FormData_TEMP"), "secure");
            DataStore.getInstance().put("Internal_Login_FormData_TEMP", null, "secure");

            ((CcmdActivity)getActivity()).getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // the user may have left the app in the meantime
                    dismissAllowingStateLoss();
                }
            }, 1000);
        }
    }

    @Override
    public void onFailed() {
        // Only the text changes; the dialog stays open so the user can scan again or press Cancel.
        if (descriptionView != null) {
            descriptionView.setText("Error!  Try Again!");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with a plain add-and-commit transaction instead of the base show.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }
}
