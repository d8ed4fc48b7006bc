/*
 * Reads and writes string values in the app's default shared preferences. getValue returns def for
 * a key that has never been written.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * DataStore's preference storage: the app's default preferences, where "persist" and "secure"
 * containers are written as JSON text (DataStore.loadFromPrefs and removePrefs read and clear the
 * same preferences).
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk before it returns and blocks the calling thread meanwhile, so a
        // read made right after sees the value.
        editor.commit();
    }

    public String getValue(String key, String def) {
        return prefs.getString(key, def);
    }
}
