/*
 * Exposes one static lookup: each call parses the theme page through ViewUtils2 and returns the
 * int value of its "primaryColor" entry, with "Black" as the fallback colour name.
 */
package com.quaridor.ccmd.ui;

import app.action.ViewUtils2;

/**
 * The app's theme colour, read from the "AppTheme" content page, as the other App pages are read
 * (AppImageCDN, AppFormats).
 */
public class ColorProvider {

    /**
     * The page's "primaryColor"; black when the page or the key is missing.
     */
    public static int getThemeColor() {
        return ViewUtils2.parsePageData("|~ StaticContent.AppTheme.Container.ThemeContainer ~|").getColor("primaryColor", "Black").getValue();
    }
}
