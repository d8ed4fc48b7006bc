/*
 * Static helpers that map internal trip records and GPS samples onto the kernel's
 * KernelDrivingEvent, TripPoint and TripData beans, and copy those beans field by field. They also
 * compute great-circle distance, unit and rounding conversions, and date text. Time parsing and
 * formatting build a fresh SimpleDateFormat per call and use the KernelCallbacks argument for the
 * time zone and for logging. Failures are logged and answered with 0 or an empty string rather
 * than an exception. toTripEventInfo and toLocationInfo format their timestamps through
 * formatTimeW3C, so they need the same callbacks.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;
import com.selrator.drivingenginekernel.beans.TripPoint;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TripUtil {

    private static final SecureRandom random = new SecureRandom();

    /**
     * Haversine on a sphere of radius 6371 km, converted to metres. Example: (0,0) to (0,1) gives
     * a of about 7.615e-5 and c of about 0.017453 rad, so about 111.195 km, returned as about
     * 111195. The distance is narrowed to float before scaling.
     */
    public static float haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371; // kilometers
        double dLat = toRadians(lat2 - lat1);
        double dLng = toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return (float) dist * 1000;
    }

    public static float metersToMiles(float meters) {
        // Example: 1609.34 metres becomes 1.60934 km times 0.621371, about 1.0 mile.
        return meters / 1000.0f * 0.621371f;
    }

    public static int roundToInt(float number) {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(number);
    }

    /**
     * Maps 3 to 3, 2 to 1, 4 to 2, and every other value to 0.
     */
    public static int toTripMode(int ruleType) {
        if (ruleType == 3) {
            return 3;
        } else if (ruleType == 2) {
            return 1;
        } else if (ruleType == 4) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Any exception, including an unparsable text, a bad pattern or null input, is logged and
     * yields 0. No time zone is set, so text without an offset is read in the formatter's default
     * zone. formatTimeW3C, by contrast, uses logger.getTimeZone().
     */
    public static long parseTimeMillis(String dateTime, String format, KernelCallbacks logger) {
        long timeMillis = 0;
        SimpleDateFormat sdf = newDateFormat();
        try {
            sdf.applyPattern(format);
            Date date = sdf.parse(dateTime);
            timeMillis = date.getTime();
        } catch (Exception e) {
            logger.logTagged(true, "Utils", "getTimeFromString", "Exception: " + e.getLocalizedMessage());
        }
        return timeMillis;
    }

    /**
     * Builds a KernelDrivingEvent from a TripStatisticsDetail. Each numeric text field is parsed on its
     * own, so a bad value is logged and left unset without blocking the other fields.
     */
    public static KernelDrivingEvent toTripEventInfo(TripStatisticsDetail tripDetail, KernelCallbacks logger) {
        KernelDrivingEvent tripEventInfo = new KernelDrivingEvent();
        // The mode is derived from getCount through toTripMode, so a count of 3 yields mode 3.
        tripEventInfo.setMode(TripUtil.toTripMode(tripDetail.getCount()));
        tripEventInfo.setState(tripDetail.getState());
        tripEventInfo.setEventCount(tripDetail.getEventCount());
        try {
            if (!StringUtils2.isEmpty(tripDetail.getNotes())) {
                tripEventInfo.setSampleSpeed(Float.parseFloat(tripDetail.getNotes()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            logger.logTagged(true, "UTIL", "convertToTripEventInfo", "Number Format Exception while fetching sampleSpeed: " + ex.getLocalizedMessage());
        }

        try {
            if (!StringUtils2.isEmpty(tripDetail.getReason())) {
                tripEventInfo.setSampleStartValue(Float.parseFloat(tripDetail.getReason()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            logger.logTagged(true, "UTIL", "convertToTripEventInfo", "Number Format Exception while fetching sampleStartValue: " + ex.getLocalizedMessage());
        }

        try {
            if (!StringUtils2.isEmpty(tripDetail.getSource())) {
                tripEventInfo.setSampleEndValue(Float.parseFloat(tripDetail.getSource()));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            logger.logTagged(true, "UTIL", "convertToTripEventInfo", "Number Format Exception while fetching SampleEndValue: " + ex.getLocalizedMessage());
        }

        tripEventInfo.setMaxSpeed(tripDetail.getMaxSpeed());
        tripEventInfo.setTotalDistance(tripDetail.getTotalDistance());
        tripEventInfo.setStartTime(TripUtil.formatTimeW3C(tripDetail.getCreatedAt(), ISO_W3C, logger));
        // The end time is set only when getDuration is nonzero, and that value is formatted as
        // milliseconds since the epoch. Otherwise the bean keeps its default end time.
        if(tripDetail.getDuration() != 0) {
            tripEventInfo.setEndTime(TripUtil.formatTimeW3C(tripDetail.getDuration(), ISO_W3C, logger));
        }
        tripEventInfo.setStartAddress(tripDetail.getStartAddress());
        tripEventInfo.setEndAddress(tripDetail.getEndAddress());
        // Example: a stored average of 25000 becomes 25.0.
        tripEventInfo.setAverageSpeed(tripDetail.getAverageSpeed() / 1000.0);
        tripEventInfo.setName(tripDetail.getName());

        // A positive confidence is kept. Otherwise a count of 3 gives 0.0, and every other count
        // gives -1.0.
        if (tripDetail.getConfidence() > 0)
            tripEventInfo.setConfidence(tripDetail.getConfidence());
        else if (tripDetail.getCount() == 3) {
            tripEventInfo.setConfidence(0.0f);
        } else
            tripEventInfo.setConfidence(-1.0f);

        return tripEventInfo;
    }

    /**
     * Copies field by field. Null input gives an empty KernelDrivingEvent, never null. Confidence
     * follows the same rule as toTripEventInfo, keyed on mode instead of count.
     */
    public static KernelDrivingEvent copyTripEventInfo(KernelDrivingEvent tripEventInfo) {
        KernelDrivingEvent tripEventInfoCopy = new KernelDrivingEvent();
        if (tripEventInfo != null) {
            tripEventInfoCopy.setStartTime(tripEventInfo.getStartTime());
            tripEventInfoCopy.setStartAddress(tripEventInfo.getStartAddress());
            tripEventInfoCopy.setName(tripEventInfo.getName());
            tripEventInfoCopy.setState(tripEventInfo.getState());
            tripEventInfoCopy.setEventCount(tripEventInfo.getEventCount());
            tripEventInfoCopy.setSampleSpeed(tripEventInfo.getSampleSpeed());
            tripEventInfoCopy.setMaxSpeed(tripEventInfo.getMaxSpeed());
            tripEventInfoCopy.setTotalDistance(tripEventInfo.getTotalDistance());
            tripEventInfoCopy.setSampleStartValue(tripEventInfo.getSampleStartValue());
            tripEventInfoCopy.setEndTime(tripEventInfo.getEndTime());
            tripEventInfoCopy.setSampleEndValue(tripEventInfo.getSampleEndValue());
            tripEventInfoCopy.setAverageSpeed(tripEventInfo.getAverageSpeed());
            tripEventInfoCopy.setEndAddress(tripEventInfo.getEndAddress());
            tripEventInfoCopy.setMode(tripEventInfo.getMode());
            if (tripEventInfo.getConfidence() > 0)
                tripEventInfoCopy.setConfidence(tripEventInfo.getConfidence());
            else if (tripEventInfo.getMode() == 3) {
                tripEventInfoCopy.setConfidence(0.0f);
            } else
                tripEventInfoCopy.setConfidence(-1.0f);
        }
        return tripEventInfoCopy;
    }

    public static com.selrator.drivingenginekernel.beans.TripPoint toLocationInfo(GpsSensorData locInfo, KernelCallbacks logger) {
        com.selrator.drivingenginekernel.beans.TripPoint trip5LocationInfo = new com.selrator.drivingenginekernel.beans.TripPoint();
        // Uses the millisecond pattern, unlike the second-precision ISO_W3C used for trip start
        // and end times.
        trip5LocationInfo.setTime(TripUtil.formatTimeW3C(locInfo.getSensorTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", logger));
        trip5LocationInfo.setTimestamp(locInfo.getSensorTime());
        // Also stores the coordinates as a "lat,lng" text such as "40.1,-75.2", next to the
        // numeric fields.
        trip5LocationInfo.setLocation(locInfo.getLatitude() + "," + locInfo.getLongitude());
        trip5LocationInfo.setLatitude(locInfo.getLatitude());
        trip5LocationInfo.setLongitude(locInfo.getLongitude());
        trip5LocationInfo.setSpeed(locInfo.getSpeedMph());
        // Accuracy and bearing are boxed numbers, narrowed with floatValue.
        trip5LocationInfo.setAccuracy(locInfo.getAccuracy().floatValue());
        trip5LocationInfo.setAltitude(locInfo.getAltitude());
        trip5LocationInfo.setBearing(locInfo.getBearing().floatValue());
        return trip5LocationInfo;
    }

    /**
     * Null input gives an empty TripData. The trail and event lists are copied into new lists; a
     * null research string leaves the new object's default in place.
     */
    public static TripData copyTripInfo(TripData tripInfo) {
        TripData copy = new TripData();
        if (tripInfo != null) {
            copy.setTripId(tripInfo.getTripId());
            copy.setKernelVersion(tripInfo.getKernelVersion());
            copy.setStartLocation(tripInfo.getStartLocation());
            copy.setEndLocation(tripInfo.getEndLocation());
            copy.setStartTime(tripInfo.getStartTime());
            copy.setEndTime(tripInfo.getEndTime());
            copy.setTripStartDateTime(tripInfo.getTripStartDateTime());
            copy.setTripEndDateTime(tripInfo.getTripEndDateTime());
            copy.setTripStartEpoch(tripInfo.getTripStartEpoch());
            copy.setTripEndEpoch(tripInfo.getTripEndEpoch());
            copy.setDistanceCovered(tripInfo.getDistanceCovered());
            copy.setDuration(tripInfo.getDuration());
            copy.setAverageSpeed(tripInfo.getAverageSpeed());
            copy.setMaximumSpeed(tripInfo.getMaximumSpeed());
            copy.setIdleTime(tripInfo.getIdleTime());
            copy.setMileageWhileSpeeding(tripInfo.getMileageWhileSpeeding());
            copy.setTerminationId(tripInfo.getTerminationId());
            copy.setTerminationType(tripInfo.getTerminationType());
            copy.setLowSpeedDistance(tripInfo.getLowSpeedDistance());
            copy.setBrakingCount(tripInfo.getBrakingCount());
            copy.setSpeedingCount(tripInfo.getSpeedingCount());
            copy.setAccelerationCount(tripInfo.getAccelerationCount());
            if (tripInfo.getResearchData() != null) {
                copy.setResearchData(tripInfo.getResearchData());
            }
            if (tripInfo.getTripPoints() != null) {
                // The ArrayList copy constructor gives new lists that share their element objects
                // with the source.
                copy.setTripPoints(new ArrayList<>(tripInfo.getTripPoints()));
            }
            if (tripInfo.getEvents() != null) {
                copy.setEvents(new ArrayList<>(tripInfo.getEvents()));
            }
        }
        return copy;
    }

    private static Double toRadians(Double angle) {
        // Example: 180 becomes Math.PI.
        return angle * Math.PI / 180;
    }

    /**
     * Second-precision pattern with a zone offset, used for trip start and end times.
     */
    private static final String ISO_W3C = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Applies the pattern and the logger's time zone to a fresh formatter. Any exception is logged
     * and yields an empty string, because the builder stays empty.
     */
    public static String formatTimeW3C(long timeInMillis, String format, KernelCallbacks logger) {
        StringBuilder time = new StringBuilder();
        SimpleDateFormat sdf = newDateFormat();
        try {
            sdf.applyPattern(format);
            sdf.setTimeZone(logger.getTimeZone());
            time.append(sdf.format(new Date(timeInMillis)));
        } catch (Exception e) {
            logger.logTagged(true, "UTIL", "getTimeW3C", "Exception: " + e.getLocalizedMessage());
        }
        return time.toString();
    }

    public static String stripNonAlphanumeric(String input) {
        // Removes every character outside ASCII letters and digits, so "A-1 b_2" becomes "A1b2"
        // and accented letters are dropped too.
        return input.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * SimpleDateFormat is not thread-safe, so each static call gets its own instance instead of
     * sharing one.
     */
    private static SimpleDateFormat newDateFormat() {
        return new SimpleDateFormat();
    }
}
