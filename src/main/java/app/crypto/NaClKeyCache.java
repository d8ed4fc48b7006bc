/*
 * Keeps fixed-length raw key bytes per integer id. Lookups go first to a process-wide in-memory
 * SparseArray, then to the private SharedPreferences file "NaCl", where each key is stored as
 * Base64 under a name built from the id. getOrCreateKey reads through both layers and, if asked,
 * generates and persists a fresh key; store writes or clears both layers. At every layer, a byte
 * array that is null or not exactly keyLength long counts as absent.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.SparseArray;

import java.util.Locale;

public abstract class NaClKeyCache {

    //region properties
    private static SparseArray cache = new SparseArray();
    //endregion


    //region private methods
    private static String buildPrefName(int cacheId) {
        // For example, cacheId 7 gives the preference name NaCl-7.
        return String.format(Locale.US, "NaCl-%1$d", cacheId);
    }

    private static SharedPreferences getPrefs(Context appContext) {
        return appContext.getSharedPreferences("NaCl", Context.MODE_PRIVATE);
    }
    //endregion

    //region static read/write routines

    public static byte[] getOrCreateKey(Context appContext, int cacheId, SecureRandomSource random, int keyLength, boolean generate) {
        String prefName = buildPrefName(cacheId);
        byte[] result = getCached(cacheId);

        if (isInvalid(result, keyLength)) {
            result = loadFromPrefs(appContext, prefName, keyLength);
            // The cache entry is overwritten even when nothing valid was loaded, so a null entry
            // only means the next call reads the preferences again.
            putCache(cacheId, result);
        }

        if (isInvalid(result, keyLength)) {
            // With generate false, a missing key makes the method return null.
            if (generate) {
                result = random.generate(keyLength);
                saveToPrefs(appContext, prefName, result, keyLength);
                putCache(cacheId, result);
            }
        }

        return result;
    }

    private static byte[] getCached(int cacheId) {
        return (byte[]) cache.get(cacheId);
    }

    private static boolean isInvalid(byte[] key, int keyLength) {
        return key == null || key.length != keyLength;
    }

    private static byte[] loadFromPrefs(Context appContext, String prefName, int keyLength) {
        byte[] result = null;
        String myPref = getPrefs(appContext).getString(prefName, null);
        if (myPref != null) {
            try {
                // Malformed Base64 is treated like a missing entry rather than thrown.
                result = Base64.decode(myPref, Base64.DEFAULT);
            } catch (IllegalArgumentException iae) {
                result = null;
            }
            if (isInvalid(result, keyLength)) {
                result = null;
            }
        }
        return result;
    }

    private static void saveToPrefs(Context appContext, String prefName, byte[] key, int keyLength) {
        SharedPreferences.Editor prefs = getPrefs(appContext).edit();

        if (isInvalid(key, keyLength)) {
            prefs.remove(prefName);
        } else {
            String encodedKey = Base64.encodeToString(key, Base64.DEFAULT);
            prefs.putString(prefName, encodedKey);
        }

        // commit writes synchronously, so the key is on disk before getOrCreateKey returns it.
        prefs.commit();
    }

    private static void putCache(int cacheId, byte[] key) {
        cache.put(cacheId, key);
    }

    /**
     * Passing null or a key of the wrong length deletes the stored preference and clears the
     * memory entry.
     */
    public static void store(Context appContext, int cacheId, byte[] key, int keyLength) {
        String prefName = buildPrefName(cacheId);

        saveToPrefs(appContext, prefName, key, keyLength);

        if (isInvalid(key, keyLength)) {
            putCache(cacheId, null);
        } else {
            putCache(cacheId, key);
        }
    }

    //endregion
}
