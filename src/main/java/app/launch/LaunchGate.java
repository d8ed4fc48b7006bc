/*
 * Keeps process-wide launch state in two static fields. Every access holds the class lock, so the
 * stored link and the check see each other's writes. storeDeepLink must run before shouldLaunch
 * for the same link, and clearSession resets both fields.
 */
package app.launch;

import android.content.Context;
import android.net.Uri;

import java.util.Objects;

/**
 * Decides whether CcmdActivity goes on to its launch target once the remote config fetch has
 * completed. processDeepLink stores the launch link before the fetch starts; only a completion for
 * the link stored last launches, so a completion for a link that a later processDeepLink replaced
 * gives way to that later one. The force update alert always launches. A launch for a configured
 * (signed-in) app starts the launch session, which logout clears.
 */
public final class LaunchGate {

    private static Uri storedDeepLink;
    private static boolean sessionActive;

    private LaunchGate() {
    }

    public static synchronized void storeDeepLink(Uri deepLink) {
        storedDeepLink = deepLink;
    }

    public static synchronized boolean shouldLaunch(Uri deepLink, boolean isForceUpdateAlert) {
        if (isForceUpdateAlert) {
            return true;
        }
        // Links compare by value through Uri.equals, and two null links match, so a launch without
        // a link passes when none was stored.
        if (!Objects.equals(deepLink, storedDeepLink)) {
            return false;
        }
        // Only a launch that passes the link check, without the force update flag, marks the
        // session active.
        sessionActive = true;
        return true;
    }

    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * The stored link belongs to the signed-in session and is dropped with it.
     */
    public static synchronized void clearSession(Context context) {
        sessionActive = false;
        storedDeepLink = null;
    }
}
