/*
 * Formats, validates and converts field values by named definitions held in one static map shared
 * by all Format instances. loadFormats fills the map with upper-cased keys. Every instance looks
 * up its definition by its upper-cased name each time it is used, so names match regardless of
 * case and a reload changes existing instances. An unknown name gives an empty definition: values
 * then pass through unchanged, and validate accepts any non-empty value.
 */
package com.quaridor.ccmd.core.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.JsonData;

/**
 * A named value format from the content (the "formats" settings, or the FormatsContainer of page
 * AppFormats): each definition gives its "type" (PASSWORD, NUMBER, PHONE, ZIP, EMAIL, DATE, ...),
 * its "family" (Alpha, Numeric, Date), a display "pattern" ('#' stands for one input character,
 * or a SimpleDateFormat pattern for the Date family), a validation "regex" with its
 * "errorMessage", and for the Alpha family an input "case" (upper or lower).
 * Components name their format ("format": "Phone"); expressions use FORMAT_&lt;name&gt; and
 * IS_FORMAT_&lt;name&gt;.
 */
public class Format {

    public enum FormatFamily {
        Alpha,
        Numeric,
        Date
    }

    /**
     * Insertion-ordered, so getAll and the Date-family search in parseDate follow load order.
     */
    private static final Map<String, JsonData> definitions = new LinkedHashMap<>();

    /**
     * The longer forms come before "yyyy-MM-dd" because parse reads only as much text as the
     * pattern needs. A shorter pattern tried first would accept a date-time and drop its time.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd", "MM/dd/yyyy", "MM-dd-yyyy"};

    private final String name;
    /**
     * Set by each format call; empty until the first one.
     */
    private String error = "";

    public Format(String name) {
        this.name = name;
    }

    /**
     * The definition is read when used: components are built before the formats load.
     */
    private JsonData definition() {
        JsonData found = definitions.get(name.toUpperCase(Locale.US));
        return found != null ? found : new JsonData();
    }

    /**
     * Replaces the known formats with those in formats: a container with "children" (each named
     * by its "name"), or an object keyed by format name.
     */
    public static void loadFormats(JsonData formats) {
        // Clearing first removes any format missing from the new load; a repeated name keeps its
        // last definition, and children without a name are skipped.
        definitions.clear();
        if (formats.hasKey("children")) {
            for (JsonData child : formats.getDataList("children")) {
                if (!TextUtils.isEmpty(child.getStringOrEmpty("name"))) {
                    definitions.put(child.getStringOrEmpty("name").toUpperCase(Locale.US), child);
                }
            }
        } else {
            Iterator<String> keys = formats.keys();
            // A null key iterator is treated as no keys.
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                JsonData definition = formats.getData(key);
                if (definition != null) {
                    definitions.put(key.toUpperCase(Locale.US), definition);
                }
            }
        }
    }

    public static List<Format> getAll() {
        List<Format> all = new ArrayList<>();
        for (String formatName : definitions.keySet()) {
            // The names come from the map's keys, so getName returns them upper-cased.
            all.add(new Format(formatName));
        }
        return all;
    }

    public static List<Format> getFormats() {
        return getAll();
    }

    /**
     * The date in value, read with pattern, or when pattern is null with the Date-family patterns
     * and the usual API date forms; null when none fits.
     */
    public static Date parseDate(String value, String pattern) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<String> patterns = new ArrayList<>();
        // A given pattern is the only one tried. Without one, the content's Date patterns come
        // first, then the built-ins, and the first pattern that parses wins.
        if (pattern != null) {
            patterns.add(pattern);
        } else {
            for (JsonData definition : definitions.values()) {
                if (FormatFamily.Date.name().equalsIgnoreCase(definition.getStringOrEmpty("family"))
                        && !TextUtils.isEmpty(definition.getStringOrEmpty("pattern"))) {
                    patterns.add(definition.getStringOrEmpty("pattern"));
                }
            }
            for (String datePattern : DATE_PATTERNS) {
                patterns.add(datePattern);
            }
        }
        for (String datePattern : patterns) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
            // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
            // over.
            dateFormat.setLenient(false);
            try {
                return dateFormat.parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        String type = definition().getStringOrEmpty("type");
        // Without a type, the upper-cased name stands in, so a format named Phone with no type
        // reports PHONE.
        return TextUtils.isEmpty(type) ? name.toUpperCase(Locale.US) : type.toUpperCase(Locale.US);
    }

    public FormatFamily getFamily() {
        String family = definition().getStringOrEmpty("family");
        for (FormatFamily f : FormatFamily.values()) {
            if (f.name().equalsIgnoreCase(family)) {
                return f;
            }
        }
        return null;
    }

    public String getPattern() {
        return definition().getStringOrEmpty("pattern");
    }

    /**
     * The value shaped for display by the pattern. A value that does not fit is returned as is.
     */
    public String format(String value) {
        // The error is set before the early returns, so it reflects every call; validation here
        // never requires a value.
        error = validate(value, false);
        String pattern = getPattern();
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(pattern)) {
            return value;
        }
        if (getFamily() == FormatFamily.Date) {
            // The value is parsed with every known date pattern, not just this one, and then
            // rewritten in this pattern; a value that cannot be read is returned unchanged.
            Date date = parseDate(value, null);
            return date != null ? new SimpleDateFormat(pattern, Locale.US).format(date) : value;
        }
        if (!pattern.contains("#")) {
            return value;
        }
        // Only letters and digits fill the '#' slots. With pattern "##-##", "1234" gives "12-34",
        // "123" gives "12-3", and "12345" has one character too many, so it is returned as is. The
        // loop stops when the characters run out, so trailing literals are dropped: "(##)" with
        // "12" gives "(12".
        String raw = value.replaceAll("[^A-Za-z0-9]", "");
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length() && next < raw.length(); i++) {
            char c = pattern.charAt(i);
            out.append(c == '#' ? raw.charAt(next++) : c);
        }
        return next < raw.length() ? value : out.toString();
    }

    /** The validation message of the last value formatted, "" when it was acceptable. */
    public String getError() {
        return error;
    }

    public String apply(String value) {
        return format(value);
    }

    /**
     * "" when value is acceptable; "Missing value." when a required value is empty; else the
     * definition's errorMessage when value does not match its regex.
     */
    public String validate(String value, boolean required) {
        if (TextUtils.isEmpty(value)) {
            return required ? "Missing value." : "";
        }
        String regex = definition().getStringOrEmpty("regex");
        // String.matches needs the whole value to match the regex, not just a part of it.
        if (!TextUtils.isEmpty(regex) && !value.matches(regex)) {
            String message = definition().getStringOrEmpty("errorMessage");
            // A definition without its own message gives "Invalid value.".
            return TextUtils.isEmpty(message) ? "Invalid value." : message;
        }
        return "";
    }

    /** Typed text in the definition's case (Alpha family). */
    public String convertInput(String value) {
        String textCase = definition().getStringOrEmpty("case");
        if ("upper".equalsIgnoreCase(textCase)) {
            return value.toUpperCase(Locale.US);
        }
        if ("lower".equalsIgnoreCase(textCase)) {
            return value.toLowerCase(Locale.US);
        }
        return value;
    }

    /** The value to store for what the field shows: the text without pattern characters. */
    public String convertOutput(String value) {
        String pattern = getPattern();
        if (TextUtils.isEmpty(pattern) || !pattern.contains("#")) {
            return value;
        }
        // Every character other than a letter or digit is removed, including spaces the user
        // typed, not only the pattern's literals.
        return value.replaceAll("[^A-Za-z0-9]", "");
    }
}
