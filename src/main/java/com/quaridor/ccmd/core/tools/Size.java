/*
 * Parses a size text into a unit type and a number, then turns it into pixels against a base
 * length. The density set by init is shared by every Size and is used only for METRIC sizes;
 * before init runs it is 1. Text that does not parse as a number gives a value of 0.
 */
package com.quaridor.ccmd.core.tools;

import android.util.DisplayMetrics;

/**
 * A size from page JSON: "50%" is a percentage of a base length (the parent's width or height),
 * "0.5w" and "0.5h" are ratios of the base width or height, "10m" is in density-independent units
 * scaled by the screen density, and a bare number is in pixels. Size.init must run once at start
 * with the display metrics.
 */
public class Size {

    public enum SizeType {
        PERCENTAGE,
        WIDTH_RATIO,
        HEIGHT_RATIO,
        METRIC,
        PIXEL
    }

    /**
     * Shared by every Size and stays 1.0 until init runs, so before then a METRIC size comes out
     * equal to its pixel value.
     */
    private static float density = 1.0F;

    private SizeType type;
    private float value;

    public static void init(DisplayMetrics displayMetrics) {
        density = displayMetrics.density;
    }

    /**
     * Only the last character picks the type, checked in the order %, w, h, m. For example " 0.5w
     * " trims to "0.5w" and gives WIDTH_RATIO with 0.5, while "12" has no suffix and is PIXEL. The
     * argument must not be null, because trim is called on it.
     */
    public Size(String size) {
        String text = size.trim();
        if (text.endsWith("%")) {
            type = SizeType.PERCENTAGE;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("w")) {
            type = SizeType.WIDTH_RATIO;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("h")) {
            type = SizeType.HEIGHT_RATIO;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("m")) {
            type = SizeType.METRIC;
            text = text.substring(0, text.length() - 1);
        } else {
            type = SizeType.PIXEL;
        }
        // Anything that is not a number gives 0 instead of an exception, including a text that is
        // empty once its suffix is removed, so such a size resolves to 0 pixels.
        try {
            value = Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            value = 0.0F;
        }
    }

    public SizeType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public boolean isPercentage() {
        return type == SizeType.PERCENTAGE;
    }

    public boolean isWidthRatio() {
        return type == SizeType.WIDTH_RATIO;
    }

    public boolean isHeightRatio() {
        return type == SizeType.HEIGHT_RATIO;
    }

    /**
     * Pixels for this size; a percentage or a ratio is taken of base.
     */
    public int toPixels(int base) {
        // With base 300, "50%" gives round(300*50/100) = 150 and "0.5w" gives round(300*0.5) =
        // 150. "10m" at density 2 gives 20 and ignores base, and "12" gives 12.
        switch (type) {
            case PERCENTAGE:
                return Math.round(base * value / 100.0F);
            case WIDTH_RATIO:
            case HEIGHT_RATIO:
                return Math.round(base * value);
            case METRIC:
                return Math.round(value * density);
            default:
                return Math.round(value);
        }
    }

    /**
     * Gives the same result as toPixels.
     */
    public int resolve(int base) {
        return toPixels(base);
    }
}
