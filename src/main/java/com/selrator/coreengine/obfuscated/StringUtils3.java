/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.selrator.coreengine.obfuscated;

public class StringUtils3 {

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
