/*
 * Turns an incoming deep-link URI into a single Sync command by appending entries to its
 * syncActions list. The list may hold, in this order, a Goto to the current screen, a Goto to the
 * page named by the URI path, the actions built for that page, and then any extra action data.
 * Query parameters are stored under DeepLinkData. If the target page cannot be shown and a device
 * identifier is missing, the URI is persisted so handleDeferredDeepLink can pass it back through
 * handleDeepLink. One shared instance is reached through getInstance.
 */
package app.member;

import android.net.Uri;
import android.text.TextUtils;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.CcmdActionHandler;
import com.quaridor.ccmd.ui.CcmdActivity;

import java.util.List;
import java.util.Set;

import app.action.ActionDispatcher;
import app.crypto.AppLog;
import app.crypto.DebugTracker;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import app.auth.TokenStore;

public class DeepLinkHandler {
    /**
     * Replays the URI saved under Internal_DeferredDeepLinkData, and passes syncAction1 on as the
     * current screen name.
     */
    public void handleDeferredDeepLink(CcmdActivity activity, String syncAction1, String syncAction2, String flags) {
        JsonData deferredDeepLinkData = DataStore.getInstance().getData("Internal_DeferredDeepLinkData");
        android.net.Uri deepLinkUri = Uri.parse(deferredDeepLinkData.getStringOrEmpty("deepLinkUri"));
        // The entry is cleared before handling. If handleDeepLink defers the link again, it writes
        // a fresh entry that is not wiped afterwards.
        DataStore.getInstance().put("Internal_DeferredDeepLinkData", null, "persist");
        handleDeepLink(activity, syncAction1, deepLinkUri, null);
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it. JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        public static final DeepLinkHandler INSTANCE = new DeepLinkHandler();
    }

    private DeepLinkHandler() {
    }

    public static DeepLinkHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Copies each query parameter into a new object and then adds the full link under DeepLink.
     * With no query, DeepLinkData is set to null, so values from an earlier link do not remain.
     * For example, a link ending /Offers?id=7 stores id as 7 plus the whole link. A query
     * parameter named DeepLink is overwritten, because the full link is written after the loop.
     */
    private void storeDeepLinkParams(Uri uri) {
        Set<String> queryParamNames = uri.getQueryParameterNames();
        JsonData deepLinkParams = new JsonData("{}");
        for (String name : queryParamNames) {
            deepLinkParams.putString(name, uri.getQueryParameter(name));
        }
        if (!queryParamNames.isEmpty()) {
            deepLinkParams.putString("DeepLink", uri.toString());
            DataStore.getInstance().put("DeepLinkData", deepLinkParams, "no");
        } else {
            DataStore.getInstance().put("DeepLinkData", null, "no");
        }
    }

    /**
     * thisPageScreenName is the screen currently open. When deepLinkJsonData is not null, it is
     * appended as the last sync action.
     */
    public void handleDeepLink(CcmdActivity activity, String thisPageScreenName, Uri uri, JsonData deepLinkJsonData) {
        // Top-level Sync command. Each later step appends to its syncActions list in the order the
        // steps run.
        JsonData deepLinkActionsData = new JsonData("{\"cmd\":\"Sync\",\"syncActions\":[]}");
        if (!TextUtils.isEmpty(thisPageScreenName)) {
            deepLinkActionsData.addToList("syncActions", new JsonData("{\"cmd\":\"Goto\",\"target\":\"" + thisPageScreenName + "\"}"));
        }
        BaseComponent deepLinkPage;
        // A null URI, or one with an empty path, yields no page. The Sync then holds only the
        // current-screen Goto and deepLinkJsonData.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            storeDeepLinkParams(uri);
            // Removes every slash, so a path such as /offers/summer becomes the screen name
            // offerssummer.
            String screenName = uri.getPath().replace("/", "");
            JsonData openDeepLinkData = new JsonData();
            openDeepLinkData.putString("cmd", "OpenDeepLink");
            openDeepLinkData.putString("target", uri.toString());
            deepLinkPage = PageCache2.getInstance().getPage(screenName, openDeepLinkData, activity);
            if (deepLinkPage != null) {
                if (activity.canShowPopup(deepLinkPage, false)) {
                    // The Goto is skipped when the target names the current screen, ignoring case.
                    if (!screenName.equalsIgnoreCase(thisPageScreenName)) {
                        JsonData gotoData = new JsonData();
                        gotoData.putString("cmd", "Goto");
                        gotoData.putString("target", screenName);
                        deepLinkActionsData.addToList("syncActions", gotoData);
                    }
                } else if (!hasDeviceIdentifiers()) {
                    // Keep the link so it can be opened later
                    JsonData deferredDeepLinkData = new JsonData();
                    // This is reached only when the page cannot be shown and the device ID or
                    // token is empty. If both are present, the navigation is dropped, although the
                    // query parameters were already stored.
                    deferredDeepLinkData.putString("deepLinkUri", uri.toString());
                    DataStore.getInstance().put("Internal_DeferredDeepLinkData", deferredDeepLinkData, "persist");
                }
            }
        } else {
            deepLinkPage = null;
        }
        // The check on canShowPopup is repeated here. Actions built for the page under the
        // DEEPLINK tag go after its Goto, and a null or empty result adds nothing.
        if (deepLinkPage != null && activity.canShowPopup(deepLinkPage, false)) {
            List<CcmdActionHandler> deepLinkActions = ActionDispatcher.buildActions(deepLinkPage, "DEEPLINK", activity, null);
            if (deepLinkActions != null && !deepLinkActions.isEmpty()) {
                for (CcmdActionHandler actionHandler : deepLinkActions) {
                    deepLinkActionsData.addToList("syncActions", actionHandler.getData());
                }
            }
        }
        if (deepLinkJsonData != null) {
            deepLinkActionsData.addToList("syncActions", deepLinkJsonData);
        }
        AppLog.verbose("SFMC", "DeepLinkActionsData = " + deepLinkActionsData.toString());
        CcmdActionHandler deepLinkActionHandler = new CcmdActionHandler(null, deepLinkActionsData, activity, null);
        DebugTracker.Companion.getInstance().put("GOTOINPROGRESS", "success");
        deepLinkActionHandler.runAction(null);
    }

    /**
     * True only when both the device ID and the device token are non-empty. TextUtils.isEmpty
     * treats null as empty.
     */
    public boolean hasDeviceIdentifiers() {
        return !(TextUtils.isEmpty(TokenStore.getInstance().getDeviceId()) || TextUtils.isEmpty(TokenStore.getInstance().getDeviceToken()));
    }
}
