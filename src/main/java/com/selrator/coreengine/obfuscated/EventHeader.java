/*
 * Header of an event message, serialized with Gson under the keys orgId, userId, message_timestamp
 * and message_type_id; all four values are strings.
 */
package com.selrator.coreengine.obfuscated;

/*
Example
        {
            "orgId": "",
                "userId": "",
                "message_timestamp": "",
                "message_type_id": ""
        }
*/

public class EventHeader {

    @com.google.gson.annotations.SerializedName("orgId")
    private String orgId;

    @com.google.gson.annotations.SerializedName("userId")
    private String userId;

    @com.google.gson.annotations.SerializedName("message_timestamp")
    private String messageTimestamp;

    @com.google.gson.annotations.SerializedName("message_type_id")
    private String messageTypeId;

    public EventHeader(String orgId, String userId, String messageTimestamp, String messageTypeId) {
        this.orgId =  orgId;
        this.userId =  userId;
        this.messageTimestamp =  messageTimestamp;
        this.messageTypeId =  messageTypeId;
    }

    /**
     * Only the type id can change after construction.
     */
    public void setMessageTypeId(String messageTypeId) {
        this.messageTypeId =  messageTypeId;
    }

    @Override
    public String toString() {
        // Joins the four fields with no separator, so o, u, t and m give outm; a null field
        // appears as the text null.
        return orgId+ userId + messageTimestamp+ messageTypeId;
    }
}
