/*
 * Turns a color spec into one ARGB integer: a string starting with "#" goes through
 * Color.parseColor, and anything else is looked up by name in a static table built on first use.
 * When neither gives a value, the default name is looked up instead, and an "Invalid Color"
 * message is queued on PendingQueue unless the input was "NOTSET". The stored value feeds the
 * channel getters and toString, which writes it back as #AARRGGBB.
 */
package app.crypto;

import android.graphics.Color;

import java.util.HashMap;

import app.action.PendingQueue;

public class ColorValue {
    private Integer value;
    /**
     * Shared by all instances; stays null until the first getNamedColor call fills it.
     */
    private static HashMap colorMap;


    public ColorValue(String name, String defaultColor) {
        this.parse(name,defaultColor);
    }

    public ColorValue(Integer color) {
        this.value = color;
    }

    private static void populateColors() {
        HashMap<String, Integer> nv_Map = new HashMap<>();
        colorMap=nv_Map;

        nv_Map.put("BLACK", 0xFF000000);
        nv_Map.put("BLUE",0xFF0000FF);
        nv_Map.put("WHITE",0xFFFFFFFF);
        nv_Map.put("BROWN",0xFFA52A2A);
        nv_Map.put("DARKBLUE",0xFF00008B);
        nv_Map.put("DARKGRAY",0xFFA9A9A9);
        nv_Map.put("DARKGREEN",0xFF006400);
        nv_Map.put("DARKRED",0xFF8B0000);
        nv_Map.put("GRAY",0xFF808080);
        nv_Map.put("GREEN",0xFF008000);
        nv_Map.put("PURPLE",0xFF800080);
        nv_Map.put("RED",0xFFFF0000);
        nv_Map.put("BLACKGLASS",0xC0000000);
        nv_Map.put("BLUEGLASS",0xC00000FF);
        nv_Map.put("BROWNGLASS",0xC0A52A2A);
        nv_Map.put("DARKREDGLASS",0xC08B0000);
        nv_Map.put("GRAYGLASS",0xC0808080);
        nv_Map.put("GREENGLASS",0xC0008000);
        nv_Map.put("TRANSPARENT", 0x00000000);


    }

    public static Integer getNamedColor(String name) {
        if (colorMap==null) {
            populateColors();
        }
        // The name is upper-cased before lookup, so "darkBlue" finds "DARKBLUE"; an unknown name
        // gives null.
        return (Integer)(colorMap.get(name.toUpperCase()));
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ColorValue parse(String str, String defaultStr) {
        if (str.startsWith("#")) {
            try {
                value=Color.parseColor(str);
            } catch (Exception e) {
                // keep the current value; the default is applied below if unset
            }
        } else {
            value = ColorValue.getNamedColor(str);

        }
        // Runs only while this.value is still null, so on a reused instance a bad "#" string keeps
        // the old value and queues nothing; if defaultStr is unknown too, value stays null.
        if (value == null) {
            value = ColorValue.getNamedColor(defaultStr);
            if (!str.equalsIgnoreCase("NOTSET")) {
                PendingQueue.enqueue("Invalid Color : " + str);
            }
        }

        // The result is also left in this object, which is why the constructor can ignore the
        // returned copy.
        return new ColorValue(value);
    }

    public int alpha() {
        return Color.alpha(value);
    }

    public int blue() {
        return Color.blue(value);
    }

    public int green() {
        return Color.green(value);
    }

    public Integer getValue() {
        return value;
    }

    public int red() {
        return Color.red(value);
    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();

        build.append("#");
        // Example: a value of 0xC0000000 prints as #C0000000, alpha first, each channel as two
        // uppercase hex digits.
        build.append(String.format("%02X", alpha()));
        build.append(String.format("%02X", red()));
        build.append(String.format("%02X", green()));
        build.append(String.format("%02X", blue()));
        return build.toString();

    }
}
