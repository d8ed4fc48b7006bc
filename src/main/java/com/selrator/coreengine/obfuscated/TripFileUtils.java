/*
 * Finds trip files in the release environment directory. Every non-hidden file ending in .json, in
 * any letter case, yields a trip id from the first part of its name, and the code checks whether
 * the matching trail file exists for the given module. getInterruptedTripFiles returns only the
 * ids whose trail file exists; getTripFiles returns an entry for every id, with that existence as
 * its enabled flag.
 */
package com.selrator.coreengine.obfuscated;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class will contain utility methods for trip files
 */
public class TripFileUtils {
    private static String TAG = "T_UTS";

    public static ArrayList<String> getInterruptedTripFiles(String moduleName) {
        DiagnosticLogger.logDebugTagged(TAG,"getInterruptedTripFiles","getInterruptedTripFiles has been called");
        ArrayList<String> tripIDList=null;

        // A missing directory leaves the result null here, not an empty list.
        File rootFolder = new File(FileNames.getReleaseEnvDir());

        if (rootFolder.exists()) {
            File[] logFileArray = rootFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String lowercaseName = name.toLowerCase();
                    if (lowercaseName.endsWith(".json")) {
                        return true;
                    }
                    return false;
                }
            });

            if ((logFileArray != null)&&(logFileArray.length>0)) {
                for (File file : logFileArray) {
                    if (!file.isHidden()) { // exclude hidden files

                        String tripId=FileNames.parseFileNameFirstPart(file.getName());

                        String oyfFileName = FileNames.getTripTrailsPath(tripId, moduleName);
                        File oyfFile = new File(oyfFileName);
                        if(oyfFile.exists()){
                            // The list is created only when the first match is found, so callers
                            // get null when no trail file matches and must check for it.
                            if(tripIDList==null){
                                tripIDList=new ArrayList<>();
                            }
                            tripIDList.add(tripId);
                        }

                    }
                }
            }
        }

        return tripIDList;
    }

    /**
     * Keyed by trip id: if two .json files parse to the same id, only the one listed last is kept,
     * and listFiles gives no ordering guarantee.
     */
    public static Map<String, LogFileEntry> getTripFiles(String moduleName) {
        DiagnosticLogger.logDebugTagged(TAG,"getTripFiles","getTripFiles has been called");
        Map<String, LogFileEntry> logFiles = new HashMap<>();
        File rootFolder = new File(FileNames.getReleaseEnvDir());

        if (rootFolder.exists()) {
            File[] logFileArray = rootFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String lowercaseName = name.toLowerCase();
                    if (lowercaseName.endsWith(".json")) {
                        return true;
                    }
                    return false;
                }
            });

            if ((logFileArray != null)&&(logFileArray.length>0)) {
                for (File file : logFileArray) {
                    if (!file.isHidden()) { // exclude hidden files

                        String tripId=FileNames.parseFileNameFirstPart(file.getName());

                        LogFileEntry entry = new LogFileEntry(file, tripId);
                        String oyfFileName = FileNames.getTripTrailsPath(entry.getName(), moduleName);
                        File dataFile = new File(oyfFileName);
                        // The enabled flag reflects whether the trail file exists at scan time.
                        entry.setEnabled(dataFile.exists());

                        logFiles.put(tripId, entry);
                    }
                }
            }
        }

        return logFiles;
    }
}
