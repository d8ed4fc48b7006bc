/*
 * Rejects a location sample whose reported accuracy is 163 or more, or zero or less, and logs each
 * rejected point to file.
 */
package com.selrator.coreengine.obfuscated;

public class LocationAccuracyFilter implements DataPredicate {

    @Override
    public boolean test(LocationSample2 locationSample2) {
        // True means reject: an accuracy of 200 or 0 gives true, and 50 gives false.
        boolean isVal =
                locationSample2.getLocation().getAccuracy() >= 163.0F || locationSample2.getLocation()
                        .getAccuracy() <= 0;
        if (isVal)
            DiagnosticLogger.logDebugToFile(true, "ACC_FLTR",
                    "filterLocation", "Location Filtered." +
                            " LatLon : " +
                            locationSample2.getLocation().getLatitude() +
                            "," +
                            locationSample2.getLocation().getLongitude() +
                            " Accuracy : " +
                            locationSample2.getLocation().getAccuracy());

        return isVal;
    }
}
