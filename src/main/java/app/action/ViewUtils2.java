/*
 * Static helpers for a component-based screen layer: rewriting dotted data paths, drawing a view
 * into a bitmap, flattening page items into key/value data, choosing a barcode format, and
 * checking whether a component tree carries bound content. getSettings keeps one settings object
 * in the session screen cache, and getErrorColor reads through it, so the first call decides what
 * later calls see. getSizeBounds resolves a component's pixel size by recursing up to the root
 * component, and getMinSize takes the smaller side of that result. isConfigured only reports
 * whether the token store holds both a token and a secret.
 */
package app.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.ui.NodeBinder;
import app.ui.InputPanel;

import com.quaridor.ccmd.core.tools.Size;
import com.quaridor.ccmd.ui.ScrollGroupComponent;
import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.ChildContainerView;
import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.google.zxing.BarcodeFormat;

import java.util.HashMap;
import java.util.List;

import app.crypto.ColorValue;
import app.crypto.AppLog;

import app.data.ScreenCache;
import app.data.JsonData;
import app.data.DataStore;
import app.auth.TokenStore;

public abstract class ViewUtils2
{
    /**
     * Log tag passed to AppLog.error by parsePageData.
     */
    private static final String TAG = "k";

    // Copies indexed segments such as "items[2]" from the first dotted path onto
    // matching plain segments of the second path.
    public static String applyIndexMap(String str, String str2) {
        // If either path is null or empty, the second path is returned exactly as given.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            String[] split = str.split("\\.");
            String[] split2 = str2.split("\\.");
            HashMap<String, String> hashMap = new HashMap<>();
            for (int i = 0; i < split.length; i++) {
                String str6 = split[i];
                if (str6.contains("[")) {
                    // The key is the segment with every bracketed digit group removed, so
                    // "items[2]" is stored under "items"; if the first path indexes the same name
                    // twice, the later segment overwrites the earlier one.
                    hashMap.put(str6.replaceAll("\\[[0-9]*\\]", ""), split[i]);
                }
            }
            // Every segment is checked, so several plain segments can gain indexes; when none
            // matches, the second path is returned unchanged rather than rejoined.
            for (int i = 0; i < split2.length; i++) {
                if (hashMap.containsKey(split2[i])) {
                    // Example: "order.items[2].price" and "items.name" give "items[2].name".
                    // Only the matching segment itself is replaced, then the path is rejoined.
                    split2[i] = hashMap.get(split2[i]);
                    str2 = TextUtils.join(".", split2);
                }
            }
        }
        return str2;
    }

    /**
     * Returns null if either argument is null; otherwise the pixel size comes from the component's
     * size settings, not from the view's current layout.
     */
    public static Bitmap captureViewBitmap(BaseComponent view, View v) {
        if (view == null || v == null) {
            return null;
        }
        Size widthSize = view.getWidthSize();
        int width = widthSize.toPixels(0);
        Size heightSize = view.getHeightSize();
        int height = heightSize.toPixels(0);
        // Measuring at exactly that size and then laying out at the origin must happen before
        // draw, or a detached view has no size to paint; createBitmap throws if either side is
        // zero or negative.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Always returns a non-null object: empty input, or an empty resolved value, gives an empty
     * JsonData.
     */
    public static JsonData parsePageData(String str) {
        JsonData jsonData = new JsonData();
        if (TextUtils.isEmpty(str)) {
            return jsonData;
        }
        String resolveValue = ContentStringUtils.resolveValue(str);
        if (!TextUtils.isEmpty(resolveValue)) {
            JsonData jsonData2 = new JsonData(resolveValue);
            JsonData jsonData3 = new JsonData();
            List<JsonData> children = jsonData2.getChildren();
            if (children != null) {
                for (JsonData jsonData4 : children) {
                    // Each child item becomes one flat entry keyed by its "name" field and holding
                    // its "value" field.
                    jsonData3.putString(jsonData4.getStringOrEmpty("name"), jsonData4.getStringOrEmpty("value"));
                }
            } else {
                // Items without children are logged twice, once with the raw input and once with
                // the resolved text, and an empty result is still returned.
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("No Page Items for this page : ");
                messageBuilder.append(str);
                AppLog.error(TAG, messageBuilder.toString());
                messageBuilder = new StringBuilder();
                messageBuilder.append("pageDataString");
                messageBuilder.append(resolveValue);
                AppLog.error(TAG, messageBuilder.toString());
            }
            return jsonData3;
        }
        return jsonData;
    }

    /**
     * Text without "|" defaults to CODE_128; text with "|" must split into exactly two parts, and
     * the part after the bar is trimmed and matched case-insensitively, so "data| qrcode" gives
     * QR_CODE. A null argument throws on contains.
     */
    public static BarcodeFormat parseBarcodeFormat(String str) {
        BarcodeFormat barcodeFormat;
        if (str.contains("|")) {
            barcodeFormat = null;
            String[] split = str.split("\\|");
            // Java's split drops trailing empty strings, so "abc|" yields one part and "a|b|c"
            // yields three; both give null.
            if (split.length == 2) {
                String trim = split[1].trim();
                String upperCase = trim.toUpperCase();
                // The name is first mapped to an index, with -1 meaning unknown, and the index is
                // then mapped to the enum; an unknown name reaches the default branch and leaves
                // the result null.
                int c = -1;
                switch (upperCase) {
                    case "PDF417":
                        c = 3;
                        break;
                    case "QRCODE":
                        c = 0;
                        break;
                    case "UPCEANEXTENSION":
                        c = 6;
                        break;
                    case "UPCA":
                        c = 4;
                        break;
                    case "UPCE":
                        c = 5;
                        break;
                    case "EAN13":
                        c = 2;
                        break;
                    case "CODE128":
                        c = 1;
                        break;
                    default:
                        break;
                }
                switch (c) {
                    case 0:
                        barcodeFormat = BarcodeFormat.QR_CODE;
                        break;
                    case 1:
                        barcodeFormat = BarcodeFormat.CODE_128;
                        break;
                    case 2:
                        barcodeFormat = BarcodeFormat.EAN_13;
                        break;
                    case 3:
                        barcodeFormat = BarcodeFormat.PDF_417;
                        break;
                    case 4:
                        barcodeFormat = BarcodeFormat.UPC_A;
                        break;
                    case 5:
                        barcodeFormat = BarcodeFormat.UPC_E;
                        break;
                    case 6:
                        barcodeFormat = BarcodeFormat.UPC_EAN_EXTENSION;
                        break;
                    default:
                        break;
                }
            }
        } else {
            barcodeFormat = BarcodeFormat.CODE_128;
        }
        return barcodeFormat;
    }

    /**
     * Returns the text before the first dot, so "order.items" gives "order"; a string without dots
     * comes back whole.
     */
    public static String getRootName(String str) {
        return str.split("\\.")[0];
    }

    /**
     * Null when no settings can be loaded or they lack "errorColor"; otherwise the color is read
     * with "Transparent" passed as the fallback argument.
     */
    public static ColorValue getErrorColor() {
        JsonData settings = getSettings(null);
        if (settings == null) {
            return null;
        }
        if (!(settings.hasKey("errorColor"))) {
            return null;
        }
        return settings.getColor("errorColor", "Transparent");
    }

    /**
     * The cached session copy wins, so once cached the pageData argument is ignored.
     */
    public static JsonData getSettings(JsonData pageData) {
        JsonData jsonData = (JsonData) ScreenCache.Companion.getInstance().getCached("session", "Settings");
        if (jsonData != null) {
            return jsonData;
        }
        if (pageData == null) {
            // With no page data given, the project data from the data store is used instead.
            pageData = DataStore.getInstance().getProjectData(null);
        }
        if (pageData == null) {
            // Nothing is cached on this path, so a later call tries loading again.
            return null;
        }
        if (pageData.hasKey("settings")) {
            jsonData = pageData.getData("settings");
        } else {
            // Without a "settings" key, the app settings container is parsed as page items; even
            // an empty result is cached and reused.
            jsonData = parsePageData("|~ StaticContent.AppSettings.Container.SettingsContainer ~|");
        }
        ScreenCache.Companion.getInstance().put("session", "Settings", jsonData);
        return jsonData;
    }

    /**
     * Smaller of the resolved width and height, for example 540 from bounds of 540 by 960.
     */
    public static int getMinSize(BaseComponent baseComponent) {
        Integer[] sizeBounds = getSizeBounds(baseComponent);
        return Math.min(sizeBounds[0].intValue(), sizeBounds[1].intValue());
    }

    /**
     * Returns a two-element array of width then height in pixels; the root is the component whose
     * getParent2 returns itself.
     */
    public static Integer[] getSizeBounds(BaseComponent view) {
        BaseComponent parent2 = view.getParent2();
        boolean equals = view.equals(parent2);
        if (equals) {
            // Root component: use its own measured size, or the display size when unmeasured.
            Context context = view.getActivity();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            Display display = manager.getDefaultDisplay();
            display.getSize(point);
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getRealMetrics(metrics);
            Integer[] sizeBounds = new Integer[2];
            // Both measured values must differ from -1; if either side is unmeasured, both sides
            // fall back to the display size.
            if (view.getMeasuredWidth2() != -1 && view.getMeasuredHeight2() != -1) {
                sizeBounds[0] = Integer.valueOf(view.getMeasuredWidth2());
                sizeBounds[1] = Integer.valueOf(view.getMeasuredHeight2());
            } else {
                sizeBounds[0] = Integer.valueOf(point.x);
                sizeBounds[1] = Integer.valueOf(point.y);
            }
            return sizeBounds;
        }
        // Bounds come from the parent's bounds, so each call walks up to the root. Percent sizes
        // scale by value/100 (a parent width of 1080 at 50 gives 540), and ratio sizes multiply
        // directly (0.5 also gives 540). Any other size kind is that size in pixels.
        Integer[] sizeBounds = getSizeBounds(parent2);
        Integer[] sizeBounds2 = new Integer[2];
        if (view.getWidthSize().isPercentage()) {
            // The float product is truncated, so 33 percent of 1080 gives 356 rather than 356.4.
            sizeBounds2[0] = Integer.valueOf((int) (sizeBounds[0].intValue() * (view.getWidthSize().getValue() / 100.0f)));
        } else if (view.getWidthSize().isWidthRatio()) {
            sizeBounds2[0] = Integer.valueOf((int) (sizeBounds[0].intValue() * view.getWidthSize().getValue()));
        } else {
            // Here the parent's bounds are not used.
            sizeBounds2[0] = Integer.valueOf(view.getWidthSize().toPixels(0));
        }
        if (view.getHeightSize().isPercentage()) {
            sizeBounds2[1] = Integer.valueOf((int) (sizeBounds[1].intValue() * (view.getHeightSize().getValue() / 100.0f)));
        } else if (view.getHeightSize().isHeightRatio()) {
            sizeBounds2[1] = Integer.valueOf((int) (sizeBounds[1].intValue() * view.getHeightSize().getValue()));
        } else {
            sizeBounds2[1] = Integer.valueOf(view.getHeightSize().toPixels(0));
        }
        return sizeBounds2;
    }

    /**
     * True when the component is a NodeBinder, InputPanel or ScrollGroupComponent with a non-empty
     * binding. Otherwise a ChildContainerView is searched depth-first and stops at the first child
     * with content, and anything else gives false.
     */
    public static boolean hasContent(BaseComponent component) {
        if ((!(component instanceof NodeBinder) && !(component instanceof InputPanel) && !(component instanceof ScrollGroupComponent)) || TextUtils.isEmpty(component.getBinding())) {
            if (component instanceof ChildContainerView) {
                ChildContainerView container = (ChildContainerView) component;
                for (int i = 0; i < container.getChildList().size(); i++) {
                    if (hasContent((BaseComponent) container.getChildList().get(i))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Both the token and the secret must be non-empty; either one missing gives false.
     */
    public static boolean isConfigured() {
        return !TextUtils.isEmpty(TokenStore.getInstance().getToken()) && !TextUtils.isEmpty(TokenStore.getInstance().getSecret());
    }
}
