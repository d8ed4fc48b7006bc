package com.selrator.coreengine.obfuscated;

public class StringUtils2 {
    /**
     * Returns {@code true} if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return {@code true} if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        // Null and "" both give true; a whitespace-only string gives false.
        return (str == null || str.length() == 0);
    }
}
