/*
 * Loads the bundled font assets into one static, shared map, so that a Typeface can be looked up
 * by an upper-case name. loadTypefaces must be called with a Context before any lookup; until then
 * the map is empty. The class is abstract and has only static members, so it cannot be
 * instantiated itself. Each key is the font file name upper-cased without its extension, except
 * for the RedHatText files, whose keys start with REDHAT.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Static cache of the bundled font files, keyed by font name.
 */
public abstract class TypefaceCache {

    /**
     * Raw Map from a String key to a Typeface, so callers must cast the values they read. A lookup
     * with a lower-case or unknown name returns null, because keys are stored exactly as written
     * in loadTypefaces.
     */
    public static final Map typefaces = new HashMap();

    /**
     * Creates each Typeface from the fonts folder of the assets through the context's AssetManager
     * and stores it, 21 entries in all. Calling it again replaces each value with a newly created
     * Typeface under the same key and removes nothing. If an asset is missing, createFromAsset
     * throws before the remaining puts run, which leaves the map partly filled.
     */
    public static void loadTypefaces(Context context) {
        // "OpenSans-Bold.ttf"
        typefaces.put("OPENSANS-BOLD", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Bold.ttf"));

        // "OpenSans-BoldItalic.ttf"
        typefaces.put("OPENSANS-BOLDITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-BoldItalic.ttf"));

        // "OpenSans-ExtraBold.ttf"
        typefaces.put("OPENSANS-EXTRABOLD", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-ExtraBold.ttf"));

        // "OpenSans-ExtraBoldItalic.ttf"
        typefaces.put("OPENSANS-EXTRABOLDITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-ExtraBoldItalic.ttf"));

        // "OpenSans-Italic.ttf"
        typefaces.put("OPENSANS-ITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Italic.ttf"));

        // "OpenSans-Light.ttf"
        typefaces.put("OPENSANS-LIGHT", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Light.ttf"));

        // "OpenSans-LightItalic.ttf"
        typefaces.put("OPENSANS-LIGHTITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-LightItalic.ttf"));

        // "OpenSans-Regular.ttf"
        typefaces.put("OPENSANS-REGULAR", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Regular.ttf"));

        // "OpenSans-Semibold.ttf"
        typefaces.put("OPENSANS-SEMIBOLD", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-Semibold.ttf"));

        // "OpenSans-SemiboldItalic.ttf"
        typefaces.put("OPENSANS-SEMIBOLDITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "OpenSans-SemiboldItalic.ttf"));

        // "SofiaPro-Black.ttf"
        typefaces.put("SOFIAPRO-BLACK", Typeface.createFromAsset(context.getAssets(), "fonts/" + "SofiaPro-Black.ttf"));

        // "SofiaPro-Bold.ttf"
        typefaces.put("SOFIAPRO-BOLD", Typeface.createFromAsset(context.getAssets(), "fonts/" + "SofiaPro-Bold.ttf"));

        // "SofiaPro-Light.ttf"
        typefaces.put("SOFIAPRO-LIGHT", Typeface.createFromAsset(context.getAssets(), "fonts/" + "SofiaPro-Light.ttf"));

        // "SofiaPro-Medium.ttf"
        typefaces.put("SOFIAPRO-MEDIUM", Typeface.createFromAsset(context.getAssets(), "fonts/" + "SofiaPro-Medium.ttf"));

        // "SofiaPro-Regular.ttf"
        typefaces.put("SOFIAPRO-REGULAR", Typeface.createFromAsset(context.getAssets(), "fonts/" + "SofiaPro-Regular.ttf"));

        // "RedHatText-Regular.ttf"
        typefaces.put("REDHAT-REGULAR", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-Regular.ttf"));

        // "RedHatText-BoldItalic.ttf"
        typefaces.put("REDHAT-BOLDITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-BoldItalic.ttf"));

        // "RedHatText-Bold.ttf"
        typefaces.put("REDHAT-BOLD", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-Bold.ttf"));

        // "RedHatText-Italic.ttf"
        typefaces.put("REDHAT-ITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-Italic.ttf"));

        // "RedHatText-Medium.ttf"
        typefaces.put("REDHAT-MEDIUM", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-Medium.ttf"));

        // "RedHatText-MediumItalic.ttf"
        typefaces.put("REDHAT-MEDIUMITALIC", Typeface.createFromAsset(context.getAssets(), "fonts/" + "RedHatText-MediumItalic.ttf"));
    }
}
