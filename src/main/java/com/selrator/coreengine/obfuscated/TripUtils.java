/*
 * Static helpers for trip and collision processing, holding no state beyond one constant. They
 * measure distance between fixes with the haversine formula and derive rates from it. They also
 * convert units and speed buckets, cut time windows out of time-ordered sample lists, and score an
 * event with a logistic model weighted by DetectionConfig. TripStatistics is copied into a
 * RawTripEvent and then into an EventOutput. Timestamp strings go through a SimpleDateFormat made
 * by createDateFormat, optionally re-targeted to a named zone by formatTimestampInZone.
 */
package com.selrator.coreengine.obfuscated;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TripUtils {

    // standard gravity, used to normalise the peak values
    private static final float THRESHOLD_NORMALIZE = 9.80665F;

    /**
     * Great-circle distance in metres between two (latitude, longitude) pairs in degrees, on a
     * sphere of radius 6371000 m. Example: (0, 0) to (1, 0) gives a ≈ 7.6e-5, c ≈ 0.017453 rad and
     * d ≈ 111195 m.
     */
    public static double haversineDistance(MutablePair<Double, Double> p1, MutablePair<Double, Double> p2)
    {
        Double r = 6371000.0;
        Double lat1 = p1.first;
        Double lon1 = p1.second;
        Double lat2 = p2.first;
        Double lon2 = p2.second;
        Double dlat = toRadians(lat2-lat1);
        Double dlon = toRadians(lon2 - lon1);

        Double a = Math.sin(dlat/2.0) * Math.sin(dlat/2.0) +
                Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                        Math.sin(dlon/2.0) * Math.sin(dlon/2.0);

        Double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0-a));

        Double d = r * c;

        return  d;
    }

    private static Double toRadians(Double x){
        return Math.PI * x / 180.0;
    }

    public static double computeRate(GpsSensorData pre, GpsSensorData curr, double distance) {
        // Gives distance per second by dividing the millisecond gap by 1000. A zero gap is treated
        // as one second, so 50 m between fixes with equal sensor times yields 50, and a 2000 ms
        // gap yields 25. A negative gap gives a negative rate.
        long timeDiff = (curr.getSensorTime() - pre.getSensorTime());
        if (timeDiff == 0L) {
            timeDiff = 1000L;
        }
        return distance / ((double) (timeDiff) / 1000);
    }

    /**
     * Each MutablePair holds one fix's (latitude, longitude): the first is the start point and the
     * second the end point.
     */
    public static double distanceBetween(GpsSensorData from, GpsSensorData to) {
        Double lat1 = from.getLatitude();
        Double lat2 = from.getLongitude();
        Double lng1 = to.getLatitude();
        Double lng2 = to.getLongitude();

        return haversineDistance(new MutablePair(lat1,lat2), new MutablePair(lng1,lng2));
    }

    public static int getSpeedBucket(float speed) {
        // Above 165 gives 0, above 65 up to 165 gives 1, and 65 or less gives 2. NaN also gives 2,
        // since every comparison with it is false. Example: 100 gives 1 and 65 gives 2.
        if(speed > 165.0F) { return 0; } else if(speed > 65.0F && speed <= 165.0F) {return 1; } else {return 2; }
    }

    public static double computeAcceleration(GpsSensorData from, GpsSensorData to, double distance) {
        long deltaTime = to.getSensorTime() - from.getSensorTime();
        // Floors both terms so the result stays finite: a distance below 1 counts as 1, and a time
        // gap of 0 or less counts as 0.5. Example: 0.2 over a zero gap gives 1 / 0.5 = 2.0.
        return Math.max(distance, 1.0) / Math.max(deltaTime, 0.5);
    }

    public static List<GpsSensorData> getDecelerationWindowForAnomaly(List<GpsSensorData> data, long delayBefore, long eventTime, long delayAfter, Logger logger) {
        List<GpsSensorData> outList = new ArrayList<GpsSensorData>();

        // The window is inclusive at both ends. The loop stops at the first sample past endWindow,
        // so data must be sorted by getTimeReceived ascending, or later in-window samples are
        // missed. Example: eventTime 10000, delayBefore 2000 and delayAfter 3000 keep times 8000
        // to 13000.
        long startWindow = eventTime - delayBefore;
        long endWindow = eventTime + delayAfter;

        // A null list throws inside the try, and the method returns an empty list after logging,
        // never null.
        try{

            if(data.size()>0)
            {
                for (GpsSensorData obj: data)
                {
                    long time = obj.getTimeReceived();
                    if (time >= startWindow && time <= endWindow)
                    {
                        outList.add(obj);
                    }
                    else if(time > endWindow)
                    {
                        break;
                    }
                }

            }
            TraceLogger.log("CLSN_U","derived acceleration window = "+ outList.size());
        }
        catch (Exception e)
        {
            if(logger != null)
                logger.logWithLevel(true,"CollisionTag CLSN_U","getDecelerationWindowForAnomaly","Exception= "+e.getLocalizedMessage());
        }

        return outList;
    }

    public static float toMph(double speed) {
        // Metres per second to miles per hour: 10 m/s gives 22.37.
        return (float)( speed * 2.237);
    }

    public static float metersToMiles (float distMeters) {
        // Float division by 1000, then kilometres to miles: 1609.34 m gives about 1.0.
        double distMiles = (distMeters/1000) * 0.621371F;
        return (float) distMiles;
    }

    static public float computeEnsembleConfidence(DriveState driveState, LocationPoint locationPoint, DetectionConfig mConfig, Logger logger) {

        if(driveState != null && locationPoint != null && mConfig != null) {

            float peakGmin_x = 0;
            float peakGmax_x = 0;
            float peakGmin_y = 0;
            float peakGmax_y = 0;
            float peakGmax_z = 0;

            ThresholdConfig thrsConfig = driveState.getActivity();
            peakGmax_x  = (float)thrsConfig.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name());
            peakGmin_x = (float)thrsConfig.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name());
            peakGmax_y = (float)thrsConfig.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name());
            peakGmin_y   = (float)thrsConfig.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name());
            peakGmax_z = (float)thrsConfig.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name());

            float yawRate = driveState.getBearing();
            float latitude =(float) locationPoint.getLatitude();
            float eastVel = (float)locationPoint.getEastVelocity();
            float northVel = (float)locationPoint.getNorthVelocity();
            float vertVel = (float)locationPoint.getVerticalVelocity();

            // Linear score: theta0 plus, for each of ten features, a theta times (feature minus
            // mean). For the four x and y peaks, theta/g * (peak - mean*g) equals theta * (peak/g
            // - mean). Those peaks are therefore compared in units of g with means in g, while the
            // other features use raw units.
            float fTot = mConfig.getEnsembleTheta0() + mConfig.getEnsembleTheta1() / THRESHOLD_NORMALIZE * (peakGmax_x - mConfig.getEnsembleMean1() * THRESHOLD_NORMALIZE) + mConfig.getEnsembleTheta2() / THRESHOLD_NORMALIZE * (peakGmin_x - mConfig.getEnsembleMean2() * THRESHOLD_NORMALIZE) + mConfig.getEnsembleTheta3() / THRESHOLD_NORMALIZE * (peakGmax_y - mConfig.getEnsembleMean3() * THRESHOLD_NORMALIZE) + mConfig.getEnsembleTheta4() / THRESHOLD_NORMALIZE * (peakGmin_y - mConfig.getEnsembleMean4() * THRESHOLD_NORMALIZE) + mConfig.getEnsembleTheta5() * (peakGmax_z - mConfig.getEnsembleMean5()) + mConfig.getEnsembleTheta6() * (yawRate - mConfig.getEnsembleMean6()) + mConfig.getEnsembleTheta7() * (latitude - mConfig.getEnsembleMean7()) + mConfig.getEnsembleTheta8() * (eastVel - mConfig.getEnsembleMean8()) + mConfig.getEnsembleTheta9() * (northVel - mConfig.getEnsembleMean9()) + mConfig.getEnsembleTheta10() * (vertVel - mConfig.getEnsembleMean10());

            if(logger != null)
                logger.logTagged("CLSN_U","computeEnsembleConfidence","fTot = "+fTot);
            System.out.println("fTot = "+fTot);

            // The logistic function maps the score into (0, 1): fTot 0 gives 0.5, fTot 2 about
            // 0.881 and fTot -2 about 0.119.
            float l9 = (float) (1.0 / (1.0 + Math.exp(-fTot)));

            if (logger != null) {
                logger.logTagged("CLSN_U","computeEnsembleConfidence","l9 = "+ l9);
                logger.logMessage("CollisionTag : l9 = "+ l9+"\n");
            }
            return l9;

        }
        return 0.0f;
    }

    /**
     * Copies trip statistics into a RawTripEvent. Timestamps are formatted in zone id when it
     * differs, case-insensitively, from the device default zone; otherwise they use the default
     * zone.
     */
    public static RawTripEvent convertToTripEventInfo(TripStatistics tripStatistics, String id,  Logger logger)
    {
        RawTripEvent tripEventInfo = new RawTripEvent();
        tripEventInfo.setEventId(tripStatistics.getName());
        tripEventInfo.setLatitude(tripStatistics.getLatitude());
        tripEventInfo.setLongitude(tripStatistics.getLongitude());

        try {
            // Each of the three numeric strings is parsed on its own. A blank or unparsable value
            // leaves its field unset, and a parse failure is logged without affecting the others.
            if (!StringUtils3.isBlank(tripStatistics.getTag())) {
                tripEventInfo.setSampleSpeed(Float.parseFloat(tripStatistics.getTag()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            if(logger != null)
                logger.logWithLevel(true,"CLSN_U","convertToTripEventInfo","Number Format Exception while fetching sampleSpeed :"+ex.getLocalizedMessage());
        }



        try {
            if (!StringUtils3.isBlank(tripStatistics.getReason()))
            {
                tripEventInfo.setSensorStartReading(Float.parseFloat(tripStatistics.getReason()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            if(logger != null)
                logger.logWithLevel(true,"CLSN_U","convertToTripEventInfo","Number Format Exception while fetching sampleStartValue :"+ex.getLocalizedMessage());
        }

        try {
            if (!StringUtils3.isBlank(tripStatistics.getSource()))
            {
                tripEventInfo.setSensorEndReading(Float.parseFloat(tripStatistics.getSource()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            if(logger != null)
                logger.logWithLevel(true,"CLSN_U","convertToTripEventInfo","Number Format Exception while fetching SampleEndValue:"+ex.getLocalizedMessage());
        }
        tripEventInfo.setSpeedChange(tripStatistics.getMaxSpeed());
        tripEventInfo.setMilesDriven(tripStatistics.getTotalDistance());


        if(!TimeZone.getDefault().getID().equalsIgnoreCase(id))
        {
            tripEventInfo.setStartTimestamp(formatTimestampInZone(tripStatistics.getCreatedAt(),"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", id));
            // The end timestamp is formatted from getDuration() without milliseconds and is set
            // only when that value is positive.
            if(tripStatistics.getDuration() > 0) {
                tripEventInfo.setEndTimestamp(formatTimestampInZone(tripStatistics.getDuration(),"yyyy-MM-dd'T'HH:mm:ssZZZZZ", id));
            }

        }
        else
        {
            tripEventInfo.setStartTimestamp(formatTimestamp(tripStatistics.getCreatedAt(),"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            if(tripStatistics.getDuration() > 0) {
                tripEventInfo.setEndTimestamp(formatTimestamp(tripStatistics.getDuration(),"yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                }
        }

        tripEventInfo.setStartTime(new Date(tripStatistics.getCreatedAt()));
        // Unlike the end timestamp string, endTime is set unconditionally, so a zero value gives
        // the Date for epoch 0.
        tripEventInfo.setEndTime(new Date(tripStatistics.getDuration()));

        tripEventInfo.setStartLocation(tripStatistics.getStartAddress() );
        tripEventInfo.setEndLocation(tripStatistics.getEndAddress() );
        // Reported in seconds: 90000 becomes 90.0.
        tripEventInfo.setDuration(tripStatistics.getDuration()/1000.0);
        tripEventInfo.setType(tripStatistics.getCount());
        // A confidence of 0 or below becomes -1.
        tripEventInfo.setConfidence(tripStatistics.getConfidence()>0.0f ? tripStatistics.getConfidence() : -1);

        return tripEventInfo;
    }

    public static EventOutput toTripEventDetail(RawTripEvent event, float[] tripData) {
        EventOutput eventOutput = new EventOutput();
        eventOutput.setConfidence(event.getConfidence());
        eventOutput.setLatitude(event.getLatitude());
        eventOutput.setLongitude(event.getLongitude());
        eventOutput.setEventId(event.getEventId());
        eventOutput.setGpsSignalStrength(event.getGpsSignalStrength());
        eventOutput.setSensorDetectionMethod(event.getSensorDetectionMethod());
        eventOutput.setSampleSpeed(event.getSampleSpeed());
        eventOutput.setSpeedChange(event.getSpeedChange());
        eventOutput.setMilesDriven(event.getMilesDriven());
        eventOutput.setStartTimestamp(event.getStartTimestamp());
        eventOutput.setEndTimestamp(event.getEndTimestamp());
        eventOutput.setStartLocation(event.getStartLocation());
        eventOutput.setEndLocation(event.getEndLocation());
        eventOutput.setDuration(event.getDuration());
        eventOutput.setType(event.getType());
        // A null tripData becomes an empty array, so the output never carries a null array.
        if (tripData != null) {
            eventOutput.setEventOutput(tripData);
        } else {
            eventOutput.setEventOutput(new float[0]);
        }
        return eventOutput;
    }

    public static String formatTimestamp(long timeStamp, String format) {

        // No zone is set, so the device default zone applies. Only exceptions thrown inside the
        // try become the placeholder "---". A pattern the constructor in createDateFormat rejects
        // propagates to the caller.
        SimpleDateFormat sdf = createDateFormat(format);
        String formattedDate;
        try {
            sdf.applyPattern(format);
            formattedDate = sdf.format(new Date(timeStamp));
        } catch (Exception e) {
            TraceLogger.log("CLSN_U","getTimeW3C Exception :"+e.getLocalizedMessage());
            formattedDate = "---";
        }
        return formattedDate;
    }

    public static String formatTimestampInZone(long timeStamp, String format, String toZoneName){
        SimpleDateFormat dateFormat = createDateFormat(format);
        // Formats the instant as UTC text, parses it back and formats it again in toZoneName. The
        // parse yields the same instant, truncated to whole seconds when the pattern has no
        // milliseconds. TimeZone.getTimeZone returns GMT for an unknown name, and a failed parse
        // falls back to formatTimestamp in the default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = dateFormat.format(new Date(timeStamp));
        Date date = null;
        try {
            date = dateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateFormat.setTimeZone(TimeZone.getTimeZone(toZoneName));
        if(date != null){
            return dateFormat.format(date);
        }
        return formatTimestamp(timeStamp,format);
    }

    public static SimpleDateFormat createDateFormat(String format) {
        return createDateFormat(format, LocaleConstants.US_LOCALE);
    }

    public static SimpleDateFormat createDateFormat(String format, Locale timeLocale) {
        // A blank format falls back to the pattern with milliseconds and zone offset, and a null
        // locale falls back to LocaleConstants.US_LOCALE. Each call returns a new instance, so
        // callers may change its zone or pattern.
        format = StringUtils3.isBlank(format) ? "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ" : format;
        timeLocale = timeLocale == null ? LocaleConstants.US_LOCALE : timeLocale;
        return new SimpleDateFormat(format, timeLocale);
    }

    public static List<MotionSampleWithMagnitude> filterWindow(List<MotionSampleWithMagnitude> data, long eventTime,  int windowBefore, int windowAfter)
    {
        // Unlike the deceleration windows, null or empty input returns null rather than an empty
        // list.
        if(data == null || data.size() == 0)
            return null;
        List<MotionSampleWithMagnitude> outList = new ArrayList<>();
        // Bounds are given in seconds and compared in milliseconds with getSystemTimeStamp.
        // Example: eventTime 10000, windowBefore 2 and windowAfter 3 keep stamps 8000 to 13000
        // inclusive. The loop stops at the first later stamp, so the list must be in time order.
        long window_before = eventTime - windowBefore*1000L;
        long window_after = eventTime + windowAfter*1000L;

        for (int i=0; i<data.size(); i++) {
            if(data.get(i).getSystemTimeStamp() >= window_before && data.get(i).getSystemTimeStamp() <= window_after)
                outList.add(data.get(i));
            else if(data.get(i).getSystemTimeStamp() > window_after)
                break;
        }

        return outList;
    }

    public static List<GpsSensorData> getDecelerationWindow(List<GpsSensorData> data, long delayBefore, long eventTime, long delayAfter, Logger logger)
    {
        // data is dereferenced here, outside the try, so a null list throws to the caller whenever
        // a logger is given.
        if (logger != null)
            logger.logTagged("CollisionTag CLSN_U","getDecelerationWindow","input data size= " + data.size()+" delayBeforeEvent = "+delayBefore+"mems eventStartTime = "+eventTime+ " delayAfterEvent = "+delayAfter);

        List<GpsSensorData> outList = new ArrayList<>();

        long startWindow = eventTime - delayBefore;
        long endWindow = eventTime + delayAfter;

        try{
            if(logger != null)
                logger.logTagged("CollisionTag CLSN_U","getDecelerationWindow","startWindow, endWindow ="+ startWindow +","+ endWindow);

            // With a logger, an empty list throws IndexOutOfBoundsException here, and the catch
            // logs it before the empty result is returned.
            if(logger != null)
                logger.logTagged("CollisionTag CLSN_U","getDecelerationWindow","data 1st time = "+ data.get(0).getTimeReceived() + "Last time"+ data.get(data.size()-1).getTimeReceived());

            if(data.size()>0)
            {
                for (GpsSensorData obj: data)
                {
                    long time = obj.getTimeReceived();
                    // Same inclusive window and sorted-input rule as
                    // getDecelerationWindowForAnomaly, with each kept time also traced.
                    if (time >= startWindow && time <= endWindow)
                    {
                        outList.add(obj);
                        TraceLogger.log("CLSN_U","time = "+obj.getTimeReceived());
                    }
                    else if(time > endWindow)
                    {
                        break;
                    }
                }

            }
            TraceLogger.log("CLSN_U","derived acceleration window = "+ outList.size());
            if(logger != null)
                logger.logWithLevel(true,"CollisionTag CLSN_U","getDecelerationWindow","DecelerationWindow size= "+ outList.size());
        }
        catch (Exception e)
        {
            if(logger != null)
                logger.logWithLevel(true,"CollisionTag CLSN_U","getDecelerationWindow","Exception= "+e.getLocalizedMessage());
        }

        return outList;
    }

}
