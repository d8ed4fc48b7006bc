/*
 * Two checks run in turn, and either can end it early: first the build tag string, then a fixed
 * list of su file paths.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Root check run by SplashActivity before anything starts: a build signed with test keys, or an su
 * binary in one of the usual places, counts as a rooted device.
 */
public final class DeviceSecurity {
    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    private DeviceSecurity() {
    }

    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        // Build.TAGS may be null, which counts as no test keys.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // File.exists is false for a path the app cannot reach, so only a visible su file
            // counts.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
