/*
 * Boolean entry read and written natively through SharedPreferences; a missing key yields the
 * default, which is true unless another is given.
 */
package com.selrator.sdk.config.ld

class ConfigurationKeyBoolean constructor(
    override val keyId: String,
    override val defaultValue: Boolean = true
) : ConfigurationKey<Boolean>() {
    override fun fetchSharedPreference(): Boolean {
        return sharedPreferences.getBoolean(keyId, defaultValue)
    }

    override fun saveToSharedPreferences(updatedValue: Boolean): Boolean {
        // apply writes in the background, so the returned value does not confirm that the write
        // has reached disk.
        sharedPreferences.edit().putBoolean(keyId, updatedValue).apply()
        return updatedValue
    }
}
