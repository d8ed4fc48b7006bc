/*
 * Shows an alert dialog whose title and message come from the JSON string passed to newInstance,
 * with an "Ok" button that dismisses it; show adds the fragment through its own transaction.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.JsonData;

/**
 * A simple alert dialog showing a title and message read from a JSON string.
 */
public class SystemPopupDialogFragment extends androidx.fragment.app.DialogFragment {

    public static SystemPopupDialogFragment newInstance(String jsonString) {
        SystemPopupDialogFragment f = new SystemPopupDialogFragment();

        Bundle args = new Bundle();
        // Same key that onCreateDialog reads, so instances must come from newInstance.
        args.putString("system_popup_json_view", jsonString);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The JSON is parsed each time the dialog is built, and only its "title" and "message"
        // keys are read.
        JsonData system_popup_jsonNode = new JsonData(getArguments().getString("system_popup_json_view"));
        builder.setTitle(system_popup_jsonNode.getString("title"));
        builder.setMessage(system_popup_jsonNode.getString("message"));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment is added and committed directly, without calling the base show.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }
}
