/*
 * Static helpers that SplashActivity calls on launch and on a new intent; both defer to
 * BranchDeepLinkHelper for the Branch session.
 */
package repo;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.BranchDeepLinkHelper;

import com.quaridor.ccmd.ui.SplashActivity;

/**
 * The default launch of SplashActivity: the launch receiver waits for FETCH_CONTENT_FINISHED, and a
 * Branch session resolves the launch link; BranchDeepLinkHelper then hands the launch data to
 * SplashActivity.showLaunchData, which fetches the content.
 */
public final class LaunchRouter {

    private LaunchRouter() {
    }

    public static void handleLaunch(SplashActivity activity, Intent intent, BroadcastReceiver launchReceiver) {
        // Registering before the session starts means a FETCH_CONTENT_FINISHED sent while the
        // launch resolves already has a listener; this receiver hears local broadcasts only.
        LocalBroadcastManager.getInstance(activity).registerReceiver(launchReceiver, new IntentFilter("com.quaridor.ccmd.data.action.FETCH_CONTENT_FINISHED"));
        activity.onContentFetchStart();
        BranchDeepLinkHelper.startSession(activity, intent);
    }

    /**
     * A new intent while the splash is up opens a new Branch session when the first one asked for it.
     */
    public static void handleNewIntent(SplashActivity activity) {
        // getIntent returns the new intent only if the activity has already called setIntent with
        // it.
        BranchDeepLinkHelper.checkForceNewSession(activity.getIntent(), activity);
    }
}
