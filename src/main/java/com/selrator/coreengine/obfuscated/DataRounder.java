/*
 * Cuts the decimal precision of trip, event, location and sensor data by passing numbers through
 * DebugLog.truncate with a precision argument of 2 or 3, and location strings through
 * roundCoordinates, which uses 7. The public entry points are roundTrip for a TripUploadInfo with
 * its event, GPS-trail and preamble lists, roundTripDetails and roundTripSummary for a
 * TripEventData, roundJsonLocations for a JSON array of fixes, and roundCoordinates itself. Beans
 * with setters are changed in place. Sensor samples and summary GPS points are instead copied into
 * new objects, and those copies replace the original lists.
 */
package com.selrator.coreengine.obfuscated;

import android.util.Log;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.beans.CoreEngineLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a utility class, used to truncate excess precision of
 * floating point numbers in the Json Object, TripInfo, TripSummary Alerts, etc ...
 */
public class DataRounder {

    /**
     * Builds a new DefaultCollisionThresholds rather than changing the input: each axis is
     * truncated at precision 2 and cast back to float, and the sensor time and system timestamp
     * pass through unchanged, so only the three axis values differ from the source sample.
     */
    private static MotionSampleWithMagnitude roundLocation(MotionSampleWithMagnitude location) {
        return new DefaultCollisionThresholds(
                (float) DebugLog.truncate(location.getAxisX(), 2),
                (float) DebugLog.truncate(location.getAxisY(), 2),
                (float) DebugLog.truncate(location.getAxisZ(), 2),
                location.getSensorTime(),
                location.getSystemTimeStamp());
    }

    /**
     * Rounds the trip record in place: start and end locations go through roundCoordinates,
     * distance and speeding mileage keep precision 3, and average and maximum speed keep precision
     * 2.
     */
    private static void roundTripRecord(TripUploadInfo trip) {
        trip.setStartLocation(roundCoordinates(trip.getStartLocation()));
        trip.setEndLocation(roundCoordinates(trip.getEndLocation()));
        trip.setDistanceCovered(DebugLog.truncate(trip.getDistanceCovered(), 3));
        trip.setAverageSpeed(DebugLog.truncate(trip.getAverageSpeed(), 2));
        trip.setMaximumSpeed(DebugLog.truncate(trip.getMaximumSpeed(), 2));
        trip.setMileageWhileSpeeding(DebugLog.truncate(trip.getMileageWhileSpeeding(), 3));
    }

    /**
     * Copies a pressure reading into a new BarometerSample whose pressure is truncated at
     * precision 2; the sensor time and received time are carried over as they are.
     */
    private static PressureReading roundSpeedData(PressureReading pressureData) {
        BarometerSample parsedPressureData = new BarometerSample(
                pressureData.getSensorTime(),
                (float) DebugLog.truncate(pressureData.getPressure(), 2),
                pressureData.getReceivedTime());
        return parsedPressureData;
    }

    /**
     * Replaces the gyro, raw accelerometer and barometer lists with new lists of rounded copies,
     * so a caller still holding an old list sees the unrounded samples.
     */
    public static void roundTripDetails(TripEventData tripDetails) {
        // The gyro list is rebuilt only when it is present and non-empty; otherwise it is left as
        // it was, including null.
        if (null != tripDetails.getGyroData() && tripDetails.getGyroData().size() > 0) {
            List<ThreeAxisSensorData> gyroSamples = new ArrayList<>();
            for (ThreeAxisSensorData threeAxisSensorData : tripDetails.getGyroData()) {
                gyroSamples.add(roundGpsPoint(threeAxisSensorData));
            }
            tripDetails.setGyroData(gyroSamples);
        }
        // The accelerometer and barometer lists are rebuilt without that check, so an empty source
        // list is replaced by a new empty list.
        List<MotionSampleWithMagnitude> rawAccelSamples = new ArrayList<>();
        for (MotionSampleWithMagnitude location : tripDetails.getRawAccelData()) {
            rawAccelSamples.add(roundLocation(location));
        }
        tripDetails.setRawAccelData(rawAccelSamples);
        List<PressureReading> barometerData = new ArrayList<>();
        for (PressureReading pressureData : tripDetails.getBarometerData()) {
            barometerData.add(roundSpeedData(pressureData));
        }
        tripDetails.setBarometerData(barometerData);

    }

    /**
     * Copies a three-axis sample into a new GyroscopeReading with X, Y and Z truncated at
     * precision 2 and both timestamps unchanged.
     */
    private static ThreeAxisSensorData roundGpsPoint(ThreeAxisSensorData gpsPoints) {
        return new GyroscopeReading((float) DebugLog.truncate(gpsPoints.getAxisX(), 2),
                (float) DebugLog.truncate(gpsPoints.getAxisY(), 2),
                (float) DebugLog.truncate(gpsPoints.getAxisZ(), 2),
                gpsPoints.getSensorTime(),
                gpsPoints.getSystemTimeStamp());
    }

    /**
     * Takes a "lat,long" string and truncates each positive part at precision 7, while a part that
     * is zero or negative keeps its original text. For example, "12.123456789,-45.987654321" keeps
     * "-45.987654321" as it is and replaces the first part with DebugLog.truncate(12.123456789,
     * 7). Null, or a string with no comma, is returned unchanged.
     */
    public static String roundCoordinates(String coordinates) {
        if (null != coordinates && coordinates.contains(",")) {
            // Only the first two parts are used, so any third comma-separated part is dropped from
            // the result.
            String[] coordinateSplit = coordinates.split(",");
            try {
                double latitude = Double.parseDouble(coordinateSplit[0]);
                double longitude = Double.parseDouble(coordinateSplit[1]);
                // The parsed latitude and longitude only decide whether a part is truncated; the
                // value actually truncated is parsed again from the same text.
                coordinates =
                        (latitude > 0
                                ? DebugLog.truncate(Double.parseDouble(coordinateSplit[0]), 7)
                                : coordinateSplit[0]) +
                                "," +
                                (longitude > 0
                                        ? DebugLog.truncate(Double.parseDouble(coordinateSplit[1]), 7)
                                        : coordinateSplit[1]);
            } catch (Exception e) {
                // A part that is not a number, or a string such as "12.5," that splits into a
                // single part, throws before the assignment above; the exception is logged and the
                // input string is returned unchanged.
                Log.d("TU", e.getMessage());
            }
        }

        return coordinates;
    }

    /**
     * Rounds each fix object in place and returns the same array instance, or null when given
     * null. Altitude, bearing, speed and accuracy are truncated at precision 2, and gpsPosition
     * goes through roundCoordinates.
     */
    public static JSONArray roundJsonLocations(JSONArray locationFixes) {
        if (null != locationFixes) {
            for (int i = 0; i < locationFixes.length(); ++i) {
                try {
                    JSONObject locationNode = locationFixes.getJSONObject(i);
                    locationNode.put(
                            "gpsAltitude",
                            DebugLog.truncate(
                                    locationNode.getDouble("gpsAltitude"),
                                    2));
                    locationNode.put(
                            "gpsBearing",
                            DebugLog.truncate(
                                    locationNode.getDouble("gpsBearing"),
                                    2));
                    locationNode.put(
                            "gpsSpeed",
                            DebugLog.truncate(
                                    locationNode.getDouble("gpsSpeed"),
                                    2));
                    locationNode.put(
                            "gpsPosition",
                            roundCoordinates(locationNode.getString("gpsPosition")));
                    locationNode.put(
                            "gpsAccuracy",
                            DebugLog.truncate(
                                    locationNode.getDouble("gpsAccuracy"),
                                    2));
                } catch (JSONException jsonException) {
                    // A JSONException, from an element that is not an object or a key that is
                    // missing or not numeric, ends the loop at once. Fixes before it are already
                    // rounded and later ones are not. The failing fix may be half rounded, because
                    // its puts run one after another.
                    return locationFixes;
                }
            }
            return locationFixes;
        } else {
            return locationFixes;
        }
    }

    /**
     * Rounds an event in place: start and end locations go through roundCoordinates, miles driven
     * keeps precision 3, and speed change, sample speed and the start and end sensor readings keep
     * precision 2.
     */
    private static void roundEventInfo(CoreEngineEventInfo event) {
        event.setEventStartLocation(roundCoordinates(event.getEventStartLocation()));
        event.setEventEndLocation(roundCoordinates(event.getEventEndLocation()));
        event.setMilesDriven(DebugLog.truncate(event.getMilesDriven(), 3));
        event.setSpeedChange(DebugLog.truncate(event.getSpeedChange(), 2));
        event.setSampleSpeed((float) DebugLog.truncate(event.getSampleSpeed(), 2));
        event.setSensorStartReading(
                DebugLog.truncate(event.getSensorStartReading(), 2));
        event.setSensorEndReading(DebugLog.truncate(event.getSensorEndReading(), 2));
    }

    /**
     * Rounds a location bean in place: altitude, bearing, speed and accuracy keep precision 2,
     * with speed and accuracy cast back to float, and the location string goes through
     * roundCoordinates.
     */
    private static void roundLocationInfo(CoreEngineLocation location) {
        location.setAltitude(DebugLog.truncate(location.getAltitude(), 2));
        location.setBearing(DebugLog.truncate(location.getBearing(), 2));
        location.setSpeed((float) DebugLog.truncate(location.getSpeed(), 2));
        location.setAccuracy((float) DebugLog.truncate(location.getAccuracy(), 2));
        location.setLocation(roundCoordinates(location.getLocation()));
    }

    /**
     * Rounds a whole upload trip in place: the trip record first, then every event, every
     * GPS-trail location and every preamble location. A null trip is ignored, and each list is
     * skipped when it is null or empty.
     */
    public static void roundTrip(TripUploadInfo tripUploadInfo) {
        if (null == tripUploadInfo) {
            return;
        }
        roundTripRecord(tripUploadInfo);
        List<TimedEventInfo> eventInfoList = tripUploadInfo.getEventDetails();
        if (null != eventInfoList && eventInfoList.size() > 0) {
            for (TimedEventInfo eventInfo : eventInfoList) roundEventInfo(eventInfo);
        }
        List<CoreEngineLocation> gpsTrailList = tripUploadInfo.getGpsTrailArray();
        if (null != gpsTrailList && gpsTrailList.size() > 0) {
            for (CoreEngineLocation coreEngineLocation : gpsTrailList)
                roundLocationInfo(coreEngineLocation);
        }
        List<CoreEngineLocation> preambleList = tripUploadInfo.getTripPreambleArray();
        if (null != preambleList && preambleList.size() > 0) {
            for (CoreEngineLocation coreEngineLocation : preambleList)
                roundLocationInfo(coreEngineLocation);
        }
    }

    public static void roundTripSummary(TripEventData tripEventSummary) {
        // Distance driven keeps precision 3 and the two event speeds keep precision 2, each cast
        // back to float; the three location strings go through roundCoordinates.
        tripEventSummary.setDistanceDriven((float) DebugLog.truncate(tripEventSummary.getDistanceDriven(), 3));
        tripEventSummary.setTripStartLocation(roundCoordinates(tripEventSummary.getTripStartLocation()));
        tripEventSummary.setEventStartLocation(roundCoordinates(tripEventSummary.getEventStartLocation()));
        tripEventSummary.setEventEndLocation(roundCoordinates(tripEventSummary.getEventEndLocation()));
        tripEventSummary.setEventSampleSpeed((float) DebugLog.truncate(tripEventSummary.getEventSampleSpeed(), 2));
        tripEventSummary.setEventSpeedChange((float) DebugLog.truncate(tripEventSummary.getEventSpeedChange(), 2));

        List<GpsSensorData> gpsDataList = new ArrayList<>();
        for (GpsSensorData gpsData : tripEventSummary.getGpsData()) {
            // Speed, altitude and bearing are truncated at precision 2, but latitude, longitude
            // and accuracy are passed in unchanged, so the copy keeps full-precision coordinates
            // alongside the rounded gpsPosition text.
            GpsSensorData customGpsData = new LocationSample2(gpsData.getLatitude().doubleValue(),
                    gpsData.getLongitude().doubleValue(),
                    (float) DebugLog.truncate(gpsData.getSpeedMph(), 2),
                    gpsData.getAccuracy().floatValue(),
                    DebugLog.truncate(gpsData.getAltitude().doubleValue(), 2),
                    (float) DebugLog.truncate(gpsData.getBearing().floatValue(), 2),
                    gpsData.getSensorTime().longValue(),
                    gpsData.getTimeReceived().longValue());

            // Unlike roundCoordinates, both parts are truncated at precision 7 whatever their
            // sign.
            customGpsData.setGpsPosition(DebugLog.truncate(gpsData.getLatitude().doubleValue(), 7) + "," +
                    DebugLog.truncate(gpsData.getLongitude().doubleValue(), 7));

            // The GPS time comes from the source sample's sensor time, not from its received time.
            customGpsData.setGpsTime(DebugLog.formatTimeW3C(gpsData.getSensorTime().longValue(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));

            gpsDataList.add(customGpsData);
        }
        tripEventSummary.setGpsData(gpsDataList);
    }


}
