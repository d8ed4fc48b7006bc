// Stand-in for androidx.percentlayout's PercentLayoutHelper (androidx.percentlayout:percentlayout),
// which is not served here. Only the members the app calls: sizes and margins given as fractions
// of the parent's size are applied to the children before they are measured and put back after.
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * Reads the plain width and height, leaving 0 where the layout gives none (a percent size may
     * stand in for them).
     */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * Percent attributes of a layout entry (layout_widthPercent="50%" and the like), or null when it
     * has none.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        PercentLayoutInfo info = null;
        // Only raw values such as "50%" are parsed here. The library reads these attributes as
        // styled fractions, so resource references and "%p" values that work there are skipped
        // here.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.startsWith("layout_") || !name.endsWith("Percent")) {
                continue;
            }
            float value = parseFraction(attrs.getAttributeValue(i));
            if (value < 0) {
                continue;
            }
            if (info == null) {
                info = new PercentLayoutInfo();
            }
            // layout_marginStartPercent, layout_marginEndPercent and layout_aspectRatio are
            // ignored here, unlike the library, which applies them; layout_aspectRatio never even
            // passes the name filter above.
            switch (name) {
                case "layout_widthPercent": info.widthPercent = value; break;
                case "layout_heightPercent": info.heightPercent = value; break;
                case "layout_marginPercent":
                    info.leftMarginPercent = value;
                    info.topMarginPercent = value;
                    info.rightMarginPercent = value;
                    info.bottomMarginPercent = value;
                    break;
                case "layout_marginLeftPercent": info.leftMarginPercent = value; break;
                case "layout_marginTopPercent": info.topMarginPercent = value; break;
                case "layout_marginRightPercent": info.rightMarginPercent = value; break;
                case "layout_marginBottomPercent": info.bottomMarginPercent = value; break;
                default: break;
            }
        }
        return info;
    }

    private static float parseFraction(String text) {
        if (text == null || !text.endsWith("%")) {
            return -1f;
        }
        try {
            return Float.parseFloat(text.substring(0, text.length() - 1)) / 100f;
        } catch (NumberFormatException e) {
            return -1f;
        }
    }

    /**
     * Sets each percent child's size and margins from the host's measure specs, less its padding.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null) {
                continue;
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                info.fillMarginLayoutParams((ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
            } else {
                info.fillLayoutParams(params, widthHint, heightHint);
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info != null) {
                info.restoreLayoutParams(params);
            }
        }
    }

    /**
     * A wrap-content child given a percent size that turned out too small for its content goes back
     * to wrap content; true means the host must measure again.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean needsSecondMeasure = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            PercentLayoutInfo info = infoOf(params);
            if (info == null) {
                continue;
            }
            if (info.widthPercent >= 0 && info.originalWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                needsSecondMeasure = true;
            }
            if (info.heightPercent >= 0 && info.originalHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                needsSecondMeasure = true;
            }
        }
        return needsSecondMeasure;
    }

    private static PercentLayoutInfo infoOf(ViewGroup.LayoutParams params) {
        return params instanceof PercentLayoutParams ? ((PercentLayoutParams) params).getPercentLayoutInfo() : null;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * Fractions of the parent's size (0.5 is half); -1 leaves that size or margin as the layout
     * gives it.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;

        int originalWidth;
        int originalHeight;
        private int originalLeftMargin;
        private int originalTopMargin;
        private int originalRightMargin;
        private int originalBottomMargin;

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            originalWidth = params.width;
            originalHeight = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        public void fillMarginLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            fillLayoutParams(params, widthHint, heightHint);
            originalLeftMargin = params.leftMargin;
            originalTopMargin = params.topMargin;
            originalRightMargin = params.rightMargin;
            originalBottomMargin = params.bottomMargin;
            if (leftMarginPercent >= 0) {
                params.leftMargin = Math.round(widthHint * leftMarginPercent);
            }
            if (topMarginPercent >= 0) {
                params.topMargin = Math.round(widthHint * topMarginPercent);
            }
            if (rightMarginPercent >= 0) {
                params.rightMargin = Math.round(widthHint * rightMarginPercent);
            }
            if (bottomMarginPercent >= 0) {
                params.bottomMargin = Math.round(widthHint * bottomMarginPercent);
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = originalWidth;
            params.height = originalHeight;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = originalLeftMargin;
                margins.topMargin = originalTopMargin;
                margins.rightMargin = originalRightMargin;
                margins.bottomMargin = originalBottomMargin;
            }
        }
    }
}
