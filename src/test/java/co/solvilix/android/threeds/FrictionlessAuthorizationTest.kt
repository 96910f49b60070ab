/*
 * Drives authorizeTransaction end to end through SdkHost against paths of ThreeDSServerStandIn and
 * checks both the listener event and what the server recorded. Successful runs read the areq map
 * of the last authentication request; failing runs go through failure. The last test shows that
 * the ephemeral key is reused across transactions until cleanup.
 */
package co.solvilix.android.threeds

import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ThreeDSServerStandIn

@RunWith(RobolectricTestRunner::class)
class FrictionlessAuthorizationTest {
    private val host = SdkHost()

    private fun areq() = ThreeDSServerStandIn.authenticationRequests.last()["areq"] as Map<*, *>

    /**
     * Clears events first because awaitEvent returns the first recorded event, which would
     * otherwise be one from an earlier call.
     */
    private fun failure(url: String): SDKRuntimeException {
        host.events.clear()
        host.threeDS.authorizeTransaction(url)
        return host.awaitEvent() as SDKRuntimeException
    }

    @Test
    fun successCompletesWithTheAReqsTransactionId() {
        val event = host.authorize("/success")

        val sent = ThreeDSServerStandIn.authenticationRequests.last()
        val areq = areq()
        assertEquals(CompletionEvent(areq["sdkTransID"] as String, TransactionStatus.AUTHENTICATED), event)
        // The AReq must carry exactly these four keys; any extra or missing field fails the set
        // equality.
        assertEquals(setOf("sdkAppID", "sdkEphemPubKey", "sdkTransID", "sdkMaxTimeout"), areq.keys)
        assertEquals("1.4", (sent["device_info"] as Map<*, *>)["DV"])
        assertEquals("Android", sent["device_type"])
    }

    @Test
    fun failedUnsupportedAndErrorsReachTheListener() {
        assertEquals("Authentication failed.", failure(ThreeDSServerStandIn.url("/failed")).message)
        host.events.clear()
        assertEquals("unsupported", host.authorize("/challenge_v1"))
        assertEquals("Server error: 3DS Server error.", failure(ThreeDSServerStandIn.url("/error")).message)
        // Binding port 0 takes a free port and use closes the socket at once, so the loopback URL
        // points at a port with nothing listening.
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = failure("https://${InetAddress.getLoopbackAddress().hostAddress}:$closedPort/")
        assertTrue(unreachable.message!!, unreachable.message!!.startsWith("Request failed: "))
        val badUrl = failure("not a url")
        assertEquals("Authentication request has failed.", badUrl.message)
        // An unparsable URL gives the generic message, with the IllegalArgumentException kept as
        // its cause.
        assertTrue(badUrl.cause is IllegalArgumentException)
    }

    @Test
    fun cleanupDeletesTheEphemeralKey() {
        host.authorize("/success")
        val first = areq()["sdkEphemPubKey"]
        host.events.clear()
        host.authorize("/success")
        // Two authorizations without cleanup must send the same public key, so the key pair
        // outlives a single transaction.
        assertEquals(first, areq()["sdkEphemPubKey"])

        host.threeDS.cleanup()
        host.events.clear()
        host.authorize("/success")
        assertNotEquals(first, areq()["sdkEphemPubKey"])
    }
}
