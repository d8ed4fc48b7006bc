/*
 * Reads and writes single values in a named private SharedPreferences file, picking the typed
 * accessor from the runtime class of the value passed in. The classes are tested in the order
 * Boolean, Float, Long, Integer, then String (writes only) and Set. Any other class, such as
 * Double, is read or written as its String.valueOf text. Failures are logged and swallowed: reads
 * return null and writes change nothing.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class NamedPreferenceHelper {

    /**
     * Reads from the named private preferences file, choosing the getter by the runtime type of
     * defaultValue. Returns null when context or key is null, or on any exception, for example
     * when the stored value has a different type. Synchronized on the class together with
     * putToPreference.
     */
    public static synchronized <T> T getFromPreference(Context context, String fileName, String key, T defaultValue) {
        try {
            // A null fileName is not rejected here and goes straight to getSharedPreferences.
            if (context == null || key == null) {
                DiagnosticLogger.logDebugTagged("PRI_PREF_H", "getFromPreference", "Exception context == null || key == null, context:" + context + ", key: " + key);
                return null;
            } else if (defaultValue instanceof Boolean) {
                // Integer and Long are separate branches, so a value written with
                // putToPreference(ctx, f, k, 5) must be read with an Integer default such as 0,
                // not 0L.
                return (T) ((Boolean) context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) ((Float) context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) ((Long) context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) ((Integer) context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Set) {
                // The unchecked cast assumes the Set holds Strings.
                return (T) (context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, (Set<String>) defaultValue));
            } else {
                // Any other default, including null, is read as a String with
                // String.valueOf(defaultValue) as the fallback. A null default therefore falls
                // back to the text "null".
                return (T) (context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultValue)));
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "PRI_PREF_H", "getFromPreference", "Exception: " + e.getLocalizedMessage());
        }
        // Reached only after an exception; the caller's defaultValue is not returned in that case.
        return null;
    }

    /**
     * Picks the putter by the runtime type of the value. apply() updates the in-memory preferences
     * at once and writes to disk asynchronously.
     */
    public static synchronized void putToPreference(Context context, String fileName, String key, Object defaultValue) {
        try {
            if (context == null || key == null) {
                DiagnosticLogger.logDebugTagged("PRI_PREF_H", "putToPreference", "Exception context == null || key == null, context:" + context + ", key: " + key);
                return;
            }

            // getSharedPreferences returns the same in-memory instance for a given fileName, so
            // values applied here are visible to getFromPreference at once.
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            if (defaultValue instanceof Boolean) {
                editor.putBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                editor.putFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                editor.putLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Integer) {
                editor.putInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof String) {
                editor.putString(key, (String) defaultValue);
            } else if (defaultValue instanceof Set) {
                editor.putStringSet(key, (Set<String>) defaultValue);
            } else {
                // Other objects, including null, are stored as their String.valueOf text, so null
                // is stored as "null".
                editor.putString(key, String.valueOf(defaultValue));
            }
            editor.apply();
        } catch (Exception e) {
            // Exceptions are only logged; the caller gets no signal that nothing was written.
            DiagnosticLogger.logWithLevel(true, "PRI_PREF_H", "putToPreference", "Exception: " + e.getLocalizedMessage());
        }
    }
}
