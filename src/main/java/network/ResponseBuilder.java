/*
 * Builds one BaseCcmdHttpRequest from a page request's URL, method, headers, and either its form
 * fields or its body, then returns whatever the shared HttpClient's execute gives back for it.
 */
package network;

import android.text.TextUtils;

import app.data.JsonData;
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest;

import java.util.Locale;
import java.util.Map;

/**
 * Replays a request the web page made through the app's HttpClient and returns the page to show.
 * WebPage loads the result with loadData(..., "base64"), so the request asks for the "html" response
 * format, which CcmdVolleyRequest answers base64-encoded. Null when the request fails.
 */
public class ResponseBuilder {

    public String buildResponse(String url, String method, String body, Map headers, Map formParameters) {
        // valueOf throws IllegalArgumentException for a method name RequestType lacks. Uppercasing
        // with Locale.US makes "get" become GET whatever the device language.
        BaseCcmdHttpRequest request = new BaseCcmdHttpRequest(
                BaseCcmdHttpRequest.RequestType.valueOf(method.toUpperCase(Locale.US)));
        request.setUrl(url);
        request.setResponseFormat("html");
        if (headers != null) {
            for (Object name : headers.keySet()) {
                request.putHeader(String.valueOf(name), String.valueOf(headers.get(name)));
            }
        }
        // Form fields win: the body is sent only when there are no form parameters, and an empty
        // or null body sends nothing.
        if (formParameters != null && !formParameters.isEmpty()) {
            for (Object name : formParameters.keySet()) {
                request.addFormField(String.valueOf(name), String.valueOf(formParameters.get(name)));
            }
        } else if (!TextUtils.isEmpty(body)) {
            request.setBody(new JsonData(body));
        }
        return HttpClient.getInstance().execute(request);
    }
}
