package app.ui;

import android.content.Context;

import app.action.ViewUtils2;
import app.data.JsonData;

/**
 * Holds the image CDN prefixes of the content page "AppImageCDN". Each entry of its container is
 * keyed "CDN | name" (or "default") and holds the URL prefix that image paths are appended to.
 */
public class AppInitializer {
    private static JsonData imageCdnPrefixes = new JsonData();

    /**
     * Called when new content is stored: the prefixes of the old content are dropped until the
     * "AppImageCDN" page of the new content is read by initImageCdn.
     */
    public static void initialize(Context appContext) {
        imageCdnPrefixes = new JsonData();
    }

    /**
     * Reads the prefixes from the "AppImageCDN" content page, keyed by each entry's name.
     */
    public static void initImageCdn(Context appContext) {
        imageCdnPrefixes = ViewUtils2.parsePageData("|~ StaticContent.AppImageCDN.Container.ImageCDNContainer ~|");
    }

    /**
     * Prefixes path with the CDN prefix stored under prefixKey. An empty or unknown key takes the
     * "default" prefix; without any prefix the path is returned as is.
     */
    public static String withPrefix(String prefixKey, String path) {
        String prefix = imageCdnPrefixes.getStringOrEmpty(prefixKey);
        if (prefix.isEmpty()) {
            prefix = imageCdnPrefixes.getStringOrEmpty("default");
        }
        return prefix + path;
    }

    /**
     * imageSource is "TYPE" or "TYPE|name", as in ImageLoader.loadIntoTarget; the name defaults to
     * "default", so "CDN" takes the prefix "CDN | default".
     */
    public static String resolveUrl(String imageSource, String value) {
        String[] parts = imageSource.split("\\|");
        String name = parts.length > 1 ? parts[1].trim() : "default";
        return withPrefix(parts[0].trim().toUpperCase() + " | " + name, value);
    }

    public static String resolveImageUrl(String imageSource, String image) {
        return resolveUrl(imageSource, image);
    }
}
