/*
 * Builds the device-information JSON string from a data version, the collected device values, the
 * values that could not be collected and the security warnings. Each collector runs lazily, once
 * per instance, so repeated calls reuse the same lists. Sections with nothing in them are left out
 * of the output.
 */
package co.solvilix.android.threeds.core

import android.content.Context
import device.DefaultDeviceInfoCollector
import device.DeviceInfoCollector
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.hasData
import security.DefaultWarningDataController
import security.SecurityWarning
import security.WarningDataController
import org.json.JSONArray
import org.json.JSONObject

internal class DeviceInfoAggregator(
    private val dataCollectionController: DeviceInfoCollector,
    private val warningDataController: WarningDataController,
    private val dataVersion: String = "1.4"
) {
    /**
     * This constructor uses the default collectors and passes them the persistent app id from
     * SdkAppIdManager.
     */
    constructor(context: Context) : this(
        dataCollectionController = DefaultDeviceInfoCollector(
            context = context,
            sdkAppId = SdkAppIdManager(context).getSdkAppId()
        ),
        warningDataController = DefaultWarningDataController()
    )

    private val deviceDataList: List<DeviceData> by lazy { dataCollectionController.collect() }
    private val securityWarningList: List<SecurityWarning> by lazy {
        warningDataController.collectWarnings()
    }

    /**
     * Items are split by hasData, so each item lands in exactly one of DD or DPNA. If two items
     * share an identifier, the later one overwrites the earlier.
     */
    private fun getDeviceDataJson(): JSONObject? {
        val deviceDataList = deviceDataList
            .filter { it.hasData }

        return if (deviceDataList.isNotEmpty()) {
            deviceDataList.fold(JSONObject()) { json, data ->
                json.put(data.identifier, data.result.resultString)
            }
        } else null
    }

    private fun getDPNAJson(): JSONObject? {
        val deviceNoDataList = deviceDataList
            .filter { !it.hasData }

        return if (deviceNoDataList.isNotEmpty()) {
            deviceNoDataList.fold(JSONObject()) { json, data ->
                json.put(data.identifier, data.result.resultString)
            }
        } else null
    }

    private fun getSecurityWarnings(): JSONArray? {
        return if (securityWarningList.isNotEmpty()) {
            JSONArray(securityWarningList.map { it.toJsonValue() })
        } else null
    }

    /**
     * For example, if every item has data and there are no warnings, the result has only the DV
     * and DD keys.
     */
    fun collectDeviceInformation(): String {
        val secInfo = JSONObject()
        secInfo.put("DV", dataVersion)
        getDeviceDataJson()?.let {
            secInfo.put("DD", it)
        }
        getDPNAJson()?.let {
            secInfo.put("DPNA", it)
        }
        getSecurityWarnings()?.let {
            secInfo.put("SW", it)
        }

        return secInfo.toString()
    }
}
