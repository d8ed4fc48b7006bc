/*
 * Each test parses a JSON string straight into ApiResponse, with no network, and checks success,
 * the error code or the popup text.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** API requests, behind the transport: how a response is judged and which error code it carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiResponseTest {

    @Test
    public void successNeedsResponseCodeSuccessAndNoErrors() {
        ApiResponse ok = new ApiResponse("{\"responseCode\":\"SUCCESS\",\"member\":{}}");
        // There is no errors key at all, so SUCCESS alone decides.
        assertTrue(ok.isSuccess());
        assertFalse(ok.isFailure());

        // A non-empty errors list overrides a SUCCESS code, and isFailure mirrors isSuccess in
        // each case shown.
        ApiResponse withErrors = new ApiResponse("{\"responseCode\":\"SUCCESS\",\"errors\":[{\"errorCode\":\"105\"}]}");
        assertFalse(withErrors.isSuccess());
        assertTrue(withErrors.isFailure());
        // A FAILURE code with no errors fails too.
        assertTrue(new ApiResponse("{\"responseCode\":\"FAILURE\"}").isFailure());
    }

    @Test
    public void errorCodeComesFromTheErrorsListOrTheErrorObject() {
        // The errors list and the error object both give their code as text, and an empty list
        // gives "0".
        assertEquals("105", new ApiResponse("{\"errors\":[{\"errorCode\":\"105\"}]}").getErrorCode());
        assertEquals("401", new ApiResponse("{\"error\":{\"code\":\"401\"}}").getErrorCode());
        assertEquals("0", new ApiResponse("{\"errors\":[]}").getErrorCode());
    }

    // The error popup's text: the API's displayErrorMessage, else errors[0].errorMessage, under the
    // title "Error"; code 105 keeps the generic "System Error".
    @Test
    public void errorMessageComesFromTheResponse() {
        // getErrorMessage returns a JsonData holding a title and a message.
        JsonData listed = new ApiResponse("{\"errors\":[{\"errorCode\":\"12\",\"errorMessage\":\"Card not found\"}]}").getErrorMessage(null);
        assertEquals("Error", listed.getStringOrEmpty("title"));
        assertEquals("Card not found", listed.getStringOrEmpty("message"));
        // Both texts are present: displayErrorMessage wins, so "x" never shows.
        assertEquals("Try later", new ApiResponse("{\"displayErrorMessage\":\"Try later\",\"errors\":[{\"errorCode\":\"12\",\"errorMessage\":\"x\"}]}")
                .getErrorMessage(null).getStringOrEmpty("message"));
        // The 105 entry's own message "x" is ignored.
        assertEquals("System Error", new ApiResponse("{\"errors\":[{\"errorCode\":\"105\",\"errorMessage\":\"x\"}]}")
                .getErrorMessage(null).getStringOrEmpty("message"));
    }
}
