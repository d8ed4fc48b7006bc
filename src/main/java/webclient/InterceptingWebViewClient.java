/*
 * Subclasses override interceptRequest; shouldInterceptRequest only converts the platform request,
 * frame flag and headers included, and returns the subclass's answer.
 */
package webclient;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands every request the web view loads to interceptRequest as an
 * InterceptedRequest. Returning null (the default) lets the web view load it itself.
 */
public class InterceptingWebViewClient extends WebViewClient {
    /**
     * Kept for subclasses; the view passed to each callback is the one interceptRequest receives.
     */
    protected final WebView webView;

    public InterceptingWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The Uri becomes its string form; the body is never filled in here.
        InterceptedRequest intercepted = new InterceptedRequest(request.getUrl().toString(), request.getMethod(),
                request.isForMainFrame(), request.getRequestHeaders());
        return interceptRequest(view, intercepted);
    }

    public WebResourceResponse interceptRequest(WebView view, InterceptedRequest request) {
        return null;
    }
}
