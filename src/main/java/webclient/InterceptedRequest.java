/*
 * Holds a request's fixed URL, method, frame flag and headers, plus a body and form parameters
 * that start empty and can be replaced.
 */
package webclient;

import java.util.HashMap;
import java.util.Map;

/**
 * A request the web view is about to load, as handed to InterceptingWebViewClient.interceptRequest.
 * WebView does not expose a request's body, so body and form parameters stay empty unless set.
 */
public class InterceptedRequest {
    private final String url;
    private final String method;
    private final boolean forMainFrame;
    /**
     * The map given to the constructor is kept itself, so changes made through getHeaders reach
     * that map.
     */
    private final Map<String, String> headers;
    private String body = "";
    /**
     * Starts as an empty mutable map; setFormParameters swaps in the caller's map as given.
     */
    private Map<String, String> formParameters = new HashMap<>();

    public InterceptedRequest(String url, String method, boolean forMainFrame, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.forMainFrame = forMainFrame;
        // Null headers become an empty map, so getHeaders never returns null.
        this.headers = headers != null ? headers : new HashMap<>();
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public boolean isForMainFrame() {
        return forMainFrame;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getFormParameters() {
        return formParameters;
    }

    public void setFormParameters(Map<String, String> formParameters) {
        this.formParameters = formParameters;
    }
}
