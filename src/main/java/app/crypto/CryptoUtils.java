/*
 * Static helpers with no shared state: building a URL with query parameters, turning a duration
 * text into milliseconds, and measuring the distance between two coordinates on a spherical earth.
 */
package app.crypto;

import android.net.Uri;

import java.util.Map;

/**
 * Small helpers for requests, expressions and components: query strings, earth distances and
 * durations.
 */
public final class CryptoUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private CryptoUtils() {
    }

    /**
     * Appends the query parameters to url, each name and value URL-encoded.
     */
    public static String appendQuery(String url, Map<String, String> queryParams) {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // A URL that already has a query gets the new parameters joined with &; otherwise the
        // first one starts the query. Example: a base ending in ?a=1 plus b=2 gives ?a=1&b=2.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            // Uri.encode escapes reserved characters such as & and =, so a value containing them
            // cannot split into extra parameters. The parameters follow the map's iteration order.
            builder.append(separator).append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * Milliseconds in a duration such as "500ms", "2s", "1m" or "1h"; a bare number is taken as
     * milliseconds.
     */
    public static int parseDuration(String duration) {
        String text = duration.trim().toLowerCase();
        int factor = 1;
        // The ms check must come before the s and m checks. Otherwise "500ms" would lose only its
        // s, and "500m" would fail to parse.
        if (text.endsWith("ms")) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("s")) {
            factor = 1000;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("m")) {
            factor = 60000;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("h")) {
            factor = 3600000;
            text = text.substring(0, text.length() - 1);
        }
        // Fractions are allowed and rounded: "1.5s" gives 1500 and "0.5m" gives 30000. A null
        // duration, empty text or a non-numeric remainder throws, and Math.round clamps results
        // beyond the int range.
        return Math.round(Float.parseFloat(text.trim()) * factor);
    }

    /**
     * Great-circle distance in kilometres between two points given in degrees (haversine).
     */
    public static double earthDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The atan2 form stays stable for very close and nearly opposite points. Example: one
        // degree of latitude along a meridian gives about 111.2 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
