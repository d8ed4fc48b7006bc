/*
 * Int entry stored with SharedPreferences' native integer methods; an absent key returns
 * defaultValue, which is zero unless another is given.
 */
package com.selrator.sdk.config.ld

class ConfigurationKeyInt(
    override val keyId: String,
    override val defaultValue: Int = 0
) : ConfigurationKey<Int>() {
    override fun fetchSharedPreference(): Int {
        // If a non-int value is already stored under keyId, getInt throws, and
        // ConfigurationKey.fetch turns that into the default.
        return sharedPreferences.getInt(keyId, defaultValue)
    }

    override fun saveToSharedPreferences(updatedValue: Int): Int {
        sharedPreferences.edit().putInt(keyId, updatedValue).apply()
        return updatedValue
    }
}
