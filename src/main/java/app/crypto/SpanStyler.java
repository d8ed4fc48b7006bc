/*
 * Holds text colouring rules per context and applies them to SpannableStrings. load parses a
 * JsonData object whose keys are context names and whose values are comma-separated StyleSpec
 * strings, keeping only specs with all three parts set. applySpans looks up the rules for a
 * context. It adds a ForegroundColorSpan for each textColor spec whose range ContentStringUtils
 * can resolve against the text length.
 */
package app.crypto;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.data.JsonData;
import com.quaridor.ccmd.data.tools.ContentStringUtils;

public abstract class SpanStyler {
    /**
     * Raw map from context name to a List of StyleSpec; null until the first load with non-null
     * data.
     */
    public static Map styles;

    public static SpannableString applySpans (SpannableString ss, String context) {
        if (styles != null && styles.containsKey(context)) {

            if (!TextUtils.isEmpty(ss) && ss.length() > 0) {
                List<StyleSpec> specs = (List<StyleSpec>) styles.get(context);
                if (specs != null && specs.size() > 0) {
                    for (int i = 0; i < specs.size(); i++) {
                        // Only the textColor attribute, compared case-insensitively, produces a
                        // span; specs with other attributes are skipped.
                        if (!TextUtils.isEmpty(specs.get(i).getAttribute()) && ((StyleSpec)specs.get(i)).getAttribute().equalsIgnoreCase("textColor")) {
                            ColorValue cv = new ColorValue(specs.get(i).getColor(), "Black");
                            // -99999 marks an index that the parsed range did not supply; a span
                            // is set only when both indices were found.
                            int outOfRangeStartIndex = -99999;
                            int outOfRangeEndIndex = -99999;
                            JsonData jd = ContentStringUtils.parseIndexRange(ss.length(), ((StyleSpec)specs.get(i)).getRange());
                            int start_index = jd.getIntOrDefault("start_index", outOfRangeStartIndex);
                            int end_index = jd.getIntOrDefault("end_index", outOfRangeEndIndex);
                            if (start_index != outOfRangeStartIndex && end_index != outOfRangeEndIndex) {
                                // Flags 0 attaches the span with no extra flags; the same
                                // SpannableString is changed in place and returned.
                                ss.setSpan(new ForegroundColorSpan(cv.getValue()), start_index, end_index, 0);
                            }
                        }
                    }
                }
            }
        }
        return ss;
    }

    public static void load(JsonData jsonData) {
        if (jsonData != null) {

            Iterator keys = jsonData.keys();
            List<StyleSpec> cd;
            String key, value;
            if (styles == null) {
                styles = new HashMap<String, List<StyleSpec>>();
            }

            while (keys.hasNext()) {
                cd = new ArrayList<StyleSpec>();
                key = keys.next().toString();
                value = jsonData.getStringOrEmpty(key);
                // For example, "textColor|Red|R1, textColor|Blue|R2" yields two StyleSpec
                // candidates after trimming.
                String[] arr = value.split(",");
                StyleSpec bb;
                for (int i=0; i < arr.length; i++) {
                    bb = new StyleSpec(arr[i].trim());
                    if (isValid(bb)) {
                        cd.add(bb);
                    }
                }
                // Keys already present are replaced, and contexts absent from this jsonData keep
                // their earlier rules.
                styles.put(key, cd);
            }
        }
    }

    private static boolean isValid(StyleSpec styleSpec) {
        return !TextUtils.isEmpty(styleSpec.getAttribute())
                && !TextUtils.isEmpty(styleSpec.getColor())
                && !TextUtils.isEmpty(styleSpec.getRange());
    }



}
