/*
 * Parses one attribute|colour|range rule string into three trimmed fields; each field stays empty
 * unless the string has exactly three pipe-separated parts.
 */
package app.crypto;

import android.text.TextUtils;

public class StyleSpec {

    private static String TAG = "Style";
    protected String attribute = "";
    protected String color = "";
    protected String range = "";

    public StyleSpec(String val) {
        if (!TextUtils.isEmpty(val) && val.length() > 0) {
            try {
                // split drops trailing empty parts, so "textColor|Red|" gives two parts and leaves
                // all fields empty, as does a string with a fourth part.
                String[] arr = val.split("\\|");
                if (arr.length == 3) {
                    this.attribute = arr[0].trim();
                    this.color = arr[1].trim();
                    this.range = arr[2].trim();
                }
            } catch (Exception e) {
                AppLog.debug(TAG, "Error while getting the style:" + e.toString());
            }
        }
    }

    //region properties
    public String getRange() {
        return this.range;
    }

    public String getAttribute() {
        return this.attribute;
    }

    public String getColor() {
        return this.color;
    }
    //endregion
}
