/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.registration

import com.salesforce.marketingcloud.MarketingCloudSdk
import org.json.JSONObject
import java.util.UUID

/**
 * The device's registration: a device id made once, the contact key, the attributes and the push
 * token. With delayRegistrationUntilContactKeyIsSet the device counts as registered only once a
 * contact key has been committed.
 */
class RegistrationManager internal constructor(private val sdk: MarketingCloudSdk) {

    val deviceId: String
        get() = sdk.preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { sdk.preferences.edit().putString(KEY_DEVICE_ID, it).apply() }

    val contactKey: String?
        get() = sdk.preferences.getString(KEY_CONTACT_KEY, null)

    val attributes: Map<String, String>
        get() {
            val json = JSONObject(sdk.preferences.getString(KEY_ATTRIBUTES, "{}") ?: "{}")
            return json.keys().asSequence().associateWith { json.getString(it) }
        }

    val isRegistered: Boolean
        get() = !sdk.config.delayRegistrationUntilContactKeyIsSet || contactKey != null

    fun edit(): Editor = Editor()

    inner class Editor internal constructor() {
        private var newContactKey: String? = null
        private val newAttributes = LinkedHashMap<String, String>()

        fun setContactKey(contactKey: String): Editor = apply { newContactKey = contactKey }

        fun setAttribute(key: String, value: String): Editor = apply { newAttributes[key] = value }

        /**
         * Stores the changes; false, with nothing stored, when the contact key or an attribute
         * key is blank.
         */
        fun commit(): Boolean {
            if (newContactKey?.isBlank() == true || newAttributes.keys.any { it.isBlank() }) {
                sdk.log(android.util.Log.ERROR, "Registration refused: blank contact key or attribute key")
                return false
            }
            val merged = JSONObject(attributes)
            newAttributes.forEach { (key, value) -> merged.put(key, value) }
            val editor = sdk.preferences.edit().putString(KEY_ATTRIBUTES, merged.toString())
            newContactKey?.let { editor.putString(KEY_CONTACT_KEY, it) }
            // Changes only reach local preferences, unlike the SDK, which also sends the
            // registration to Marketing Cloud.
            editor.apply()
            return true
        }
    }

    internal fun state(): JSONObject {
        val current = JSONObject()
            .put("deviceId", deviceId)
            .put("appId", sdk.config.applicationId)
            .put("contactKey", contactKey ?: JSONObject.NULL)
            .put("attributes", JSONObject(attributes))
            .put("systemToken", sdk.pushMessageManager.pushToken ?: JSONObject.NULL)
            .put("pushEnabled", sdk.pushMessageManager.isPushEnabled)
            .put("registered", isRegistered)
        return JSONObject().put("current_registration", current)
    }

    private companion object {
        const val KEY_DEVICE_ID = "deviceId"
        const val KEY_CONTACT_KEY = "contactKey"
        const val KEY_ATTRIBUTES = "attributes"
    }
}
