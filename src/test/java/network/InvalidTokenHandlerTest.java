package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * API requests: an expired member token (a member request answered 401 whose refresh fails) is
 * reported through InvalidTokenHandler, which runs the tasks waiting on the invalid-token event
 * once; logout and failed logins clear them. Its Crashlytics report comes after them and ends
 * this build's path: the served Crashlytics library is there without its own dependencies
 * (com.google.firebase.sessions) and no FirebaseApp is set up, so FirebaseCrashlytics fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InvalidTokenHandlerTest {

    private final int[] calls = {0};

    private void listen() {
        InvalidTokenHandler.addInvalidTokenListener(() -> {
            calls[0]++;
            return kotlin.Unit.INSTANCE;
        });
    }

    private void report() {
        try {
            InvalidTokenHandler.reportInvalidAccessToken();
            fail("Crashlytics loaded");
        } catch (NoClassDefFoundError | IllegalStateException e) {
            // no FirebaseApp (or its sessions library) here: the report ends the path
        }
    }

    @Test
    public void expiredTokenRunsTheWaitingTasksOnceAndAClearedEventRunsNone() {
        listen();
        report();
        report();
        assertEquals(1, calls[0]);

        listen();
        InvalidTokenHandler.clearInvalidTokenEvent();
        report();
        assertEquals(1, calls[0]);
    }
}
