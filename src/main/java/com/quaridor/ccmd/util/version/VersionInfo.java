/*
 * Compares dotted version strings numerically, part by part, so "2.10" counts as newer than "2.9".
 */
package com.quaridor.ccmd.util.version;

/**
 * A dotted version name such as "2.10.1".
 */
public class VersionInfo {

    private final String version;

    public VersionInfo(String version) {
        this.version = version;
    }

    /**
     * True when this (stored) version is older than the given one, so the running app is a new
     * version.
     */
    public boolean isOlderThan(String current) {
        String[] mine = version.split("\\.");
        String[] other = current.split("\\.");
        // Walks the longer of the two part lists and treats a missing part as 0. Example: "2.9"
        // against "2.10.1" stops at the second part, where 9 < 10, and returns true; "2.10"
        // against "2.10.0" is equal throughout and returns false.
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            int a = i < mine.length ? toNumber(mine[i]) : 0;
            int b = i < other.length ? toNumber(other[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /**
     * Drops every non-digit before parsing, so "1-beta" becomes 1. A part with no digits, or one
     * too large for an int, throws NumberFormatException and counts as 0.
     */
    private static int toNumber(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
