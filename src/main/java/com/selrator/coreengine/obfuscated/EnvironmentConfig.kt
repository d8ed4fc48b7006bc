/*
 * Process-wide mutable environment setting, PROD by default; isNonProduction is true for any other
 * value.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.constants.CoreEngineEnvironment

class EnvironmentConfig {
    companion object {
        @JvmStatic
        var currentEnvironment: CoreEngineEnvironment = CoreEngineEnvironment.PROD

        @JvmStatic
        fun isNonProduction(): Boolean {
            return CoreEngineEnvironment.PROD != currentEnvironment
        }
    }
}
