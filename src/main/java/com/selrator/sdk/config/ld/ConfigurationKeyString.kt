/*
 * String entry stored natively in SharedPreferences; the default is an empty string unless another
 * is given.
 */
package com.selrator.sdk.config.ld

class ConfigurationKeyString(
    override val keyId: String,
    override val defaultValue: String = ""
) : ConfigurationKey<String>() {

    override fun fetchSharedPreference(): String {
        // The elvis operator covers getString's nullable return type, so callers always receive a
        // non-null String.
        return sharedPreferences.getString(
            keyId, defaultValue
        ) ?: defaultValue
    }

    override fun saveToSharedPreferences(updatedValue: String): String {
        sharedPreferences.edit().putString(keyId, updatedValue).apply()
        return updatedValue
    }
}
