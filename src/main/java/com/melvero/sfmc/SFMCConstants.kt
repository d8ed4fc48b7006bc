/*
 * Holds the log tag and the JSON key names that the inbox code uses when it turns messages into a
 * JSON string for listeners.
 */
package com.melvero.sfmc

object SFMCConstants {

    const val SFMC_TAG = "SFMC"

    const val MESSAGES = "messages"
    const val MESSAGE = "message"
    const val TITLE = "title"
    const val SUBJECT = "subject"
    const val MESSAGE_STATUS = "messageStatus"
    const val SENT_TIMESTAMP = "sentTimestamp"
    const val UNREAD_MESSAGES_COUNT = "unReadMessagesCount"
    const val RICH_MESSAGE_URL = "richMessageURL"
    const val MESSAGE_ID = "messageID"

}
