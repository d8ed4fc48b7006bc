/*
 * Buffers Android Location fixes taken from LocationSample2 objects and, when flushed with writing
 * enabled, appends them as comma-separated lines to the research GPS file through an encrypting
 * stream from CryptoManager. addLocation fills the shared list, and flushLocations writes it and
 * then empties it. Write failures are only logged, never thrown to the caller.
 */
package com.selrator.coreengine.obfuscated;

import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherOutputStream;

public class LocationFileWriter {
    /**
     * Null until the first non-null sample arrives; flushLocations treats null and empty alike.
     */
    private List<Location> locations;

    private void writeLocationsToFile() {

        File resFile = new File(FileNames.getBaseResearchGpsPath());

        StringBuilder locStrBuilder = new StringBuilder();
        for (Location location : locations) {
            // Each fix becomes one line in the order time, latitude, longitude, speed, accuracy,
            // altitude, bearing, for example 1000,52.1,4.3,12.5,5.0,10.0,90.0.
            locStrBuilder.append(location.getTime()).append(",").append(location.getLatitude()).append(",");
            locStrBuilder.append(location.getLongitude()).append(",").append(location.getSpeed()).append(",");
            locStrBuilder.append(location.getAccuracy()).append(",").append(location.getAltitude()).append(",");
            locStrBuilder.append(location.getBearing()).append("\n");
        }

        CipherOutputStream fos = null;

        try {

            // Parent folders and the file are created first, so opening the stream does not depend
            // on them already existing.
            if(!resFile.getParentFile().exists()) {
                resFile.getParentFile().mkdirs();
            }

            if (!resFile.exists()) {
                resFile.createNewFile();
            }

            fos = CryptoManager.INSTANCE.openEncryptStream(resFile, true, 11);


            PrintWriter pw = new PrintWriter(fos);
            pw.print(locStrBuilder);
            // Closing the PrintWriter also closes the wrapped cipher stream, which writes out any
            // data still buffered.
            pw.close();


        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "TPrM", "writePreambleGpsPointsToFile", "Exception :"+e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    DiagnosticLogger.logWithLevel(true, "TPrM", "writePreambleGpsPointsToFile", "IOException handling CipherOutputStream : " + e.getLocalizedMessage());
                }
            }
        }
    }

    public void addLocation(LocationSample2 locationSample2) {
        if(locationSample2 == null) {
            return;
        }
        if (locations == null) {
            locations = new ArrayList<>();
        }
        locationSample2.setOverridden(true);
        locations.add(locationSample2.getLocation());
    }

    /**
     * With flush false the buffered fixes are dropped unwritten; in both cases the list is cleared
     * afterwards, and a null or empty list is left as it is.
     */
    public void flushLocations(boolean flush) {
        if(locations != null && locations.size() > 0) {
            if(flush) {
                writeLocationsToFile();
            }
            locations.clear();
        }
    }
}
