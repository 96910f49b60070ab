package co.solvilix.android.threeds.parameters

/**
 * Configuration values kept by group and name.
 */
interface ConfigParameters {
    fun addParam(groupName: String?, paramName: String, paramValue: String)
    fun getParamValue(groupName: String?, paramName: String): String?
    fun removeParam(groupName: String?, paramName: String): String?
}
