/*
 * Reports whether the device's active network is connected and is of mobile or Wi-Fi type, asking
 * the ConnectivityManager system service afresh on each call.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);
        // No active network gives a null NetworkInfo, which yields false instead of an exception.
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
