/*
 * A process-wide singleton that turns app requests into Android actions launched from a stored
 * activity: phone calls, navigation, text sharing, store pages, system settings screens, web links
 * and a diagnostic feedback email. setActivity must be called before the instance methods, because
 * they all launch through that activity. callPhone, navigateToAddress, shareText, openPlayStore
 * and sendFeedbackEmail return false when no activity is set. getBiometricAuthenticationStatus
 * combines a content feature toggle, the device lock, fingerprint enrollment and stored data into
 * one status string. The static helpers read the package name and label without needing the
 * singleton.
 */
package com.quaridor.ccmd.ui;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.melvero.auth0.R;

import java.util.Date;

import app.data.DataStore;
import app.data.JsonData;

public class AppInfo {

    /**
     * Context for every intent launched here. It is null until setActivity is called and is
     * replaced on each call.
     */
    private CcmdActivity activity = null;

    /**
     * Reads the package name from the static CcmdActivity instance, not from the field, and
     * removes ".debug", so "a.b.debug" becomes "a.b". replace removes every occurrence, not only a
     * suffix. Returns null when no CcmdActivity instance exists.
     */
    public static String getBasePackageName() {
        String result = null;

        if (CcmdActivity.instance != null) {
            result = CcmdActivity.instance.getPackageName().replace(".debug", "");
        }

        return result;
    }

    public static String getAppLabel(Context pContext) {
        ApplicationInfo applicationInfo = pContext.getApplicationInfo();

        int stringId = applicationInfo.labelRes;

        // labelRes is 0 when the manifest label is a literal string, so nonLocalizedLabel is used.
        // Otherwise the resource is resolved and the label follows the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : pContext.getString(stringId);
    }

    /**
     * The holder class is initialised on first access, and JVM class initialisation makes creation
     * of the single instance lazy and thread-safe.
     */
    public static AppInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean callPhone(String strNumber) {
        boolean result = false;

        if (activity != null) {
            // ACTION_CALL places the call without a dialer step and needs CALL_PHONE. Without the
            // permission nothing starts, the permission is not requested, and false is returned.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number goes into the tel: URI as given, with no formatting or validation.
                callIntent.setData(Uri.parse("tel:" + strNumber));
                activity.startActivity(callIntent);

                result = true;
            }
        }

        return result;
    }

    public String getBiometricAuthenticationStatus() {
        // The status climbs through four levels. It stays at the feature-off value unless the
        // toggle is true. It is platform-not-ready until both lock and fingerprint are ready. It
        // is loginInfoNotPersisted until the stored flag and the login form data are both present.
        // Then it is allInfoAvailable.
        String result = "biometricAuthenticationFeatureTurnedOff";
        // The placeholder path is resolved by ContentStringUtils. The comparison below ignores
        // case, so "TRUE" also enables the feature.
        String toggle = ContentStringUtils.resolveValue("|~Content.AppFeatureToggle.FeatureToggleContainer.BioMetricAuthenticationFeatureToggleContainer.BioMetricAuthenticationFeatureEnabled.value~|");

        if (toggle.equalsIgnoreCase("true")) {
            result = "biometricAuthenticationPlatformNotReady";

            boolean biometricReady = false;
            boolean securityReady = false;

            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);

            // isKeyguardSecure is true when a PIN, pattern or password protects the device.
            if (keyguardManager.isKeyguardSecure()) {
                securityReady = true;
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                // no fingerprint manager on devices without fingerprint hardware
                if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                    biometricReady = true;
                }
            }

            // Both conditions must hold. An enrolled fingerprint on a device without a secure lock
            // still yields the not-ready status.
            if (biometricReady && securityReady) {
                result = "loginInfoNotPersisted";

                // The biometricAuthenticationEnabled flag in SystemData and the presence of
                // Internal_Login_FormData must both be found to report that everything is
                // available.
                JsonData data = DataStore.getInstance().getData("SystemData");

                if (data != null && data.getBoolean("biometricAuthenticationEnabled")) {
                    if (DataStore.getInstance().getData("Internal_Login_FormData") != null) {
                        result = "allInfoAvailable";
                    }
                }
            }
        }

        return result;
    }

    public boolean navigateToAddress(String strAddress) {
        boolean result = false;

        if (activity != null) {
            StringBuilder uri = new StringBuilder();
            // The address is appended unencoded to the navigation URI. true is returned once
            // startActivity returns, without checking that a handler exists.
            uri.append("google.navigation:q=");
            uri.append(strAddress);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            activity.startActivity(intent);

            result = true;
        }

        return result;
    }

    public boolean shareText(String strTitle, String strContent) {
        // A null or empty content string returns false without opening any chooser.
        if (activity != null && !TextUtils.isEmpty(strContent)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, strContent);
            // createChooser shows the app picker every time, titled "Share via".
            activity.startActivity(Intent.createChooser(shareIntent, "Share via"));

            return true;
        }

        return false;
    }

    public void setActivity(CcmdActivity pActivity) {
        activity = pActivity;
    }

    public boolean openAppStore() {
        // Opens the store page of this app's base package, so a debug build links to the release
        // listing.
        return openPlayStore(getBasePackageName());
    }

    public boolean openPlayStore(String pAppPackageName) {
        if (activity == null) {
            return false;
        }

        try {
            // The market: scheme is tried first. If no app handles it, the store web page is
            // opened instead. false is returned only when neither can be started.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pAppPackageName)));
            return true;
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pAppPackageName)));
                return true;
            } catch (android.content.ActivityNotFoundException anfe2) {
                return false;
            }
        }
    }

    public boolean openAppSettings() {
        try {
            // The explicit component targets the settings app's details screen. Any exception from
            // building or starting the intent, such as that component being missing, is caught,
            // and false is returned.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // NEW_TASK opens settings in its own task, and EXCLUDE_FROM_RECENTS keeps that task
            // out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setComponent(cn);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean openLocationSettings() {
        // Returns true without checking whether the location settings screen actually opened.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);

        return true;
    }

    public boolean openNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // EXTRA_APP_PACKAGE tells the notification settings screen which app's settings to
            // show.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Package-private. Any exception, including failure to start the intent, is logged, and false
     * is returned.
     */
    boolean openUrl(String strUrl) {
        try {
            if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
                StringBuilder sb = new StringBuilder();
                sb.append("http://");
                sb.append(strUrl);
                strUrl = sb.toString();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            activity.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public boolean sendFeedbackEmail(String pEmailId) {
        // result starts true and becomes false only when no activity is set or no email chooser
        // can start.
        boolean result = true;

        if (activity != null) {
            String subject = activity.getResources().getString(R.string.app_name);
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = null;

            try {
                packageInfo = pm.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String packageVersion = packageInfo.versionName;
            String androidVersion = android.os.Build.VERSION.RELEASE;
            // Stays "Guest" when no UserData is stored. Otherwise it takes the stored
            // accountNumber.
            String accountNumber = "Guest";

            DataStore ds = DataStore.getInstance();
            JsonData userData = ds.getData("UserData");

            if (userData != null) {
                accountNumber = userData.getStringOrEmpty("accountNumber");
            }

            // The body has a free-text prompt, an explanatory banner, then one "label: value" line
            // per device and app detail, ending with a separator.
            StringBuilder message = new StringBuilder();
            message.append("Suggestions / Comments :");
            message.append("\n");
            message.append("\n");
            message.append("=========================");
            message.append("\n");
            message.append("The following information will help us better understand and potentially resolve any issue you may have experienced.");
            message.append("\n");
            message.append("=========================");
            message.append("\n");
            message.append("\n");
            message.append("App Name:");
            message.append(subject);
            message.append("\n");
            message.append("Version:");
            message.append(packageVersion);
            message.append("\n");
            message.append("PhoneModel: ");
            message.append(Build.MODEL);
            message.append("\n");
            message.append("AndroidVersion: ");
            message.append(androidVersion);
            message.append("\n");
            message.append("Board: ");
            message.append(Build.BOARD);
            message.append("\n");
            message.append("Brand: ");
            message.append(Build.BRAND);
            message.append("\n");
            message.append("Device: ");
            message.append(Build.DEVICE);
            message.append("\n");
            message.append("Account Id: ");
            message.append(accountNumber);
            message.append("\n");
            message.append("Display: ");
            message.append(Build.DISPLAY);
            message.append("\n");
            message.append("ID: ");
            message.append(Build.ID);
            message.append("\n");
            message.append("Model: ");
            message.append(Build.MODEL);
            message.append("\n");
            message.append("Product: ");
            message.append(Build.PRODUCT);
            message.append("\n");
            message.append("TimeStamp: ");
            message.append(new Date().toString());
            message.append("\n");
            message.append("GPS Location Enabled: ");
            // Records whether the GPS provider and the network location provider are each switched
            // on at the time of sending.
            message.append(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            message.append("\n");
            message.append("Network Location Enabled: ");
            message.append(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            message.append("\n");
            message.append("=========================");

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The text/html type limits the chooser to apps that accept that type. The body itself
            // is plain text with newlines.
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{pEmailId});
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Suggestions");
            emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
            try {
                // the user can choose the email client
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            } catch (android.content.ActivityNotFoundException ex) {
                result = false;
            }

        } else {
            result = false;
        }

        return result;
    }

    /**
     * The instance is held in a nested class so that it is created only when getInstance first
     * runs, not when AppInfo is loaded.
     */
    private static abstract class InstanceHolder {
        public static final AppInfo INSTANCE = new AppInfo();
    }
}
