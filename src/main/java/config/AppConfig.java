/*
 * A static-only holder; the private constructor blocks instances.
 */
package config;

import com.quaridor.ccmd.data.tools.ContentStringUtils;

/**
 * App switches read from the current app configuration (CurrentAppConfig), set like the other
 * "...Enabled" flags there: only the value "true" turns a switch on.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static boolean isStartupTaskEnabled() {
        // Resolved again on every call, so a configuration change shows on the next read. The
        // comparison ignores case, so "TRUE" also counts, and a null result gives false.
        return "true".equalsIgnoreCase(ContentStringUtils.resolveValue("|~ CurrentAppConfig.startupTaskEnabled ~|"));
    }
}
