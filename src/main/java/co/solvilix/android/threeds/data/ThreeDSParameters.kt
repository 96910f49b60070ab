package co.solvilix.android.threeds.data

import app.threeds.internal.JsonMapper
import org.json.JSONObject

/**
 * Parameters the SDK sends, turned into JSON by toJSONObject.
 */
interface ThreeDSParameters

/**
 * Serialization is handed entirely to the JsonMapper from Factory.
 */
fun ThreeDSParameters.toJSONObject(): JSONObject = JsonMapper.Factory.create().toJsonObject(this)
