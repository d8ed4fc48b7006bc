/*
 * Stateless pass-through: decode ignores its key, so every seed gives the same output.
 */
package strings;

/**
 * Deliberately no decoder. The app's hidden strings are passed through here; this class decodes
 * nothing: decode gives back its argument unchanged and seed a fixed non-zero number, so the paths
 * that use it stop where their emptied or encoded literals lead.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static int seed() {
        return 1;
    }

    public static String decode(String value, int key) {
        // Returns the same reference it receives, null included.
        return value;
    }
}
