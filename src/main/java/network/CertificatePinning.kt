/*
 * Builds an OkHttp certificate pinner from the active app config and attaches it to client
 * builders, keeping it in companion state. The first applyPinning call reads pin groups through
 * loadPinConfigs and later calls reuse the built pinner, while an empty config turns pinning off
 * for the rest of the process.
 */
package network

import app.data.ConfigManager
import app.data.JsonData
import com.quaridor.ccmd.data.tools.AppDataLoader
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

abstract class CertificatePinning {

    companion object {
        /**
         * Once false, applyPinning returns builders untouched and never rereads the config.
         */
        private var pinningEnabled: Boolean = true
        private var pinningEnforced: Boolean = false
        private lateinit var certificatePinner: CertificatePinner

        fun applyPinning(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
            //First lets check to see if pin enforcement is disabled.
            //If it is the we don't need to do anything.
            if (!pinningEnabled) {
                return clientBuilder
            }

            if (pinningEnforced) {
                clientBuilder.certificatePinner(certificatePinner)
            } else {
                val pinConfigs = loadPinConfigs()

                //There are no pin configs which means there is nothing to enforce.
                if(pinConfigs.isEmpty()){
                    pinningEnabled = false
                    return clientBuilder
                }

                val builder = CertificatePinner.Builder()
                for (pins in pinConfigs) {
                    // This value comes from a key such as CertificatePinning_Api_EnforcePinning,
                    // which loadPinConfigs stores under its last segment.
                    val enforcePinning = pins.getBoolean("EnforcePinning")
                    if (enforcePinning) {
                        val domain = pins.getStringOrEmpty("Domain")
                        for (key in pins.keys()) {
                            // Matching ignores case, and each such key in a group adds one more
                            // pin for the same domain.
                            if (key!!.endsWith("PublicKeyHash", true)) {
                                val keyHash = pins.getStringOrEmpty(key)
                                // The stored hash goes through resolveClosedValue before the
                                // sha256/ prefix OkHttp expects is added.
                                val pinValue = AppDataLoader.helper.resolveClosedValue(keyHash!!)
                                builder.add(domain!!, "sha256/$pinValue")
                            }
                        }
                    }
                }
                certificatePinner = builder.build()
                clientBuilder.certificatePinner(certificatePinner)
                //Now lets set certificate pinning as enforced
                pinningEnforced = true
            }

            return clientBuilder
        }

        /**
         * Loads the application certificates configurations (configs that begin with CertificatePinning_..._Domain)
         */
        @Suppress("SameParameterValue")
        private fun loadPinConfigs(loadeTwice: Boolean = true): ArrayList<JsonData> {
            val configManager = ConfigManager.Companion

            val data = configManager.activeConfig
            val certificatePins = ArrayList<JsonData>()

            if (data.toString().contains("CertificatePinning")) {
                val certificatePinning = data.getKeysMatching("^CertificatePinning_.*_Domain$")
                for (certificatePin in certificatePinning!!) {
                    // For CertificatePinning_Api_Domain this gives CertificatePinning_Api, so
                    // every key starting CertificatePinning_Api_ joins one group.
                    val certificate = certificatePin!!.substringBeforeLast("_")
                    val keys = data.getKeysMatching("^$certificate" + "_.*")
                    val certificatePinsData = JsonData()
                    for (key in keys!!) {
                        // Keys are stored under the text after their last underscore, so
                        // CertificatePinning_Api_PublicKeyHash becomes PublicKeyHash, the name
                        // applyPinning looks for.
                        certificatePinsData.putString(key!!.substringAfterLast("_"), data.getStringOrEmpty(key))
                    }
                    certificatePins.add(certificatePinsData)
                }
            } else if (loadeTwice) {
                // The certificate config failed to load so lets reload it and try again
                configManager.loadConfigFromJson(null)
                // The retry passes false, so if the reloaded config still lacks pin keys an empty
                // list comes back and applyPinning disables pinning.
                return loadPinConfigs(loadeTwice = false)
            }

            return certificatePins
        }
    }
}
