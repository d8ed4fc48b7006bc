/*
 * Parses a spec of the form "color,color,...|orientation" into an int color array plus orientation
 * and gradient type, then builds a GradientDrawable from them. Each color goes through ColorValue
 * with "Transparent" as the fallback, so an unknown color becomes transparent and queues
 * ColorValue's invalid-color message. createDrawable reads whatever the last parse left.
 */
package app.crypto;

import android.graphics.drawable.GradientDrawable;

public class GradientBuilder {

    private int[] colors;
    private GradientDrawable.Orientation orientation;
    private int gradientType;


    public GradientBuilder(String str) {
        this.parse(str);
    }

    private void parseOrientation(String str) {
        // Example: "RED,BLUE|T-B" gives a top-to-bottom linear gradient. "CENTER" only switches to
        // radial and leaves the orientation at the LEFT_RIGHT that parse set beforehand; unknown
        // tokens fall back to LEFT_RIGHT.
        switch (str.toUpperCase()) {
            case "L-R":
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case "T-B":
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case "LB-RT":
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case "LT-RB":
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
            case "CENTER":
                gradientType = GradientDrawable.RADIAL_GRADIENT;
                break;
            default:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }
    }
    public void parse(String str) {
        orientation =  GradientDrawable.Orientation.LEFT_RIGHT;
        gradientType = GradientDrawable.LINEAR_GRADIENT;

        // String.split drops trailing empty strings, so an input of just "|" yields no tokens and
        // ends in the single zero color below; an empty string yields one empty token, which
        // becomes transparent.
        String[] input = str.split("\\|");
        boolean tokenParsed = false;

        if (input.length >= 1) {
            str = input[0];
            if (input.length > 1) {
                parseOrientation(input[1].trim());
            }

            String[] data = str.split(",");
            if (data.length > 0) {
                colors = new int[data.length];
                for (int i = 0; i < data.length; i++) {
                    colors[i] = new ColorValue(data[i].trim(), "Transparent").getValue();
                }
                tokenParsed = true;
            }
        }
        if (!tokenParsed) {
            colors = new int[1];
            colors[0] = 0;
        }


    }
    public int getFirstColor() {
        return colors[0];
    }
    /**
     * With one color the drawable is solid via setColor, yet the gradient type and orientation are
     * still applied.
     */
    public GradientDrawable createDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();

        //-- gradient definition --//
        if(colors.length>1) {
            gradientDrawable.setColors(colors);
        } else {
            // solid color
            gradientDrawable.setColor(colors[0]);
        }

        //-- gradient type --//
        gradientDrawable.setGradientType(gradientType);

        //-- orientation --//
        gradientDrawable.setOrientation(orientation);

        return gradientDrawable;
    }
}
