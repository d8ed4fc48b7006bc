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
     * Convert {@link TripEvent2} to {@link CoreEngineEventInfo}.
     *
     * @param e The TripEvent to convert.
     * @return The converted {@link CoreEngineEventInfo}, or null if the input is null.
     */
    public static CoreEngineEventInfo toEventInfo(TripEvent2 e) {
        // Null in gives null out; otherwise a new bean is filled field by field.
        if (e == null) {
            return null;
        }

        CoreEngineEventInfo info = new CoreEngineEventInfo();

        info.setEventType(e.getEventType());
        info.setGpsStrength(e.getGpsStrength());
        info.setSensorType(e.getSensorType());
        info.setSampleSpeed(e.getSampleSpeed());
        info.setSensorStartReading(e.getSensorStartReading());
        info.setSensorEndReading(e.getSensorEndReading());
        info.setSampleSpeed(e.getSampleSpeed());
        info.setSpeedChange(e.getSpeedChange());
        info.setMilesDriven(e.getMilesDriven());
        info.setEventStartTime(e.getEventStartTime());
        info.setEventEndTime(e.getEventEndTime());
        info.setStartDateTime(e.getStartDateTime());
        info.setEndDateTime(e.getEndDateTime());
        info.setEventStartLocation(e.getEventStartLocation());
        info.setEventEndLocation(e.getEventEndLocation());
        info.setEventDuration(e.getEventDuration());
        info.setTripID(e.getTripId());
        info.setEventConfidence(e.getEventConfidence());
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
            TripSummary2 tripSummary = new TripSummary2();
            tripSummary.setTripId(t.getTripId());
            // Status is the same fixed value for every converted trip, not copied from t.
            tripSummary.setStatus(201);
            tripSummary.setTripMode(t.getTripMode());
            tripSummary.setSpeedingDistance(t.getSpeedingDistance());
            tripSummary.setStartTime(t.getStartTime());
            tripSummary.setEndTime(t.getEndTime());
            tripSummary.setTerminationType(t.getTerminationType());
            tripSummary.setStartLocation(t.getStartLocation());
            tripSummary.setAverageSpeed(t.getAverageSpeed());
            tripSummary.setDuration(t.getDuration());
            tripSummary.setMaximumSpeed(t.getMaximumSpeed());
            tripSummary.setTerminationId(t.getTerminationId());
            tripSummary.setIdleTime(t.getIdleTime());
            tripSummary.setEndLocation(t.getEndLocation());
            tripSummary.setDistanceCovered(t.getDistanceCovered());

            return tripSummary;
        }
        return null;
    }

    /** Convert {@link EventOutput} to {@link TimedEventInfo}. */
    public static TimedEventInfo toTripData(EventOutput eventOutput) {
        TimedEventInfo tripData = null;
        if (eventOutput != null) {
            tripData = new TimedEventInfo();
            tripData.setEventConfidence(eventOutput.getEventConfidence());
            tripData.setSensorStartReading(eventOutput.getSensorStartReading());
            tripData.setSensorEndReading(eventOutput.getSensorEndReading());
            tripData.setTripID(eventOutput.getTripId());
            tripData.setGpsStrength(eventOutput.getGpsStrength());
            tripData.setSensorType(eventOutput.getSensorType());
            tripData.setSampleSpeed(eventOutput.getSampleSpeed());
            tripData.setSpeedChange(eventOutput.getSpeedChange());
            tripData.setMilesDriven(eventOutput.getMilesDriven());
            tripData.setEventStartTime(eventOutput.getEventStartTime());
            tripData.setEventEndTime(eventOutput.getEventEndTime());
            tripData.setEventStartLocation(eventOutput.getEventStartLocation());
            tripData.setEventEndLocation(eventOutput.getEventEndLocation());
            tripData.setEventDuration(eventOutput.getEventDuration());
            tripData.setEventType(eventOutput.getEventType());
            tripData.setEventDetails(eventOutput.getEventDetails());
            /**Set the Start and End time in human readable format*/
            tripData.setFormattedStartTime(
                    DebugLog.formatTime(eventOutput.getEventStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            tripData.setFormattedEndTime(DebugLog.formatTime(eventOutput.getEventEndTime(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        }

        return tripData;
    }
    /**
     * put replaces any keys of these names already present in eventSummary. The device id goes
     * through the same encrypt call and mode as the user id in the header.
     */
    private static void addReferenceFields(Context context, JSONObject eventSummary) throws JSONException {
        eventSummary.put("referenceData", CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context), 5));
        eventSummary.put("demVersion", DebugLog.getDemVersion());
        eventSummary.put("mobileAppDevice", DebugLog.getDeviceModel());
        eventSummary.put("mobileOsVersion", DebugLog.normalize(DebugLog.getOsVersion()));
        eventSummary.put("mobileOs", "A");
        eventSummary.put("mobileAppVersion", DebugLog.normalize(DebugLog.getAppVersion(context)));
    }
}
