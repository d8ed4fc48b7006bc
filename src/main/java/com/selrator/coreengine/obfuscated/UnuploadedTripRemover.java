/*
 * Removes one trip id from the un-uploaded trip list, which is kept as a JSON array string in
 * preferences. The work runs under a static lock so that concurrent calls here do not overwrite
 * each other's read-modify-write.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnuploadedTripRemover {
    private static Object lock = new Object();

    public static void removeTripFromList(Context context,
                                   String str) {
        synchronized (lock) {
            String fromPreference =
                    PreferenceHelper.getFromPreference(context, "unUploadedTripList",
                            "");
            JSONArray jSONArray = new JSONArray();
            try {
            if (!TextUtils.isEmpty(fromPreference)) {
                JSONArray jSONArray2 = new JSONArray(fromPreference);
                // Every entry whose TRIP_ID differs is copied with only TRIP_ID and END_TIME. All
                // duplicates of the removed id are dropped, and so are any other fields.
                for (int i = 0; i < jSONArray2.length(); i++) {
                    JSONObject jSONObject = jSONArray2.getJSONObject(i);
                    if (jSONObject.getString("TRIP_ID") != null &&
                        !jSONObject.getString("TRIP_ID").equals(str)) {
                        jSONArray.put(new JSONObject()
                                .put("TRIP_ID", jSONObject.getString("TRIP_ID"))
                                .put("END_TIME", jSONObject.getLong("END_TIME")));
                    }
                }
                // The write happens whenever the stored array had entries. Removing the only entry
                // of [A] stores an empty array, while an empty preference writes nothing.
                if (jSONArray.length() > 0 || jSONArray2.length() > 0) {
                    PreferenceHelper.putToPreference(context, "unUploadedTripList",
                            jSONArray.toString());
                    DiagnosticLogger.logDebugToFile(true, "UH",
                            "removeTripFromList", "Updating the un-uploaded list " +
                                    jSONArray.toString());
                }
            }
        } catch (JSONException e) {
            // A malformed entry, such as one without END_TIME, aborts the whole update and leaves
            // the stored list unchanged.
            DiagnosticLogger.logWithLevel(true, "UH", "removeTripFromList",
                "JSONException : " + e.getLocalizedMessage());
        } catch (Exception e2) {
            DiagnosticLogger.logWithLevel(true, "UH", "removeTripFromList",
                "Exception : " + e2.getLocalizedMessage());
        }
    }
    }
}
