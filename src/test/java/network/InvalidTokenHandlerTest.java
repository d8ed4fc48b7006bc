/*
 * Robolectric test of InvalidTokenHandler. A listener counts how often the waiting tasks run: two
 * reports in a row must run it once, and after clearInvalidTokenEvent a new listener must not run
 * on the next report. Firebase is started first and UserData holds an account number, so the
 * report also reaches Crashlytics. The test reads the queued event files back and checks the
 * exception type and reason they record.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.DataStore;
import app.data.JsonData;
import testsupport.AppUnderTest;

/**
 * API requests: an expired member token (a member request answered 401 whose refresh fails) is
 * reported through InvalidTokenHandler, which runs the tasks waiting on the invalid-token event
 * once; logout and failed logins clear them. The report then goes to Crashlytics (FirebaseApp
 * started by FirebaseInitProvider from the manifest), which queues it with the member's account id
 * logged before it: there is no network here, so it stays queued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InvalidTokenHandlerTest {

    /**
     * The counter is kept in an array so the listener lambda can increment it.
     */
    private final int[] calls = {0};

    private void listen() {
        InvalidTokenHandler.addInvalidTokenListener(() -> {
            calls[0]++;
            // The listener is a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
    }

    @Test
    public void expiredTokenRunsTheWaitingTasksOnceAndIsRecorded() {
        AppUnderTest.startFirebase(RuntimeEnvironment.getApplication());
        // The account number logged before the event is read from here; 7301 is the text searched
        // for in the queued events below.
        DataStore.getInstance().put("UserData", new JsonData("{\"accountNumber\":\"7301\"}"), "no");
        listen();
        InvalidTokenHandler.reportInvalidAccessToken();
        // The second report runs nothing, since the waiting tasks have already run, so the count
        // stays at 1.
        InvalidTokenHandler.reportInvalidAccessToken();
        assertEquals(1, calls[0]);

        List<String> events = AppUnderTest.queuedCrashlyticsEvents("accountId: 7301");
        assertFalse(events.isEmpty());
        assertTrue(events.get(0).contains("\"type\":\"com.melvero.common.exception.InvalidActionException\",\"reason\":\"InvalidAccessToken\""));

        listen();
        InvalidTokenHandler.clearInvalidTokenEvent();
        // Clearing drops the listener added just before, so this report runs nothing and the count
        // is still 1.
        InvalidTokenHandler.reportInvalidAccessToken();
        assertEquals(1, calls[0]);
    }
}
