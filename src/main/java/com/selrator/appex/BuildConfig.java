package com.selrator.appex;

/**
 * Stands in for the build-generated BuildConfig of the driving SDK module (this build has no
 * Gradle to generate it). Only the field the code reads; the version code follows the SDK's
 * version name 2.2.2 as major * 10000 + minor * 100 + patch.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 20202;

    private BuildConfig() {
    }
}
