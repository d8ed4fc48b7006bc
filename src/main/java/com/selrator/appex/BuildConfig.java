package com.selrator.appex;

/**
 * The driving SDK module's build constants: its version code, which follows the SDK's version name
 * 2.2.2 as major * 10000 + minor * 100 + patch.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 20202;

    private BuildConfig() {
    }
}
