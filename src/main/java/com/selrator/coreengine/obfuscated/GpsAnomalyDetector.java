package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code GpsAnomalyDetector} class provides a method for detecting a gps anomaly for an event
 */
public class GpsAnomalyDetector {

    private float fastCount = 0;
    private float windowLength = 0;
    private float maxSpeedDiff = 0;

    /*
     * G1 of the last completed evaluation: number of fixes with speed of at least 25
     */
    public float getFastCount() {
        return fastCount;
    }

    /**
     * This method checks for GPS anomaly using the Haversine speed between DR fixes and the count of fixes with
     * speed of at least 25.
     * @param gpsFixList - List of all recent Gps fixes
     * @param timeStampMS - time stamp of triggering MEMS event
     * @param detectionConfig   - Configuration to get appropriate threshold parameters
     * @param logger - Instance of logger to log messages, may be null
     * @param corroborationWindowDR2 - List of Locationfix that can be used for aiding acceleration corroboration
     * @return  - 1.0 if the GPS anomaly has been detected, else 0.0
     */
    public float determineGpsAnomaly(List<GpsSensorData> gpsFixList, long timeStampMS, DetectionConfig detectionConfig,
                                     Logger logger, List<GpsSensorData> corroborationWindowDR2){
        float gpsAnomaly = 0.0f;

        // With fewer than two fixes there is nothing to compare. It returns 0.0, and the stored G
        // values and the caller's list stay as they were.
        if(gpsFixList == null || gpsFixList.size() < 2)
            return gpsAnomaly;

        List<GpsSensorData> corroborationWindowDR2new = new ArrayList<>();
        // Config delays are in seconds and are converted to ms. For example, a 5.0 s delay gives
        // timeStampMS - 5000.
        long preTimeWindowMS = timeStampMS - (long)(detectionConfig.getDelayBeforeMemsEvent() * 1000.0f);
        long postTimeWindowMS = timeStampMS + (long)(detectionConfig.getDelayAfterMemsEvent() * 1000.0f);

        float G1 = 0.0f;
        float G2 = 0.0f;
        float G3 = 0.0f;

        int i = 0;
        /* Traverse the fixes in order. We stop once we move past the post-window time */
        while(i < gpsFixList.size()){
            long receivedTime = gpsFixList.get(i).getTimeReceived();
            // Fixes are expected in time order. G1 and G2 count every fix up to postTimeWindowMS,
            // including those before the pre-window.
            if(receivedTime > postTimeWindowMS){
                break;
            }
            if((gpsFixList.get(i).getSpeedMph()) >= 25f){
                G1++;
            }
            G2++;

            if(receivedTime >= preTimeWindowMS && receivedTime <= postTimeWindowMS ) {
                //Add the fix preceding the window
                if(corroborationWindowDR2new.size() == 0 && i>0){
                    corroborationWindowDR2new.add(gpsFixList.get(i-1));
                }
                corroborationWindowDR2new.add(gpsFixList.get(i));
            }
            i++;
        }
        //Add the first fix after the post-window, if there is one
        if(i <= (gpsFixList.size()-1)) {
            corroborationWindowDR2new.add(gpsFixList.get(i));
        }

        // Consecutive pairs only. G3 stays 0 when the window has fewer than two fixes.
        for(int j =1; j < corroborationWindowDR2new.size();j++){
            double distance = TripUtils.distanceBetween(corroborationWindowDR2new.get(j), corroborationWindowDR2new.get(j-1));
            double haversineMPH = TripUtils.toMph(TripUtils.computeRate(corroborationWindowDR2new.get(j-1), corroborationWindowDR2new.get(j), distance));
            double internalSpeedDiff = Math.abs((corroborationWindowDR2new.get(j).getSpeedMph())-haversineMPH);
            if (internalSpeedDiff > G3){
                G3 = (float)internalSpeedDiff;
            }
        }


        // If no fix falls in or next to the window, the method returns without storing G values or
        // touching the caller's list.
        if(corroborationWindowDR2new.size() == 0){ // check on sanity
            if(logger != null){
                logger.logTagged("CollisionTag C_GAFV2",   "determineGpsAnomalyV2", "corroborationWindowDR2 size is 0");
            }
            return gpsAnomaly;
        }

        fastCount = G1;
        windowLength = G2;
        maxSpeedDiff = G3;

        // Appends to the caller's list, so it must be non-null and mutable. The log below lists
        // all of its entries, including ones added earlier.
        corroborationWindowDR2.addAll(corroborationWindowDR2new);

        StringBuilder sb = new StringBuilder();
        sb.append("GPS Anomaly V2: Calculated G1: " + G1 + ", G2: " + G2  +", G3: " + G3 +
                ", with DR2 Speeds [");
        for(int k =0;k<corroborationWindowDR2.size();k++)
            sb.append(corroborationWindowDR2.get(k).getSpeedMph() +",");
        sb.append("]");

        if(logger != null){
            logger.logTagged("CollisionTag C_GAFV2",   "determineGpsAnomalyV2", sb.toString());
            logger.logMessage("CollisionTag "+ sb.toString()+"\n");
        }

        // G2 can be 0 when every fix is past the window. G1/G2 is then NaN, and both ratio checks
        // are false.
        if( (G1 < detectionConfig.getGpsSpeed25Cnt() && G2 > detectionConfig.getGpsLength1())
                || (G2  < detectionConfig.getGpsLength2() && (G1/G2) < detectionConfig.getGpsSpeedLengthRatio1()) ||
                (G2  < detectionConfig.getGpsLength3() && (G1/G2)  < detectionConfig.getGpsSpeedLengthRatio2())){

            // This condition alone flags an anomaly. The other two also need G3 above the
            // Haversine threshold.
            if((G2  < detectionConfig.getGpsLength3() && (G1/G2)  < detectionConfig.getGpsSpeedLengthRatio2()))
                return 1.0f;

            if(G3 > detectionConfig.getGpsHaversineSpeedDiff())
                return 1.0f;
        }
        return gpsAnomaly;
    }
    /*
     * G2 of the last completed evaluation: number of fixes up to the post-window time
     */
    public float getWindowLength(){
        return windowLength;
    }

    /*
     * G3 of the last completed evaluation: largest difference between reported and Haversine speed
     */
    public float getMaxSpeedDiff() {
        return maxSpeedDiff;
    }
}
