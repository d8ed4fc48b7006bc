package app.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launch after the remote config fetch: only the link stored last launches; logout ends the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchGateTest {

    @Test
    public void replacedLinkGivesWayAndLogoutClearsSession() {
        Uri first = Uri.parse("ccmd://localhost/Offers");
        Uri second = Uri.parse("ccmd://localhost/Rewards");
        LaunchGate.storeDeepLink(first);
        LaunchGate.storeDeepLink(second);
        assertFalse(LaunchGate.shouldLaunch(first, false));
        assertTrue(LaunchGate.shouldLaunch(first, true));
        assertTrue(LaunchGate.shouldLaunch(second, false));
        assertTrue(LaunchGate.isSessionActive());
        LaunchGate.clearSession(RuntimeEnvironment.getApplication());
        assertFalse(LaunchGate.isSessionActive());
    }
}
