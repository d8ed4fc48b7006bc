/*
 * Decides at creation whether the app was opened from a push notification or normally, then routes
 * to the main CcmdActivity once remote content is available. onCreate stores the launch source,
 * and onStart acts on it. A default launch is handed to LaunchRouter along with launchReceiver. A
 * notification launch either loads remote content and waits for FETCH_CONTENT_FINISHED on
 * launchReceiver, or goes straight to navigateToLandingPage when ContentRepoData is already
 * stored. navigateToLandingPage builds the launch data that CcmdActivity receives, and onDestroy
 * unregisters launchReceiver.
 */
package com.quaridor.ccmd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaridor.ccmd.application.CcmdApplication;
import com.quaridor.ccmd.data.content.ContentRepoServiceKotlin;
import com.quaridor.frn.android.R;
import com.pushio.manager.PushIOManager;

import java.util.ArrayList;
import java.util.List;

import app.crypto.AppLog;
import app.data.BranchDeepLinkHelper;
import app.data.DataStore;
import app.data.JsonData;
import app.ui.BaseActivity;
import com.quaridor.ccmd.controller.AnalyticsManager;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import config.AppConfig;
import repo.LaunchRouter;
import security.DeviceSecurity;
import startup.StartupTask;

public class SplashActivity extends BaseActivity {
    /**
     * Message id taken from the "ei" extra in navigateToLandingPage; only when it is non-empty are
     * the message fetch and select actions built.
     */
    private String notificationEventId;
    /**
     * Either "default" or "notification", set in onCreate; both onStart and launchReceiver switch
     * on it, so it must be set before onStart runs.
     */
    private String launchSource;

    /**
     * Completes the launch after content loading: this activity registers it for
     * FETCH_CONTENT_FINISHED on the notification path, and it is passed to LaunchRouter on the
     * default path.
     */
    private BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (launchSource) {
                case "default": {
                    JsonData launchData = new JsonData("{}");

                    // A missing or empty extra leaves launchData as the empty object "{}".
                    String rawData = intent.getStringExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA");
                    if (!TextUtils.isEmpty(rawData)) {
                        launchData = new JsonData(rawData);
                    }

                    Intent routingIntent = CcmdActivity.createIntent(SplashActivity.this, launchData);

                    startActivity(routingIntent);
                    finish();
                    // Called after finish so the fade animations apply to leaving the splash
                    // screen.
                    overridePendingTransition(R.anim.fade_in_splash, R.anim.fade_out_splash);
                    break;
                }
                case "notification": {
                    navigateToLandingPage();
                    break;
                }
            }
        }
    };

    /**
     * Picks one of two outcomes: a direct app-scheme deep link is forwarded unchanged, or a
     * landing-page link is built with an optional message-sync action; both start CcmdActivity and
     * close this task's activities.
     */
    private void navigateToLandingPage() {
        String landingPage = null;
        JsonData sceGetMessages = null;
        JsonData sceNotificationActions = null;
        List<JsonData> messageActions = null;
        Uri uri = null;
        if (getIntent().getData() != null) {
            uri = getIntent().getData();
        }

        // Forwarded as-is only when the host is non-empty, is not "open" and is not the Branch
        // link host, and the scheme matches ccmd_scheme; other URIs fall through to the
        // landing-page logic.
        if ((uri != null) && !TextUtils.isEmpty(uri.getHost()) && !uri.getHost().equalsIgnoreCase("open")
                && !uri.getHost().equalsIgnoreCase(getResources().getString(R.string.branch_app_link_host))
                && uri.getScheme().equalsIgnoreCase(getResources().getString(R.string.ccmd_scheme))) {

            JsonData launchData = new JsonData("{}");
            launchData.putString("launchDeepLinkUri", uri.toString());
            startActivity(CcmdActivity.createIntent(getApplicationContext(), launchData));
            // Also finishes the activities below this one in the task, so Back does not return to
            // the splash screen.
            finishAffinity();
            return;
        }
        if ( getIntent().hasExtra("ei")) {
            notificationEventId = getIntent().getStringExtra("ei");
        }
        JsonData settings = DataStore.getInstance().getData("SettingsData");
        // Settings data from the session takes priority; otherwise the landing page and actions
        // come from StaticContent.AppNotificationHandling.
        if (settings != null && settings.hasKey("notificationHandling")) {
                landingPage = ContentStringUtils.resolveValue(" |~ SettingsData.notificationHandling.landingPage ~|");

            JsonData notificationHandling = settings.getData("notificationHandling");

            // notificationActions may be stored as an object or as a list; the object form is
            // tried first, and the list form is read only if it is absent.
            sceNotificationActions = notificationHandling != null ?    notificationHandling.getData("notificationActions") : null;
            if (sceNotificationActions == null) {
                messageActions = notificationHandling.getDataList("notificationActions");
            }
        }
        else {
            landingPage = ContentStringUtils.resolveValue("|~ StaticContent.AppNotificationHandling.landingPage.value ~|");
            messageActions=(new JsonData(ContentStringUtils.resolveReference("StaticContent.AppNotificationHandling.notificationActions", null))).getDataList("actions");
        }

        // An unresolved or empty landing page falls back to "Login".
        if (TextUtils.isEmpty(landingPage)) {
            landingPage = "Login";
        }
        if (!TextUtils.isEmpty(notificationEventId)) {
            // Builds {"GetMessages":{"successActions":{"selectMessage":{"target":id}}}}, merges
            // the configured actions into successActions, and runs it immediately through
            // CcmdActionHandler.
            if (sceNotificationActions != null) {
                // Fetch the messages now and select the notified one once they arrive
                JsonData selectMessage = new JsonData("{}");
                selectMessage.putString("target", notificationEventId);
                JsonData successActions = new JsonData("{}");
                successActions.putData("selectMessage", selectMessage);
                JsonData getMessages = new JsonData("{}");
                getMessages.putData("successActions", successActions);
                JsonData getMessagesRequest = new JsonData("{}");
                getMessagesRequest.putData("GetMessages", getMessages);
                getMessagesRequest.getData("GetMessages").getData("successActions").merge(sceNotificationActions);
                CcmdActionHandler usaHandler = new CcmdActionHandler(null, getMessagesRequest, null, null);
                usaHandler.runAction(null);
            }
            else if (messageActions != null) {
                // Sync action handed to the main activity to open the notified message
                JsonData getMessagesCmd = new JsonData("{}");
                // The list form is not run here; it becomes a "Sync" command carried to
                // CcmdActivity under notificationSyncAction.
                getMessagesCmd.putString("cmd", "GetMessages");
                JsonData selectMessageCmd = new JsonData("{}");
                selectMessageCmd.putString("cmd", "selectMessage");
                selectMessageCmd.putString("target", this.notificationEventId);
                List<JsonData> syncActions = new ArrayList<>();
                syncActions.add(getMessagesCmd);
                syncActions.add(selectMessageCmd);
                sceGetMessages = new JsonData("{}");
                sceGetMessages.putString("cmd", "Sync");
                sceGetMessages.putDataList("syncActions", syncActions);
                sceGetMessages.putDataList("syncActions", messageActions);
            }
        }
        // For example, landing page "Login" gives "<ccmd_scheme>://localhost/Login", which
        // CcmdActivity receives as launchDeepLinkUri.
        Uri launchUri = Uri.parse(getResources().getString(R.string.ccmd_scheme) + "://localhost/" + landingPage);

        JsonData launchData = new JsonData("{}");
        launchData.putString("launchDeepLinkUri", launchUri.toString());
        if (sceGetMessages != null)
            launchData.putData("notificationSyncAction", sceGetMessages);

        startActivity(CcmdActivity.createIntent(getApplicationContext(), launchData));
        finishAffinity();

        overridePendingTransition(R.anim.fade_in_splash, R.anim.fade_out_splash);

    }

    /**
     * Called by BranchDeepLinkHelper once the launch link is known: the content is fetched with
     * this launch data, and FETCH_CONTENT_FINISHED brings it back to launchReceiver.
     */
    public void showLaunchData(JsonData launchData) {
        ContentRepoServiceKotlin.Companion.load(this, "RepoTypeRemote", "", launchData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A rooted device is reported to analytics as a "JailBreak" event tagged "Rooted_Device"
        // before finish is requested.
        if (DeviceSecurity.isRooted(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("analyticsTag", "Rooted_Device");
            AnalyticsManager.getInstance().logEvent("JailBreak", bundle);
            // Not continuing app as it is running on a rooted device
            finish();
        }


        // Lets the splash layout extend under the navigation and status bars; these flags are set
        // before super.onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ((CcmdApplication) getApplication()).startTrace("AppLaunch");

        String pnClickedAction = getApplication().getPackageName() + ".NOTIFICATIONPRESSED";

        // The NOTIFICATIONPRESSED action is what RichNotificationClickReceiver sends within this
        // package, and it also records a "$PushAppOpen" event. A push-SDK launch counts as a
        // notification launch only if it also carries "ei".
        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(pnClickedAction)) {
            launchSource = "notification";
            PushIOManager.getInstance(this).trackEvent("$PushAppOpen");
        }
        else if (getIntent().hasExtra("pushIOLaunchSource") &&
                "pushNotification".equalsIgnoreCase(getIntent().getStringExtra("pushIOLaunchSource")) &&
                getIntent().hasExtra("ei")) {
            launchSource = "notification";
        }
        else {
            launchSource = "default";
        }
            // The startup task runs only when app configuration enables it.
            if (AppConfig.isStartupTaskEnabled()) {
                StartupTask.INSTANCE.run();
            }
                 AppLog.debug("PageFragment", "SplashActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onStart on the notification path.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.launchReceiver);
                AppLog.debug("PageFragment", "SplashActivity onDestroy");

    }


    /**
     * Empty hook, called just before the notification path starts loading content.
     */
    public void onContentFetchStart() {

    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent ensures that later getIntent calls, including those in
        // navigateToLandingPage, see the new launch's action, data and extras.
        setIntent(intent);
        LaunchRouter.handleNewIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with BranchDeepLinkHelper, which later calls showLaunchData with
        // the resolved link data.
        BranchDeepLinkHelper.Companion.setActivity(this);
        DataStore.getInstance().refreshSession();
                AppLog.debug("PageFragment", "SplashActivity onResume");

    }


    @Override
    public void onStart() {
        super.onStart();
        switch (launchSource) {
            case "default": {
                LaunchRouter.handleLaunch(this, getIntent(), launchReceiver);

                break;
            }
            case "notification": {
                // If ContentRepoData is missing, content has not been loaded yet. The landing page
                // is chosen only after FETCH_CONTENT_FINISHED reaches launchReceiver, because it
                // reads settings and static content.
                if (DataStore.getInstance().getData("ContentRepoData") == null) {
                    LocalBroadcastManager.getInstance(this).registerReceiver(launchReceiver, new IntentFilter("com.quaridor.ccmd.data.action.FETCH_CONTENT_FINISHED"));
                    onContentFetchStart();

                    ContentRepoServiceKotlin.Companion.load(this, "RepoTypeRemote", "", new JsonData("{}"));
                }
                else {
                    navigateToLandingPage();
                }
                break;
            }
        }
                AppLog.debug("PageFragment", "SplashActivity onStart");
    }


    @Override
    protected void onStop() {
        super.onStop();
                AppLog.debug("PageFragment", "SplashActivity onStop");
    }

}
