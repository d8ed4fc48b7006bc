/*
 * Base for stores that hold one symmetric SecretKey, persisted in the default SharedPreferences
 * and wrapped by an RSA key from RsaKeyWrapper. init records its settings and tries to unwrap a
 * saved key. If no key comes back, it asks the subclass for a new one through generateKey and
 * saves it wrapped. getKey and isReady read the resulting field, so init has to run before them.
 * deriveBytes separately fetches or creates raw bytes through NaClKeyCache, using the same cacheId
 * and keyLength.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class SecureBlobStore implements Vault.VaultStore {

    private final SecureRandomSource random;
    private final byte[] saltBytes;

    public SecureBlobStore(SecureRandomSource random, String salt) {
        this.random = random;
        // getBytes without a charset uses the platform's default encoding.
        saltBytes = salt.getBytes();
    }

    protected Context appContext;
    protected String ownerId;
    protected String keyAlias;
    protected int keyLength;
    protected int cacheId;
    protected String prefName;
    protected SecretKey key;

    @Override
    public void init(Context appContext, String ownerId, String keyAlias, String prefName, int cacheId, int keyLength) {
        // Only the application context is kept; the unwrap below still receives the context passed
        // in.
        this.appContext = appContext.getApplicationContext();
        this.ownerId = ownerId;
        this.keyAlias = keyAlias;
        this.cacheId = cacheId;
        this.keyLength = keyLength;
        this.prefName = prefName;
        // keyAlias is passed as the algorithm name for unwrapping, while prefName serves as both
        // the preference suffix and the keystore alias.
        this.key = loadWrappedKey(appContext, prefName, keyAlias);
        if (this.key == null)
            loadKey();
    }

    @Override
    public SecretKey getKey() {
        return key;
    }

    protected void saveKeyToCache() {
        NaClKeyCache.store(this.appContext, this.cacheId, null, this.keyLength);
    }

    /**
     * A NoSuchAlgorithmException leaves key null, so isReady stays false; the cache step runs only
     * after the wrapped key was saved.
     */
    protected void loadKey() {
        try {
            key = this.generateKey();
        } catch (NoSuchAlgorithmException ignored) {
        }
        if (key != null) {
            if (saveWrappedKey(this.appContext, this.prefName, key))
                saveKeyToCache();
        }
    }

    abstract protected SecretKey generateKey() throws NoSuchAlgorithmException;

    /**
     * With create true, NaClKeyCache generates and persists random bytes when no keyLength-long
     * entry exists.
     */
    protected byte[] deriveBytes(boolean create) {
        return NaClKeyCache.getOrCreateKey(this.appContext, this.cacheId, this.getRandom(), this.keyLength, create);
    }

    //region properties
    protected SecureRandomSource getRandom() {
        return random;
    }
    //endregion

    public static abstract class CryptoUtils {
        public static byte[] concat(byte[] a, byte[] b) {
            byte[] result = new byte[a.length + b.length];
            System.arraycopy(a, 0, result, 0, a.length);
            System.arraycopy(b, 0, result, a.length, b.length);
            return result;
        }

        /**
         * For example, with "SHA-256" any input length yields a 32-byte key, because the digest's
         * output length fixes the key size.
         */
        public static SecretKeySpec digestKey(byte[] key, String transformation, String cipherAlgorithm) throws NoSuchAlgorithmException {
            MessageDigest sha = MessageDigest.getInstance(transformation);
            return new SecretKeySpec(sha.digest(key), cipherAlgorithm);
        }
    }

    /**
     * For prefName "main", the preference key is vaultedBlob.main.
     */
    protected String prefKey(String p) {
        StringBuilder sb = new StringBuilder();
        sb.append("vaultedBlob.");
        sb.append(p);
        return sb.toString();
    }

    protected SharedPreferences getPrefs(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    //region security ready methods

    @Override
    public boolean isReady() {
        return this.getKey() != null;
    }

    protected byte[] getSalt() {
        return saltBytes;
    }

    //endregion

    //region key wrapping
    protected SecretKey loadWrappedKey(Context appContext, String prefName, String algorithm) {
        SecretKey result = null;

        // With no saved entry this returns null without touching the keystore; with an entry, the
        // RSA pair under prefName is created if missing and then used to unwrap.
        String myPref = this.getPrefs(appContext).getString(this.prefKey(prefName), null);
        if (myPref != null) {
            try {
                RsaKeyWrapper keyWrapper = new RsaKeyWrapper(appContext, prefName);
                result = keyWrapper.unwrapKey(Base64.decode(myPref, Base64.DEFAULT), algorithm);
            } catch (GeneralSecurityException | IOException | RuntimeException e) {
                return null;
            }
        }
        return result;
    }

    protected boolean saveWrappedKey(Context appContext, String prefName, SecretKey key) {
        boolean result = false;
        SharedPreferences.Editor prefs = this.getPrefs(appContext).edit();

        if (key == null) {
            prefs.remove(this.prefKey(prefName));
            // apply writes to disk asynchronously, while the in-memory preferences already reflect
            // the change.
            prefs.apply();
        } else {
            try {
                RsaKeyWrapper keyWrapper = new RsaKeyWrapper(appContext, prefName);
                byte[] wrappedKey = keyWrapper.wrapKey(key);
                String encodedKey = Base64.encodeToString(wrappedKey, Base64.DEFAULT);
                prefs.putString(this.prefKey(prefName), encodedKey);
                prefs.apply();
                result = true;
            } catch (GeneralSecurityException | IOException | RuntimeException e) {

            }
        }

        return result;
    }

    //endregion

}
