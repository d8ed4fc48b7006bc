/*
 * Robolectric tests of the web component. A page with two web children is loaded into PageCache2,
 * the activity is created and started, and a GOTO shows that page, so every test starts with both
 * WebViews built. Before the page cache is set up, ConfigManager's static map of configurations is
 * swapped by reflection for one holding the app's link scheme, and tearDown puts the previous map
 * back. The tests check what each WebView loaded, how its WebViewClient routes links, and what its
 * JavaScript bridge does with a message from the page.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.quaridor.ccmd.application.CcmdApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import app.data.ConfigManager;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import testsupport.AppUnderTest;

// Begins behind the ConfigManager stop: ConfigManager.init would have read the active
// configuration (with the app's link scheme) from config.xml before stopping, so the test hands it
// the configuration it would have held. Pages go in through PageCache2.loadPage; a GOTO shows the
// web page, which is not resumed.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPageTest {

    private CcmdActivity activity;
    /**
     * The map ConfigManager held before setUp, restored in tearDown so later test classes see
     * their own configuration.
     */
    private Object configsBefore;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        Map<String, JsonData> configs = new HashMap<>();
        configs.put("Production", new JsonData("{\"configName\":\"production\",\"ccmdScheme\":\"ccmd\"}"));
        configsBefore = ReflectionHelpers.getStaticField(ConfigManager.class, "applicationConfigs");
        // Set before PageCache2.initialize and before the activity is built, so both are created
        // while this configuration is in place.
        ReflectionHelpers.setStaticField(ConfigManager.class, "applicationConfigs", configs);
        PageCache2.getInstance().initialize(app, new CcmdApplication());
        // OffersWeb's value is a URL and it carries callBackActions. TermsWeb's value is not a
        // URL, and it is loaded as data.
        PageCache2.getInstance().loadPage("WebOffers", new JsonData("{\"type\":\"containerVertical\",\"name\":\"WebOffers\",\"loggedOutAllowed\":true,\"children\":["
                + "{\"type\":\"web\",\"name\":\"OffersWeb\",\"value\":\"https://example.test/offers\",\"callBackActions\":[{\"cmd\":\"GOTO\",\"target\":\"Thanks\"}]},"
                + "{\"type\":\"web\",\"name\":\"TermsWeb\",\"value\":\"PGgxPlRlcm1zPC9oMT4=\"}]}"));
        PageCache2.getInstance().loadPage("Rewards", new JsonData("{\"type\":\"containerVertical\",\"name\":\"Rewards\",\"loggedOutAllowed\":true,\"children\":[]}"));
        PageCache2.getInstance().loadPage("Thanks", new JsonData("{\"type\":\"containerVertical\",\"name\":\"Thanks\",\"loggedOutAllowed\":true,\"children\":[]}"));
        PageCache2.getInstance().pagesReady.countDown();
        activity = Robolectric.buildActivity(CcmdActivity.class).create().start().get();
        // Shows WebOffers before any test runs; draining the looper lets the navigation finish, so
        // web() finds views that are already built.
        new CcmdActionHandler(null, new JsonData("{\"cmd\":\"GOTO\",\"target\":\"WebOffers\"}"), activity, null).runAction(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AppUnderTest.stopPageActivity();
        ReflectionHelpers.setStaticField(ConfigManager.class, "applicationConfigs", configsBefore);
    }

    /**
     * Looks up a web component of WebOffers by name; its view is the WebView itself, so the cast
     * holds.
     */
    private WebView web(String name) {
        return (WebView) PageCache2.getInstance().getPage("WebOffers", null, activity).searchComponent(name, null).getViewHolder().getView();
    }

    @Test
    public void loadsUrlOrHtmlAndTurnsAppLinksIntoDeepLinks() {
        assertEquals("https://example.test/offers", shadowOf(web("OffersWeb")).getLastLoadedUrl());
        // A value that is not a URL goes to loadData with base64 encoding instead of loadUrl.
        assertEquals("PGgxPlRlcm1zPC9oMT4=", shadowOf(web("TermsWeb")).getLastLoadData().data);
        assertEquals("base64", shadowOf(web("TermsWeb")).getLastLoadData().encoding);

        WebView offers = web("OffersWeb");
        // A link in the app's own scheme is taken over (true). Its path names the page to open,
        // and its query parameters are stored under DeepLinkData, so promo=7 reads back as 7.
        assertTrue(shadowOf(offers).getWebViewClient().shouldOverrideUrlLoading(offers, "ccmd://localhost/Rewards?promo=7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rewards", activity.getCurrentPageName());
        assertEquals("7", DataStore.getInstance().getData("DeepLinkData").getStringOrEmpty("promo"));
        // other links stay in the web view
        assertEquals(false, shadowOf(offers).getWebViewClient().shouldOverrideUrlLoading(offers, "https://example.test/more"));
    }

    @Test
    public void pageMessageRunsTheCallbackActions() {
        // The bridge is registered with the WebView under the name Android, which is the name the
        // page calls it by.
        WebPage.JsBridge bridge = (WebPage.JsBridge) shadowOf(web("OffersWeb")).getJavascriptInterface("Android");
        // The message is a JSON string literal, and its text without the quotes is stored as
        // message under WebCallBackData. OffersWeb's callBackActions then run, and their GOTO
        // shows Thanks.
        bridge.receiveMessage("\"paid\"");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paid", DataStore.getInstance().getData("WebCallBackData").getStringOrEmpty("message"));
        assertEquals("Thanks", activity.getCurrentPageName());
    }
}
