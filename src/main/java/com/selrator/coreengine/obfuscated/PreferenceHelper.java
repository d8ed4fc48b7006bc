/*
 * Static helpers that read, write and remove single values in the app's default SharedPreferences,
 * choosing the typed accessor from the runtime class of the value or default. All three methods
 * are static synchronized, so they share the class lock and run one at a time. Failures are logged
 * and swallowed rather than thrown.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceHelper {
    private static final String TAG = "PREF_H";

    /**
     * This method for get Preference data
     *
     * @param context      Context
     * @param key          Value to get from shared preference
     * @param defaultValue defaultValue
     * @param <T>          T Value
     * @return shared preference data
     */
    public static synchronized <T> T getFromPreference(Context context, String key, T defaultValue) {
        // A null context or key returns null rather than the default value.
        if (context == null || key == null) {
            DiagnosticLogger.logDebugTagged(TAG, "getFromPreference", "Exception context == null || key == null, context:" + context + ", key: " + key);

            return null;
        }
        try {
            // The branch follows the default's runtime type, so the default decides how the stored
            // value is read. A stored value of another type makes the accessor throw
            // ClassCastException, which is caught below and returns null.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Set) {
                return (T) PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, (Set<String>) defaultValue);
            } else {
                // Strings and all other types land here, and the default is passed through
                // String.valueOf. A null default therefore becomes the text "null", and a Double
                // default of 1.5 becomes "1.5". The cast to T is unchecked, so a mismatch surfaces
                // only at the caller.
                return (T) PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue));
            }
        } catch (Exception e) {
            DiagnosticLogger.logDebugToFile(true, TAG, "getFromPreference", "Exception: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * This method is to remove a value from Sharedpreference
     *
     * @param context {@link Context}
     * @param key     Value exist in Sharedpreference
     */
    public static synchronized void removeFromPreference(Context context, String key) {
        try {
            if (context == null || key == null) {
                DiagnosticLogger.logDebugTagged(TAG, "removeFromPreference", "Exception context == null || key == null, context:" + context + ", key: " + key);

                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

            prefsEditor.remove(key);
            // apply() updates the in-memory values at once and writes to disk asynchronously, so
            // disk write failures do not reach the catch.
            prefsEditor.apply();
        } catch (Exception e) {
            DiagnosticLogger.logDebugToFile(true, TAG, "removeFromPreference", "Exception on Removing key - " + key + " and message - " + e.getLocalizedMessage());
        }
    }

    /**
     * This method is to put value to Sharedpreference
     *
     * @param context {@link Context}
     * @param key     Shared preference key
     * @param value   Shared preference value
     */
    public static synchronized void putToPreference(Context context, String key, Object value) {
        try {
            // A null value is rejected and logged; removing a key goes through
            // removeFromPreference instead.
            if (context == null || key == null || value == null) {
                DiagnosticLogger.logDebugToFile(true, TAG, "putToPreference", "Exception context == null || key == null || value == null || value == \'\', context:" + context + ", key: " + key + ", value: " + value);

                return;
            }

            SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            if (value instanceof Boolean) {
                preferenceEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                preferenceEditor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                preferenceEditor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                preferenceEditor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                preferenceEditor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // The set is taken to hold only strings; the cast is unchecked.
                preferenceEditor.putStringSet(key, (Set<String>) value);
            } else {
                // Other types are stored in string form, for example a Double 2.5 as "2.5", so
                // they read back only through the String branch of getFromPreference.
                preferenceEditor.putString(key, String.valueOf(value));
            }

            preferenceEditor.apply();
        } catch (Exception e) {
            DiagnosticLogger.logDebugToFile(true, TAG, "putToPreference", "Exception: " + e.getLocalizedMessage());
        }
    }
}
