/*
 * Wraps and unwraps symmetric keys with an RSA key pair kept in the Android keystore under an
 * alias the caller gives. The constructor opens the keystore, generates the pair the first time
 * the alias is used, and then holds both halves. wrapKey encrypts with the public key and
 * unwrapKey decrypts with the private key, both through one shared Cipher that each call
 * re-initialises.
 */
package app.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class RsaKeyWrapper {
    private final KeyPair keyPair;
    /**
     * Re-initialised on every wrap or unwrap, so the last init call decides its mode.
     */
    private final Cipher cipher;

    public RsaKeyWrapper(Context context, String alias)
            throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException,
            NoSuchPaddingException {

        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with a null parameter, before any alias lookup.
        ks.load(null);

        if (!ks.containsAlias(alias)) {
            generateKeyPair(context, alias);
        }

        // AndroidKeyStore entries are read with null protection; the cast throws
        // ClassCastException if the alias holds an entry that is not a private key entry.
        KeyStore.PrivateKeyEntry privateKeyEntry =
                (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);

        keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());

    }

    private void generateKeyPair(Context context, String alias)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchProviderException {

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The self-signed certificate is valid from now until 100 years later.
        end.add(Calendar.YEAR, 100);

        // The spec describes a self-signed certificate whose subject is CN=<alias> and whose
        // serial number is 1.
        KeyPairGeneratorSpec spec =
                new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpGenerator.initialize(spec);
        // The returned pair is discarded: generation stores it in the keystore, where the
        // constructor reads it back.
        kpGenerator.generateKeyPair();

    }

    public SecretKey unwrapKey(byte[] wrapped, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        // The algorithm string the caller passes becomes the algorithm of the returned SecretKey.
        return (SecretKey) cipher.unwrap(wrapped, algorithm, Cipher.SECRET_KEY);
    }

    public byte[] wrapKey(SecretKey key) throws InvalidKeyException, IllegalBlockSizeException {
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(key);
    }

}
