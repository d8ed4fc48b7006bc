package codec;

/**
 * Deliberately no decoder. The app's hidden strings are passed through here; this class decodes
 * nothing: decode gives back its argument unchanged and key a fixed non-zero number, so the paths
 * that use it stop where their encoded literals lead.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static int key() {
        return 1;
    }

    public static String decode(String value, int key) {
        return value;
    }
}
