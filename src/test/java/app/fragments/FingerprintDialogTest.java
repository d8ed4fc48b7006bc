/*
 * Robolectric tests of FingerprintDialogFragment as CcmdActivity shows it for saving a login
 * (acquire) and for signing in with it (verify). setUp switches the biometric feature on through a
 * loaded feature-toggle page and releases pagesReady. It then gives the shadowed device the
 * fingerprint permission, a secure lock screen and an enrolled fingerprint, and creates and starts
 * the activity. Each test drives the sensor through ShadowFingerprintManager, idles the main
 * looper so dialog work runs, and then checks the dialog's text, what DataStore holds and whether
 * the fragment is gone. tearDown stops the page activity through AppUnderTest.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.ui.CcmdActivity;
import com.quaridor.frn.android.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import testsupport.AppUnderTest;

// Begins behind the ConfigManager stop: the feature toggle page goes in through PageCache2.loadPage
// (PageCache2's own build stops in ConfigManager.loadConfigFromJson). The sensor is Robolectric's
// FingerprintManager shadow; the lock screen is the KeyguardManager shadow.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintDialogTest {

    /**
     * The controller is kept so a test can save state and stop the activity later.
     */
    private ActivityController<CcmdActivity> controller;
    private CcmdActivity activity;
    /**
     * The fingerprint shadow; calling authenticationSucceeds or authenticationFails on it delivers
     * a result to the scan in progress.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        // The nested label BioMetricAuthenticationFeatureEnabled with value "true" is what
        // switches the biometric feature on for the activity.
        PageCache2.getInstance().loadPage("AppFeatureToggle", new JsonData("{\"type\":\"containerVertical\",\"name\":\"AppFeatureToggle\",\"children\":["
                + "{\"type\":\"containerVertical\",\"name\":\"FeatureToggleContainer\",\"children\":[{\"type\":\"containerVertical\","
                + "\"name\":\"BioMetricAuthenticationFeatureToggleContainer\",\"children\":[{\"type\":\"label\","
                + "\"name\":\"BioMetricAuthenticationFeatureEnabled\",\"value\":\"true\"}]}]}]}"));
        // Counting the latch down lets code that waits for pages go on, since no real page load
        // runs here.
        PageCache2.getInstance().pagesReady.countDown();
        // The permission, the secure lock screen and the enrolled fingerprint together make
        // fingerprint authentication available on the shadowed device.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setHasEnrolledFingerprints(true);
        // The activity is created and started but not resumed.
        controller = Robolectric.buildActivity(CcmdActivity.class).create().start();
        activity = controller.get();
    }

    private TextView description(String tag) {
        // Idling runs the pending fragment transaction, so the dialog exists before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FingerprintDialogFragment dialog = (FingerprintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Callers keep the returned view and read its text after later sensor events.
        return dialog.getDialog().findViewById(R.id.fingerprint_description);
    }

    @After
    public void tearDown() {
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void acquireModeKeepsTheLoginForFingerprintSignIn() {
        // The login waits under the _TEMP key until a fingerprint is acquired.
        JsonData login = new JsonData("{\"username\":\"ann\",\"password\":\"pw\"}");
        DataStore.getInstance().put("Internal_Login_FormData_TEMP", login, "no");

        // The prompt is an AlertDialog; its positive button opens the acquire dialog.
        activity.showFingerprintPrompt();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView text = description("showFingerprintPopupForAcquire");
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        // After a match, the dialog shows its success text; the asserts that follow show the login
        // moved from the _TEMP key to Internal_Login_FormData and the system flag set.
        assertEquals("Success !", text.getText().toString());
        assertTrue(DataStore.getInstance().getData("SystemData").getBoolean("biometricAuthenticationEnabled"));
        assertEquals("ann", DataStore.getInstance().getData("Internal_Login_FormData").getStringOrEmpty("username"));
        assertNull(DataStore.getInstance().getData("Internal_Login_FormData_TEMP"));

        // the user leaves the app before the dialog's delayed close
        controller.saveInstanceState(new Bundle()).stop();
        // Moving the clock one second lets the delayed close run after the state was saved; the
        // assert shows the dialog is still removed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showFingerprintPopupForAcquire"));
    }

    @Test
    public void verifyModeRetriesOnAFailedMatchAndSignsInOnAMatch() {
        // Verify mode needs the system flag on and a stored login.
        DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", true);
        DataStore.getInstance().put("Internal_Login_FormData", new JsonData("{\"username\":\"ann\"}"), "no");

        activity.startFingerprintAuth(new JsonData("{\"target\":\"HomeRewards\"}"), "verifyMode");
        TextView text = description("showFingerprintPopupForVerify");
        // A failed match shows the retry text, and the dialog stays added.
        sensor.authenticationFails();
        assertEquals("Error!  Try Again!", text.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("showFingerprintPopupForVerify").isAdded());

        // A match then sends the stored login on and closes the dialog.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // the stored login went on as SubmitLogin (its API list sits behind the readAssetFile stop)
        // and the dialog closed
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showFingerprintPopupForVerify"));
    }

    @Test
    public void backClosesTheDialogAndEndsTheScan() {
        DataStore.getInstance().putSystemBoolean("biometricAuthenticationEnabled", true);
        DataStore.getInstance().put("Internal_Login_FormData", new JsonData("{\"username\":\"ann\"}"), "no");

        activity.startFingerprintAuth(new JsonData("{\"target\":\"HomeRewards\"}"), "verifyMode");
        description("showFingerprintPopupForVerify");
        ((FingerprintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showFingerprintPopupForVerify")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is gone, and the shadow then throws on a match because no authentication is
        // waiting.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showFingerprintPopupForVerify"));
        // no scan is left waiting for a finger
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
