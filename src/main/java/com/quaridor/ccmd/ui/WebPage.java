/*
 * Shows web content in a WebView and ties it to the app's action system. createView builds and
 * configures the WebView with a navigation client, a chrome client that handles geolocation and a
 * JavaScript bridge. render then picks what to show: a binding that is a URL, a binding used as a
 * data-store key, or a fixed value. The navigation client reroutes app-scheme and Play Store
 * links, and replays main-frame .php requests through ResponseBuilder. Messages from the page
 * reach JsBridge, which stores them and fires the CALLBACK event, whose actions come from
 * callBackActions as filled by loadActionLists.
 */
package com.quaridor.ccmd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.action.ActionDispatcher;
import app.action.ViewUtils2;
import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.member.DeepLinkHandler;
import app.location2.CoreLocationManager;
import network.ResponseBuilder;
import webclient.InterceptedRequest;
import webclient.InterceptingWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebPage extends BaseComponent {
    private WebView webView;

    /**
     * Actions run when the page sends a message through the bridge; loadActionLists refills this
     * list and getActionList returns it for the CALLBACK event.
     */
    public List callBackActions;
    /**
     * HTML produced by replaying an intercepted .php request; interceptRequest sets it, and
     * onPageFinished loads it and resets it to null.
     */
    public String pendingHtml;

    public WebPage(JsonData data, BaseComponent parent) {
        super(data, parent);
        this.callBackActions = new ArrayList();
        this.pendingHtml = null;
        setup(data);
    }

    /**
     * Static accessor that lets the navigation client reach the private WebView when it loads
     * pendingHtml.
     */
    static WebView getWebView(WebPage page) {
        return page.webView;
    }

    private void setup(JsonData data) {
    }

    /**
     * The WebView is created and wrapped in the gesture holder before any setting touches it. The
     * bridge is registered under the name Android, which the script injected in onPageStarted
     * calls. refreshView runs last, once the view is fully configured, and the holder's view is
     * what gets returned to the caller.
     */
    @Override
    public View createView(CcmdActivity activity, JsonData layout) {
        setActivity(activity);
        WebView webViewInstance;
        // parseInt of "0" is zero, so this test and each similar test below always take the else
        // branch.
        if (Integer.parseInt("0") != 0) {
            webViewInstance = null;
        } else {
            webViewInstance = new WebView(activity);
        }
        this.webView = webViewInstance;
        this.viewHolder = new GestureViewHandler(this.webView, this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings;
        if (Integer.parseInt("0") != 0) {
            webSettings = null;
        } else {
            webSettings = this.webView.getSettings();
        }
        // 2 is WebSettings.LOAD_NO_CACHE, so loads go to the network instead of using cached
        // copies.
        webSettings.setCacheMode(2);
        WebPage webPage2;
        boolean enabled;
        if (Integer.parseInt("0") != 0) {
            enabled = false;
            webPage2 = null;
        } else {
            webPage2 = this;
            enabled = true;
        }
        webPage2.webView.getSettings().setDatabaseEnabled(enabled);
        if (Integer.parseInt("0") == 0) {
            this.webView.getSettings().setDomStorageEnabled(true);
        }
        WebSettings settings2;
        if (Integer.parseInt("0") != 0) {
            settings2 = null;
        } else {
            settings2 = this.webView.getSettings();
        }
        settings2.setGeolocationEnabled(true);
        this.webView.setWebViewClient(new CcmdWebViewClient(activity, this.webView));
        CcmdChromeClient ccmdChromeClient;
        if (Integer.parseInt("0") != 0) {
            ccmdChromeClient = null;
        } else {
            ccmdChromeClient = new CcmdChromeClient(activity);
        }
        this.webView.setWebChromeClient(ccmdChromeClient);
        WebSettings settings3;
        File filesDir;
        if (Integer.parseInt("0") != 0) {
            settings3 = null;
            filesDir = null;
        } else {
            settings3 = this.webView.getSettings();
            filesDir = activity.getFilesDir();
        }
        // Geolocation permissions granted to origins are kept under the app's private files
        // directory.
        settings3.setGeolocationDatabasePath(filesDir.getPath());
        WebView webView2;
        if (Integer.parseInt("0") != 0) {
            webView2 = null;
        } else {
            webView2 = this.webView;
        }
        webView2.loadUrl("javascript:document.getElementsByName('viewport')[0].setAttribute('content', 'width=device-width');");
        WebView webView3;
        if (Integer.parseInt("0") != 0) {
            webView3 = null;
        } else {
            webView3 = this.webView;
        }
        // Exposes JsBridge to page JavaScript as window.Android; only its methods annotated with
        // @JavascriptInterface are reachable from scripts.
        webView3.addJavascriptInterface(new JsBridge(activity, this), "Android");
        // The back key navigates the web history while there is one
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
                // Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK; key-up events and every
                // other key return false, so they are handled elsewhere.
                if (paramKeyEvent.getAction() == 0) {
                    WebView webView = (WebView) paramView;
                    if (paramInt == 4 && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        refreshView(layout);
        return this.viewHolder.getView();
    }

    /**
     * Chooses the content in this order: a binding that parses as a URL, else the binding used as
     * a data key, else the component's own value. An empty result leaves the WebView untouched.
     */
    @Override
    public void render() {
        String str = "";
        if (!TextUtils.isEmpty(getBinding())) {
            try {
                // Constructed only to test parsing; a string without a known protocol throws and
                // falls into the data-key branch.
                new URL(getBinding());
                str = getBinding();
            } catch (MalformedURLException paramString) {
                // The binding is a data key rather than a URL
                String str1;
                String str2;
                if (Integer.parseInt("0") != 0) {
                    str2 = null;
                    str1 = null;
                } else {
                    str2 = getGroupName();
                    str1 = getBinding();
                }
                String key;
                DataStore dataStore;
                if (Integer.parseInt("0") != 0) {
                    key = null;
                    dataStore = null;
                } else {
                    // applyIndexMap derives the data key from the group name and the binding; a
                    // missing or empty stored string leaves str empty, so nothing is shown.
                    key = ViewUtils2.applyIndexMap(str2, str1);
                    dataStore = DataStore.getInstance();
                }
                if (!TextUtils.isEmpty(dataStore.getString(key))) {
                    str = DataStore.getInstance().getString(key);
                }
            }
        } else if (!TextUtils.isEmpty(this.value)) {
            str = this.value;
        }
        if (!TextUtils.isEmpty(str)) {
            try {
                // Plain http pages are handed to an external viewer
                if (str.startsWith("http://")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    CcmdActivity ccmdActivity;
                    if (Integer.parseInt("0") != 0) {
                        intent = null;
                        ccmdActivity = null;
                    } else {
                        ccmdActivity = getActivity();
                    }
                    // handleBack(null) is called before the external viewer starts, and the method
                    // then returns without loading anything in the WebView.
                    ccmdActivity.handleBack(null);
                    getActivity().startActivity(intent);
                    return;
                }
                URL url = new URL(str);
                this.webView.loadUrl(url.toString());
            } catch (MalformedURLException malformedURLException) {
                // A string that is not a URL is treated as page content and passed to loadData
                // with the base64 encoding.
                this.webView.loadData(str, "text/html", "base64");
            }
        }
    }

    /**
     * The previous list is cleared first, so data without a callBackActions array leaves the page
     * with no callback actions instead of stale ones. When the array exists, the field is replaced
     * by the list that getDataList returns.
     */
    @Override
    protected void loadActionLists(JsonData paramJsonData) {
        super.loadActionLists(paramJsonData);
        List list = this.callBackActions;
        if (list != null) {
            list.clear();
        }
        if (paramJsonData.hasKey("callBackActions") && paramJsonData.isArray("callBackActions")) {
            this.callBackActions = paramJsonData.getDataList("callBackActions");
        }
    }

    @Override
    public List getActionList(String paramString) {
        // Names match without regard to case, so callback and CALLBACK both return
        // callBackActions; any other name is resolved by the base component.
        switch (paramString.toUpperCase()) {
            case "CALLBACK":
                return this.callBackActions;
            default:
                return super.getActionList(paramString);
        }
    }

    /**
     * Navigation client that owns the loading dialog; context is the hosting activity, and scheme
     * is the configured deep-link prefix, read once at construction.
     */
    public class CcmdWebViewClient extends InterceptingWebViewClient {
        private ProgressDialog progressDialog;
        private Context context;
        private String scheme;

        /**
         * Both overloads go through handleUri, the string form for older platform levels and the
         * request form for newer ones; returning true stops the WebView from loading the link
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView param1WebView, String param1String) {
            return handleUri(Uri.parse(param1String));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView param1WebView, WebResourceRequest param1WebResourceRequest) {
            return handleUri(param1WebResourceRequest.getUrl());
        }

        public CcmdWebViewClient(Activity param1Activity, WebView param1WebView) {
            super(param1WebView);
            this.context = param1Activity;
            this.scheme = ConfigManager.getConfigValue("ccmdScheme");
        }

        // App-scheme links go to the deep link handler, Play Store links to an external viewer
        private boolean handleUri(Uri param1Uri) {
            // The length guard keeps the prefix substring below in range; a null URI or an unset
            // scheme skips all rerouting and lets the WebView load the link.
            if (param1Uri != null && !TextUtils.isEmpty(this.scheme) && param1Uri.toString().length() >= this.scheme.length()) {
                String str = param1Uri.toString();
                int start;
                String str1;
                if (Integer.parseInt("0") != 0) {
                    start = 1;
                    str1 = null;
                } else {
                    str1 = this.scheme;
                    start = 0;
                }
                if (TextUtils.substring(str, start, str1.length()).equals(this.scheme)) {
                    DeepLinkHandler deepLinkHandler = DeepLinkHandler.getInstance();
                    CcmdActivity ccmdActivity;
                    String str3;
                    if (Integer.parseInt("0") != 0) {
                        ccmdActivity = null;
                        str3 = null;
                    } else {
                        ccmdActivity = WebPage.this.getActivity();
                        str3 = "";
                    }
                    deepLinkHandler.handleDeepLink(ccmdActivity, str3, param1Uri, null);
                    return true;
                }
                // Only http or https links on the play.google.com host are sent out through an
                // ACTION_VIEW intent; all other links return false and load in the WebView.
                if ((param1Uri.getScheme().equalsIgnoreCase("http") || param1Uri.getScheme().equalsIgnoreCase("https"))
                        && param1Uri.getHost().equalsIgnoreCase("play.google.com")) {
                    Intent intent = new Intent("android.intent.action.VIEW", param1Uri);
                    BaseComponent component = null;
                    if (Integer.parseInt("0") != 0) {
                        intent = null;
                    } else {
                        component = WebPage.this;
                    }
                    component.getActivity().startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        // Main-frame requests to .php pages are replayed and their result is shown once the page finishes
        @Override
        public WebResourceResponse interceptRequest(WebView param1WebView, InterceptedRequest request) {
            // Subresources and all non-.php pages go to the base interceptor. For a match, the
            // request's URL, method, body, headers and form fields are passed to ResponseBuilder,
            // and its result waits in pendingHtml.
            if (request.getUrl().endsWith(".php") && request.isForMainFrame()) {
                ResponseBuilder responseBuilder;
                if (Integer.parseInt("0") != 0) {
                    responseBuilder = null;
                } else {
                    responseBuilder = new ResponseBuilder();
                }
                String str2 = request.getUrl();
                String str3 = request.getMethod();
                String str4 = request.getBody().toString();
                Map map = request.getHeaders();
                Map map1 = request.getFormParameters();
                WebPage.this.pendingHtml = responseBuilder.buildResponse(str2, str3, str4, map, map1);
                // The empty body completes this load, so onPageFinished fires and loads
                // pendingHtml in its place.
                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.interceptRequest(param1WebView, request);
        }

        @Override
        public void onPageFinished(WebView param1WebView, String param1String) {
            super.onPageFinished(param1WebView, param1String);
            Dialog dialog = this.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                // The dialog is dismissed and dropped, so the next onPageStarted can show a fresh
                // one.
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            if (WebPage.this.pendingHtml != null) {
                WebView webView;
                String html;
                if (Integer.parseInt("0") != 0) {
                    webView = null;
                    html = null;
                } else {
                    webView = WebPage.getWebView(WebPage.this);
                    html = WebPage.this.pendingHtml;
                }
                if (Integer.parseInt("0") == 0) {
                    webView.loadData(html, "text/html", "base64");
                }
                // Clearing happens after the load call because loadData leads to another
                // onPageFinished; a pendingHtml still set at that point would be loaded again and
                // again.
                WebPage.this.pendingHtml = null;
            }
        }

        @Override
        public void onPageStarted(WebView param1WebView, String param1String, Bitmap param1Bitmap) {
            super.onPageStarted(param1WebView, param1String, param1Bitmap);
            // Once the activity is finishing, no script is injected and no dialog is shown.
            if (!((Activity) this.context).isFinishing()) {
                // Forward postMessage events from the page's own origin to the Android bridge
                param1WebView.loadUrl("javascript:(function() {window.parent.addEventListener ('message', function(event) { if (event.origin === window.location.origin) Android.receiveMessage(JSON.stringify(event.data));});})()");
                Dialog dialog = this.progressDialog;
                // At most one dialog is kept: a new one appears only when none exists or the old
                // one is no longer showing. It has an empty title and the web_element_loading
                // string as its message.
                if (dialog == null || !dialog.isShowing()) {
                    Context context1;
                    String title;
                    if (Integer.parseInt("0") != 0) {
                        context1 = null;
                        title = null;
                    } else {
                        context1 = this.context;
                        title = "";
                    }
                    this.progressDialog = ProgressDialog.show(context1, title,
                            this.context.getResources().getString(com.quaridor.frn.android.R.string.web_element_loading));
                }
            }
        }
    }

    /**
     * Passes the page's geolocation prompts, with the requesting origin and the callback, to
     * CoreLocationManager along with the activity.
     */
    public class CcmdChromeClient extends WebChromeClient {
        private CcmdActivity activity;

        public CcmdChromeClient(CcmdActivity param1CcmdActivity) {
            this.activity = param1CcmdActivity;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String param1String, GeolocationPermissions.Callback param1Callback) {
            CoreLocationManager.checkLocationPermission(this.activity, param1String, param1Callback);
        }
    }

    /**
     * Object that page JavaScript reaches as Android; page is the component whose CALLBACK actions
     * run for each message.
     */
    public class JsBridge {
        private Context context;
        private BaseComponent page;

        public JsBridge(Context param1Context, BaseComponent param1BaseComponent) {
            this.context = param1Context;
            this.page = param1BaseComponent;
        }

        @JavascriptInterface
        public void receiveMessage(String param1String) {
            // Messages arrive as JSON.stringify output, and every double quote is removed. A
            // string payload "done" therefore becomes done, and quotes inside object payloads are
            // stripped as well.
            String message = param1String.replace("\"", "");
            JsonData jsonData;
            if (Integer.parseInt("0") != 0) {
                message = null;
                jsonData = null;
            } else {
                jsonData = new JsonData();
            }
            jsonData.putString("message", message);
            DataStore dataStore;
            String str;
            if (Integer.parseInt("0") != 0) {
                dataStore = null;
                str = null;
            } else {
                dataStore = DataStore.getInstance();
                str = "WebCallBackData";
            }
            // The text is wrapped in a JsonData under the key message and stored as
            // WebCallBackData before the event fires, so the CALLBACK actions can read it from the
            // data store.
            dataStore.putKeepingScope(str, jsonData);
            // Dispatches CALLBACK for this component; getActionList maps that name to
            // callBackActions.
            ActionDispatcher.dispatchEvent(this.page, "CALLBACK", WebPage.this.getActivity(), WebPage.this.viewHolder.getView());
        }
    }
}
