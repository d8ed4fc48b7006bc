/*
 * Double entry persisted as its decimal string, since SharedPreferences has no double type; the
 * default is 0.0 unless another is given.
 */
package com.selrator.sdk.config.ld

class ConfigurationKeyDouble(
    override val keyId: String,
    override val defaultValue: Double = 0.0
) : ConfigurationKey<Double>() {
    override fun fetchSharedPreference(): Double {
        // A stored string that fails to parse, such as "abc", becomes null and falls back to
        // defaultValue, while "2.5" returns 2.5.
        val savedValue = sharedPreferences.getString(
            keyId, defaultValue.toString()
        )?.toDoubleOrNull()
        return if (savedValue != null) savedValue else defaultValue
    }

    override fun saveToSharedPreferences(updatedValue: Double): Double {
        sharedPreferences.edit().putString(keyId, updatedValue.toString()).apply()
        return updatedValue
    }
}
