/*
 * Checks how Result2 gets its outcome from a parsed ResponseV2. Success follows the reply's meta
 * code. The message comes from meta only when the builder was also given an error value. Replies
 * are parsed through a Gson instance that has the response adapter factory registered, so meta is
 * read the same way the client reads it.
 */
package app.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.ixtaren.internal.api.gson.ResponseV2TypeAdapterFactory;
import com.ixtaren.internal.network.FoursquareError;

import org.junit.Test;

/** A ping's result: success from the reply's meta code; the error text from meta only for a failed request. */
public class Result2Test {

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ResponseV2TypeAdapterFactory()).create();

    /**
     * Parses the JSON as a ResponseV2 with its type argument supplied through a TypeToken, so the
     * registered adapter factory sees the full parameterized type.
     */
    private ResponseV2<?> reply(String json) {
        return gson.fromJson(json, TypeToken.getParameterized(ResponseV2.class, FoursquareType.class).getType());
    }

    @Test
    public void successAndMessageFromMeta() {
        Result2 ok = new Result2.Builder().withStatusCode(200).withResponse(reply("{\"meta\":{\"code\":200}}")).build();
        assertTrue(ok.isSuccess());

        // Here errorMessage is empty and errorDetail holds text, so the assertion below shows the
        // message is taken from errorDetail in this case.
        ResponseV2<?> failed = reply("{\"meta\":{\"code\":403,\"errorMessage\":\"\",\"errorDetail\":\"not authorized\"},\"x\":1}");
        Result2 withError = new Result2.Builder().withResponse(failed)
                .withFoursquareError(FoursquareError.NETWORK_UNAVAILABLE).build();
        assertFalse(withError.isSuccess());
        assertEquals("not authorized", withError.getMessage());
        // This is the same failed reply but with no error value, and the message stays null, so
        // meta's text alone does not produce a message.
        assertNull(new Result2.Builder().withResponse(failed).build().getMessage());
    }
}
