/*
 * Checks the JSON that DeviceInfoAggregator.collectDeviceInformation gives: version DV, data DD,
 * unavailable parameters DPNA with their codes and security warnings SW. collect builds a new
 * aggregator each time, so permission, Build field or fingerprint changes between calls show in
 * the next result.
 */
package co.solvilix.android.threeds.core

import android.Manifest
import android.os.Build
import co.solvilix.android.threeds.data.Result.Success
import device.BuildInfoProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import stubs.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class DeviceInformationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun keystore() = AndroidKeyStoreStandIn.install()

    private fun collect() = JSONObject(DeviceInfoAggregator(app).collectDeviceInformation())

    @Test
    fun collectsDeviceDataAndMovesAnEntryOnceItsPermissionIsGranted() {
        val info = collect()
        val dd = info.getJSONObject("DD")
        assertEquals("1.4", info.getString("DV"))
        assertEquals("Android", dd.getString("C001"))
        assertEquals(app.packageName, dd.getString("C013"))
        assertEquals(SdkAppIdManager(app).getSdkAppId(), dd.getString("C014"))
        // Without ACCESS_NETWORK_STATE the metered flag A137 sits in DPNA with code RE03; once
        // granted it must move to DD and leave DPNA.
        assertEquals("RE03", info.getJSONObject("DPNA").getString("A137"))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val granted = collect()
        assertTrue(granted.getJSONObject("DD").has("A137"))
        assertFalse(granted.getJSONObject("DPNA").has("A137"))
    }

    @Test
    fun serialAndInstalledApplicationsCarryTheirOwnValues() {
        // A125 is a list joined by comma and space that must include this app's own package.
        assertTrue(collect().getJSONObject("DD").getString("A125").split(", ").contains(app.packageName))

        ReflectionHelpers.setStaticField(Build::class.java, "SERIAL", "serial-1")
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to N_MR1 while A053 is read, so on that level the serial is expected to
        // be Build.SERIAL; finally restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            assertEquals(Success("serial-1"), BuildInfoProvider(app).collect().single { it.identifier == "A053" }.result)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun emulatorBuildIsReportedAsASecurityWarning() {
        // An unchanged build gives no SW key at all; a fingerprint starting with "generic" must
        // make SW03 the first warning.
        assertFalse(collect().has("SW"))
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AP3A/1:user/release-keys")
        assertEquals("SW03", collect().getJSONArray("SW").getString(0))
    }

    @Test
    fun sdkAppIdIsKeptAcrossManagers() {
        assertEquals(SdkAppIdManager(app).getSdkAppId(), SdkAppIdManager(app).getSdkAppId())
    }
}
