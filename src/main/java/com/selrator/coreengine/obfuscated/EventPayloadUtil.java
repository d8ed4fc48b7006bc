package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.util.Pair;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds outgoing event packets and copies internal trip data into bean types.
 */
public class EventPayloadUtil {

    /**
     * Returns the packet {"packetMetaData": header, "eventSummary": summary} paired with the event
     * type, which savePayload may replace. eventSummary is modified in place by addReferenceFields
     * before it is serialized.
     */
    public static Pair<JSONObject, Integer> buildEventPacket(Context context, CollisionPayloadWriter payloadWriter, int eventType, JSONObject eventSummary, String fileName, float sampleSpeed, long timestamp)
            throws JSONException {

        EventHeader header;
        String headerString;
        String mbAppDmPacketType = "MB-CD-MSG0001";

        //Adding Referene fields
        addReferenceFields(context, eventSummary);


        // Without a context, customer and user ids are empty strings. The timestamp and packet
        // type are still filled in.
        if (context != null) {
            header = new EventHeader(DataStore.getCustomerId(context),
                    CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context), 5), String.valueOf(System.currentTimeMillis()), mbAppDmPacketType);
        } else {
            header = new EventHeader("", "", String.valueOf(System.currentTimeMillis()), mbAppDmPacketType);
        }
        headerString = new Gson().toJson(header);

        // The packet is built as text so the same string goes to the data recorder and to
        // savePayload. It is then parsed into a JSONObject for the return value, which throws
        // JSONException if headerString is not a JSON object.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("{");
        stringBuffer.append("\"packetMetaData\":");
        stringBuffer.append(headerString);
        stringBuffer.append(",");
        stringBuffer.append("\"eventSummary\":");
        stringBuffer.append(eventSummary.toString());
        stringBuffer.append("}");
        JSONObject packetString = new JSONObject(stringBuffer.toString());

        // Raw packet recording happens only when the remote flag is on and the environment is
        // non-production.
        if (RemoteConfig.isDataRecorderEnabled() && EnvironmentConfig.isNonProduction() && payloadWriter!=null){
            payloadWriter.writeCollisionData(stringBuffer.toString(),fileName,timestamp);
        }

        //if data exchange is enabled the payload is not saved
        if(payloadWriter!=null && !RemoteConfigStore.INSTANCE.getConfigurations().getDataExchange()) {
            // Callers must use the eventType from the returned Pair, not the one they passed in.
            eventType = CollisionPayloadWriter.savePayload(context, payloadWriter , eventType, stringBuffer.toString(), fileName, sampleSpeed);
        }
        return new Pair<JSONObject,Integer>(packetString,eventType);
    }

    /**
     * Convert {@link RawTripEvent} to {@link CoreEngineEventInfo}.
     *
     * @param e The TripEvent to convert.
     * @return The converted {@link CoreEngineEventInfo}, or null if the input is null.
     */
    public static CoreEngineEventInfo toEventInfo(RawTripEvent e) {
        // Null in gives null out; otherwise a new bean is filled field by field.
        if (e == null) {
            return null;
        }

        CoreEngineEventInfo info = new CoreEngineEventInfo();

        info.setEventType(e.getType());
        info.setGpsStrength(e.getGpsSignalStrength());
        info.setSensorType(e.getSensorDetectionMethod());
        info.setSampleSpeed(e.getSampleSpeed());
        info.setSensorStartReading(e.getSensorStartReading());
        info.setSensorEndReading(e.getSensorEndReading());
        info.setSampleSpeed(e.getSampleSpeed());
        info.setSpeedChange(e.getSpeedChange());
        info.setMilesDriven(e.getMilesDriven());
        info.setEventStartTime(e.getStartTimestamp());
        info.setEventEndTime(e.getEndTimestamp());
        info.setStartDateTime(e.getStartTime());
        info.setEndDateTime(e.getEndTime());
        info.setEventStartLocation(e.getStartLocation());
        info.setEventEndLocation(e.getEndLocation());
        info.setEventDuration(e.getDuration());
        info.setTripID(e.getEventId());
        info.setEventConfidence(e.getConfidence());
        return info;
    }

    /**
     * Convert {@link TripStatistics} to {@link TripSummary2}.
     *
     * @param t The statistics to convert.
     * @return The converted TripSummary2, or null if the input is null.
     */
    public static TripSummary2 toDriveRecord(TripStatistics t) {

        if (t != null) {
            // Both beans hold an event under their shrunk field names: the collision detector
            // fills TripStatistics (name = trip id, eventCount = GPS strength, createdAt/duration =
            // start/end time, tag / reason / source = sample speed / sensor start / sensor end,
            // maxSpeed = speed change, totalDistance = miles driven, averageSpeed = duration; state,
            // read as the sensor type, is not set there), and DebugLog.toTripEventInfo reads
            // TripSummary2 (pointCount = event type, maxSpeed = GPS strength, sampleCount = sensor
            // type, endPoint /
            // startAddress / endAddress = sample speed / sensor start / sensor end, averageSpeed =
            // speed change, topSpeed = miles driven, distance = duration, speedLimit = confidence).
            TripSummary2 tripSummary = new TripSummary2();
            tripSummary.setTripId(t.getName());
            // Status is the same fixed value for every converted trip, not copied from t.
            tripSummary.setPointCount(201);
            tripSummary.setMaxSpeed(t.getEventCount());
            tripSummary.setSampleCount(t.getState());
            tripSummary.setStartTime(t.getCreatedAt());
            tripSummary.setEndTime(t.getDuration());
            tripSummary.setEndPoint(t.getTag());
            tripSummary.setSummaryText(t.getStartAddress());
            tripSummary.setAverageSpeed(t.getMaxSpeed());
            tripSummary.setDistance(t.getAverageSpeed());
            tripSummary.setTopSpeed(t.getTotalDistance());
            tripSummary.setStartAddress(t.getReason());
            tripSummary.setEndAddress(t.getSource());
            tripSummary.setPolyline(t.getEndAddress());
            tripSummary.setSpeedLimit(t.getConfidence());

            return tripSummary;
        }
        return null;
    }

    /** Convert {@link EventOutput} to {@link TimedEventInfo}. */
    public static TimedEventInfo toTripData(EventOutput eventOutput) {
        TimedEventInfo tripData = null;
        if (eventOutput != null) {
            tripData = new TimedEventInfo();
            tripData.setEventConfidence(eventOutput.getConfidence());
            tripData.setSensorStartReading(eventOutput.getSensorStartReading());
            tripData.setSensorEndReading(eventOutput.getSensorEndReading());
            tripData.setTripID(eventOutput.getEventId());
            tripData.setGpsStrength(eventOutput.getGpsSignalStrength());
            tripData.setSensorType(eventOutput.getSensorDetectionMethod());
            tripData.setSampleSpeed(eventOutput.getSampleSpeed());
            tripData.setSpeedChange(eventOutput.getSpeedChange());
            tripData.setMilesDriven(eventOutput.getMilesDriven());
            tripData.setEventStartTime(eventOutput.getStartTimestamp());
            tripData.setEventEndTime(eventOutput.getEndTimestamp());
            tripData.setEventStartLocation(eventOutput.getStartLocation());
            tripData.setEventEndLocation(eventOutput.getEndLocation());
            tripData.setEventDuration(eventOutput.getDuration());
            tripData.setEventType(eventOutput.getType());
            tripData.setEventOutput(eventOutput.getEventOutput());
            /**Set the Start and End time in human readable format*/
            // The timestamps are already written in these formats (start with milliseconds).
            tripData.setEventStartTime(eventOutput.getStartTimestamp());
            tripData.setEventEndTime(eventOutput.getEndTimestamp());
        }

        return tripData;
    }
    /**
     * put replaces any keys of these names already present in eventSummary. The device id goes
     * through the same encrypt call and mode as the user id in the header.
     */
    private static void addReferenceFields(Context context, JSONObject eventSummary) throws JSONException {
        eventSummary.put("referenceData", CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context), 5));
        eventSummary.put("demVersion", DebugLog.getEngineVersion());
        eventSummary.put("mobileAppDevice", DebugLog.getDeviceModel());
        eventSummary.put("mobileOsVersion", DebugLog.stripUnderscores(DebugLog.getAndroidVersion()));
        eventSummary.put("mobileOs", "A");
        eventSummary.put("mobileAppVersion", DebugLog.stripUnderscores(DebugLog.getApplicationVersion(context)));
    }
}
