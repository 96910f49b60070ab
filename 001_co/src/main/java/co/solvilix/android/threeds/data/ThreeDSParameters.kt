package co.solvilix.android.threeds.data

/**
 * Parameters the SDK sends, turned into JSON by toJSONObject.
 */
interface ThreeDSParameters
