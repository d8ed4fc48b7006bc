/*
 * Robolectric test of a member GET sent through HttpClient. A member access token is saved first,
 * and the request is built for member auth with a five-second timeout. execute blocks until Volley
 * answers, so it runs on its own thread while the test drains the main looper. The test then
 * checks the Authorization header, that the caller received null, which ApiResponse reads as a
 * failure, and where the logged error came from.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.auth.TokenStore;
import app.data.ApiResponse;
import app.data.DataStore;

/**
 * API requests: HttpClient sends a request through Volley with OkHttpStack as transport, which
 * stops at its first Integer.parseInt("") (hidden strings); Volley hands that error to the
 * request's error listener and the caller gets the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    @Test
    public void requestStopsInTheTransportAndTheCallerGetsAFailure() throws Exception {
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication());
        DataStore.getInstance().init(RuntimeEnvironment.getApplication());
        TokenStore.getInstance().saveTokens("{\"memberAccessToken\":\"m1\"}");
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET);
        // A loopback address, so the failure must come from the transport rather than from any
        // server's answer.
        request.setUrl("http://127.0.0.1:9/members/1/txnhistory");
        request.setAuthType("memberAuthType");
        request.setTimeout(5000);

        // execute waits for Volley, which delivers on the main looper: call it off the main thread
        String[] response = {"unanswered"};
        // A one-element array lets the thread hand back execute's result; its starting text would
        // still be there if execute never assigned it.
        Thread caller = new Thread(() -> response[0] = HttpClient.getInstance().execute(request));
        caller.start();
        // Alternates draining the main looper, where Volley delivers, with short joins until
        // execute returns; without the draining the caller would wait forever.
        while (caller.isAlive()) {
            ShadowLooper.idleMainLooper();
            caller.join(10);
        }

        // a member request carries the member's access token
        assertEquals("Bearer m1", request.getHeaders().get("Authorization"));
        assertNull(response[0]);
        assertTrue(new ApiResponse(response[0]).isFailure());
        // Volley logs the failure under its own tag with the throwable attached, and the first
        // entry that has one is taken.
        Throwable error = ShadowLog.getLogsForTag("Volley").stream()
                .filter(item -> item.throwable != null).findFirst().get().throwable;
        assertTrue(error instanceof NumberFormatException);
        // The first frame outside java.* is the app method that called into the JDK when the
        // exception was thrown.
        StackTraceElement where = java.util.Arrays.stream(error.getStackTrace())
                .filter(frame -> !frame.getClassName().startsWith("java.")).findFirst().get();
        assertEquals(OkHttpStack.class.getName() + ".executeRequest", where.getClassName() + "." + where.getMethodName());
    }
}
