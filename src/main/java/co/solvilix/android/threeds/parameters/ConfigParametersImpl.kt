/*
 * Holds configuration values in a list keyed by group and parameter name. Lookups and removal
 * build a probe Param with an empty value and match it on those two keys only.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException
import co.solvilix.android.threeds.errors.InvalidInputTypes

class ConfigParametersImpl : ConfigParameters {

    companion object {
        private const val DEFAULT_GROUP = "default-group"
    }

    private val params = arrayListOf<Param>()

    private fun paramExists(list: ArrayList<Param>, param: Param) = list.any { isSame(it, param) }

    private fun getParam(list: List<Param>, group: String?, name: String): Param? {
        return list.firstOrNull { isSame(it, Param(group, name, "")) }
    }

    private fun removeParam(list: ArrayList<Param>, group: String?, name: String): Param? {
        // Because addParam refuses duplicates, at most one entry can match here.
        val param = list.firstOrNull { isSame(it, Param(group, name, "")) } ?: return null
        list.remove(param)
        return param
    }

    private fun isSame(first: Param, second: Param) = first.name == second.name && first.group == second.group

    override fun addParam(groupName: String?, paramName: String, paramValue: String) {
        val param = Param(group = groupName, name = paramName, value = paramValue)
        // Each add scans the whole list, so a repeat of a group and name pair throws Duplicate
        // instead of replacing the stored value.
        if (!paramExists(params, param)) params.add(param)
        else throw InvalidInputException(InvalidInputTypes.Duplicate.message)
    }

    override fun getParamValue(groupName: String?, paramName: String): String? {
        return getParam(params, groupName, paramName)?.value
    }

    override fun removeParam(groupName: String?, paramName: String): String? {
        return removeParam(params, groupName, paramName)?.value
    }

    /**
     * The callers always pass a group explicitly, so a null group is kept as its own key rather
     * than becoming DEFAULT_GROUP.
     */
    data class Param(
        val group: String? = DEFAULT_GROUP,
        val name: String,
        val value: String
    )
}
