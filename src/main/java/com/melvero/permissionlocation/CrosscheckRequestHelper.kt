/*
 * Builds a geolocation request body from the connected Wi-Fi access point and the visible cell
 * towers, places it in loadData["postParams"] and starts the "GPSLOCATIONCROSSCHECK" load, whose
 * reply CrosscheckRequestDataLoadHelper processes. Nothing is built or sent unless the location
 * provider is enabled. Any exception is printed and swallowed, and the action always ends with
 * status "success". Within the cell loop, radioType carries over between cells, while the
 * registered* and home* values record only the last registered cell that passed the filter.
 */
package com.melvero.permissionlocation

import android.app.Activity
import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.melvero.common.CommonInit
import com.melvero.common.util.Log
import com.melvero.permissionlocation.permission.LocationPermissionManager

object CrosscheckRequestHelper {
    val TAG = CrosscheckRequestHelper::class.java.simpleName

    /**
     * Treats every state except "absent" and "PUK required" as a usable SIM, including unknown and
     * PIN-required.
     */
    private fun getSIMState(simState: Int): Boolean {
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_PUK_REQUIRED
    }

    /**
     * The body's radioType falls back to "gsm" when the last cell read gave a type outside this
     * list, or when no cell was read.
     */
    val radioTypeList = listOf("gsm", "lte", "wcdma", "cdma")

    /**
     * Returns resultData with "status" set to "success", and reports the same through
     * setActionStatus, whether or not a request was sent.
     */
    fun triggerGPSCrosscheck(
        activity: Activity,
        setActionStatus: (String) -> Unit,
        actionData: Map<String, Any?>,
        loadData: MutableMap<String, Any?>,
        resultData: MutableMap<String, Any?>
    ): MutableMap<String, Any?> {

        try {
            if (LocationPermissionManager.isLocationProviderEnabled(activity)) {
                val wifiManager = activity.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiAccessPoints: MutableList<Map<String, Any>> = ArrayList()
                var wifiInfo = wifiManager.connectionInfo

                var macAddress = ""

                // The check reduces to "Wi-Fi enabled and BSSID non-empty"; the access point is
                // then recorded only once the supplicant has reached COMPLETED.
                if (wifiManager.isWifiEnabled && (!wifiManager.isWifiEnabled || !TextUtils.isEmpty(
                        wifiInfo.bssid
                    ))
                ) {
                    if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                        // get current wifi access point if wi-fi is enabled and
                        // BSSID is available
                        macAddress = wifiInfo.bssid
                        val accessPointMap: MutableMap<String, Any> = LinkedHashMap()
                        accessPointMap["macAddress"] = macAddress
                        wifiAccessPoints.add(accessPointMap)
                    }
                } else {
                    // put current Wifi Access Point to WifiAccessPoints List for
                    // the Zero-WiFi scenario
                    val accessPointMap: MutableMap<String, Any> = LinkedHashMap()
                    accessPointMap["macAddress"] = macAddress
                    wifiAccessPoints.add(accessPointMap)
                }

                val telephonyManager = activity.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager
                val cellInfoList = telephonyManager.allCellInfo
                val cellTowers: MutableList<Map<String, Any>> = java.util.ArrayList()

                // Only slots 0 and 1 are checked; cells are read if either slot holds a usable
                // SIM.
                val isSim1 = getSIMState(telephonyManager.getSimState(0))
                val isSim2 = getSIMState(telephonyManager.getSimState(1))

                var isCellularReturned = isSim1 || isSim2

                // Reads the flag as 0 or 1, or -1 when unset; only the value 1 skips the cell
                // scan.
                val isAirplaneModeOn =
                    Settings.System.getInt(activity.contentResolver, Settings.Global.AIRPLANE_MODE_ON, -1)
                        .toInt()

                var registeredOperator: String? = null
                var homeMcc: CharSequence = ""
                var homeMnc: CharSequence = ""
                var radioType: CharSequence = ""
                var registeredRadioType: CharSequence = ""

                if (isCellularReturned && 1 != isAirplaneModeOn) {
                    for (info in cellInfoList) {
                        // cid starts at -1 so that cell types with no usable identity fail the
                        // filter below.
                        var cid = -1
                        var lac = -1

                        var mcc: CharSequence = ""
                        var mnc: CharSequence = ""

                        // GSM and WCDMA supply cid and lac, and LTE supplies ci with tac as the
                        // area code. A missing MCC or MNC string becomes "-1".
                        if (info is CellInfoGsm) {
                            cid = info.getCellIdentity().cid

                            mcc = if (info.getCellIdentity().mccString != null) {
                                info.getCellIdentity().mccString.toString()
                            } else {
                                "-1"
                            }

                            mnc = if (info.getCellIdentity().mncString != null) {
                                info.getCellIdentity().mncString.toString()
                            } else {
                                "-1"
                            }

                            lac = info.getCellIdentity().lac
                            radioType = "gsm"
                        } else if (info is CellInfoLte) {
                            radioType = "lte"
                            cid = info.getCellIdentity().ci

                            mcc = if (info.getCellIdentity().mccString != null) {
                                info.getCellIdentity().mccString.toString()
                            } else {
                                "-1"
                            }

                            mnc = if (info.getCellIdentity().mncString != null) {
                                info.getCellIdentity().mncString.toString()
                            } else {
                                "-1"
                            }
                            lac = info.getCellIdentity().tac
                        } else if (info is CellInfoWcdma) {
                            radioType = "wcdma"
                            cid = info.getCellIdentity().cid

                            mcc = if (info.getCellIdentity().mccString != null) {
                                info.getCellIdentity().mccString.toString()
                            } else {
                                "-1"
                            }

                            mnc = if (info.getCellIdentity().mncString != null) {
                                info.getCellIdentity().mncString.toString()
                            } else {
                                "-1"
                            }

                            lac = info.getCellIdentity().lac
                        } else if (info is CellInfoCdma) {
                            radioType = "cdma"
                            cid = info.cellIdentity.systemId
                            lac = info.cellIdentity.networkId
                        } else {
                            // Any other cell type is labelled "gsm" with cid -1 and is therefore
                            // filtered out.
                            radioType = "gsm"
                        }

                        if (radioType.isEmpty()) {
                            if (info is CellInfoNr) {
                                radioType = "lte"
                            } else if (info is CellInfoTdscdma) {
                                cid = info.cellIdentity.cid
                                info.cellIdentity.mccString
                                info.cellIdentity.mncString
                            }
                        }

                        // Only cells with a non-negative id and real country and network codes are
                        // sent; e.g. an LTE cell with ci 12345, mcc "310" and mnc "260" passes,
                        // while one with a null MCC ("-1") is dropped.
                        if (cid > -1 && mcc.isNotEmpty() && mcc != "-1" && mnc.isNotEmpty() && mnc != "-1") {
                            val currentCell = LinkedHashMap<String, Any>()
                            currentCell["cellId"] = cid
                            currentCell["locationAreaCode"] = lac
                            currentCell["mobileCountryCode"] = mcc
                            currentCell["mobileNetworkCode"] = mnc
                            cellTowers.add(currentCell)

                            // Home network values come from the registered cell
                            if (info.isRegistered) {
                                // When several registered cells pass the filter, the last one
                                // overwrites the operator, radio type and home codes.
                                registeredOperator = info.cellIdentity.operatorAlphaShort.toString()
                                registeredRadioType = radioType
                                homeMcc = mcc
                                homeMnc = mnc
                            }
                        }
                    }
                }

                // This map becomes the POST body.
                val registeredCellInfo: MutableMap<String, Any?> = HashMap<String, Any?>().toMutableMap()
                if (homeMcc.isNotEmpty()) {
                    registeredCellInfo["homeMobileCountryCode"] = homeMcc
                }
                if (homeMnc.isNotEmpty()) {
                    registeredCellInfo["homeMobileNetworkCode"] = homeMnc
                }


                // The check looks at the last cell read, but the value written is the registered
                // cell's type, which stays empty when no registered cell passed the filter.
                if (radioType.isNotEmpty() && radioTypeList.contains(radioType.toString())) {
                    Log.d("Debug", "Radio Type: $radioType")
                    registeredCellInfo["radioType"] = registeredRadioType
                } else {
                    registeredCellInfo["radioType"] = "gsm"
                }


                if (registeredOperator != null) {
                    registeredCellInfo["carrier"] = registeredOperator
                }

                // considerIp is always sent as true.
                registeredCellInfo["considerIp"] = true

                // Tower and Wi-Fi lists are included only when they have content; Wi-Fi depends on
                // a BSSID having been captured.
                if(!cellTowers.isEmpty()) {
                    registeredCellInfo["cellTowers"] = cellTowers
                }

                if(!TextUtils.isEmpty(macAddress)) {
                    registeredCellInfo["wifiAccessPoints"] = wifiAccessPoints
                }

                // The caller's loadData is changed in place, so it keeps "postParams" after this
                // call.
                loadData.put("postParams", registeredCellInfo)

                CommonInit.util.loadData("GPSLOCATIONCROSSCHECK", loadData, CrosscheckRequestDataLoadHelper())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached after both normal completion and a caught exception, so the caller cannot tell
        // whether a request was made.
        setActionStatus("success")

        resultData.put("status", "success")
        return resultData
    }

    open class NullPointerException : RuntimeException()
}
