/*
 * Checks that ConfigParametersImpl keys each value by group and name, so the same name in two
 * groups stays independent, that removeParam returns the removed value, and that adding a name
 * twice to one group throws InvalidInputException.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConfigParametersImplTest {

    @Test
    fun addReadAndRemoveByGroup() {
        val params = ConfigParametersImpl()
        params.addParam("g1", "n", "v1")
        params.addParam("g2", "n", "v2")
        assertEquals("v1", params.getParamValue("g1", "n"))
        assertEquals("v2", params.removeParam("g2", "n"))
        assertNull(params.getParamValue("g2", "n"))
        assertEquals("v1", params.getParamValue("g1", "n"))
    }

    @Test(expected = InvalidInputException::class)
    fun duplicateAddIsRefused() {
        ConfigParametersImpl().apply { addParam("g", "n", "a"); addParam("g", "n", "b") }
    }
}
