/*
 * Supplies byte arrays of a requested length, filled from one shared SecureRandom instance.
 */
package app.crypto;

import java.security.SecureRandom;

public class SecureRandomSource {
    SecureRandom random = new SecureRandom();

    public byte[] generate(int length) {
        byte[] result = new byte[length];
        this.random.nextBytes(result);
        return result;
    }
}
