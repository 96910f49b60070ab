/*
 * Exercises the challenge failure paths against /challenge/<type> paths of ThreeDSServerStandIn:
 * cancel, resend, timeout, faulty or erroneous CRes and a broken ACS signature. launch takes the
 * intent the SDK starts, optionally edits its ChallengeInformation and builds ChallengeActivity
 * without waiting for a fragment, since some flows end before one appears. Server records are
 * matched to one activity by its sdkTransID, and restoreConfig puts the default ThreeDSConfig back
 * because the timeout test changes it.
 */
package co.solvilix.android.threeds.challenge

import android.view.View
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.SdkHost
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ThreeDSServerStandIn

@RunWith(RobolectricTestRunner::class)
class ChallengeErrorPathsTest {
    private val host = SdkHost()

    @After
    fun restoreConfig() = ThreeDSConfig.initialize(ThreeDSConfig())

    /** Starts the challenge screen of /challenge/<type> without waiting for a screen, changing its information by [edit]. */
    private fun launch(type: String, edit: (ChallengeInformation) -> ChallengeInformation = { it }): ChallengeActivity {
        host.threeDS.authorizeTransaction(ThreeDSServerStandIn.url("/challenge/$type"))
        val intent = host.await { shadowOf(host.activity).nextStartedActivity }
        val key = ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS
        // The edited copy replaces the extra before the activity is built, so the activity only
        // ever sees the changed information.
        @Suppress("DEPRECATION")
        intent.putExtra(key, edit(intent.getParcelableExtra(key)!!))
        return Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
    }

    private fun ChallengeActivity.sdkTransID() =
        @Suppress("DEPRECATION") intent.getParcelableExtra<ChallengeInformation>(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS)!!.sdkTransID

    /**
     * Both filters key on the activity's own sdkTransID, which keeps records of other challenges
     * opened by the same host out of the result.
     */
    private fun requestsOf(ch: ChallengeActivity) = ThreeDSServerStandIn.challengeRequests.filter { it["sdkTransID"] == ch.sdkTransID() }
    private fun errorsOf(ch: ChallengeActivity) = ThreeDSServerStandIn.errorMessages.filter { it["sdkTransID"] == ch.sdkTransID() }

    private fun assertCancelled(ch: ChallengeActivity) {
        assertEquals("Authentication was cancelled.", (host.awaitEvent() as SDKRuntimeException).message)
        // The last CReq of this transaction must carry challengeCancel "01", which shows the ACS
        // was told, not only the listener.
        assertEquals("01", requestsOf(ch).last()["challengeCancel"])
        // takeIf turns false into null, so await keeps running the looper until the activity is
        // finishing.
        host.await { ch.isFinishing.takeIf { it } }
    }

    @Test
    fun cancelMenuAndCancelButtonCancelTheChallenge() {
        val byMenu = host.openChallenge("text")
        shadowOf(byMenu).clickMenuItem(R.id.cancel_menu)
        assertCancelled(byMenu)

        host.events.clear()
        val byButton = host.openChallenge("single")
        byButton.getCurrentChallenge().clickCancelButton()
        assertCancelled(byButton)
    }

    @Test
    fun resendDisablesBothButtonsAndShowsTheNewScreen() {
        val ch = host.openChallenge("text")
        val first = ch.supportFragmentManager.fragments.first()
        val submit = first.requireView().findViewById<View>(R.id.submit_authentication_button)
        val resend = first.requireView().findViewById<View>(R.id.resend_info_button)

        resend.performClick()

        // Checked right after the click, before any await lets the looper run, so both buttons
        // must be disabled at once.
        assertFalse(submit.isEnabled || resend.isEnabled)
        // Waits for a fragment other than the first, that is the new screen produced by the resend
        // response.
        val next = host.await { ch.supportFragmentManager.fragments.firstOrNull()?.takeIf { it !== first }?.view }
        assertEquals("Y", requestsOf(ch).last()["resendChallenge"])
        assertTrue(next.findViewById<View>(R.id.resend_info_button).isEnabled)
    }

    @Test
    fun timeoutFailsSendsErro402AndClosesAlsoWhenTheAcsRefusesIt() {
        // With a timeout of 0 the challenge is expected to time out as soon as it opens.
        ThreeDSConfig.initialize(ThreeDSConfig.Builder().timeout(0).build())
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        val uncaught = CopyOnWriteArrayList<Throwable>()
        // Exceptions thrown on the main thread during the timeout path are collected here instead
        // of ending the run, and the list must be empty at the end.
        main.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // The "erro-refused" path checks that the timeout still fails and closes the screen
            // when the ACS refuses the Erro message.
            for (type in listOf("text", "erro-refused")) {
                host.events.clear()
                val ch = launch(type)

                assertEquals("Authentication was timed out.", (host.awaitEvent() as SDKRuntimeException).message)
                assertEquals("402", host.await { errorsOf(ch).firstOrNull() }["errorCode"])
                host.await { ch.isFinishing.takeIf { it } }
            }
        } finally {
            // Restored in finally so a failed assertion does not leave the collecting handler on
            // the main thread.
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun faultyCResSendsErroToTheAcsAndFailsAsProtocolError() {
        // Each faulty CRes type must send an Erro with its own code, e.g. "other-id" gives 301,
        // and report that same code in the ProtocolErrorEvent.
        for ((type, code) in listOf("other-id" to "301", "missing-field" to "201")) {
            host.events.clear()
            val ch = launch(type)
            assertEquals(code, host.await { errorsOf(ch).firstOrNull() }["errorCode"])

            val event = host.awaitEvent() as ProtocolErrorEvent
            assertEquals(ch.sdkTransID(), event.transactionId)
            assertEquals(code, event.errorMessage.errorCode?.value)
            host.await { ch.isFinishing.takeIf { it } }
        }
    }

    @Test
    fun acsErroReachesTheListenerAsProtocolError() {
        val ch = launch("acs-error")

        val event = host.awaitEvent() as ProtocolErrorEvent
        assertEquals(ch.sdkTransID(), event.transactionId)
        assertEquals(ThreeDSServerStandIn.ACS_ERROR_CODE, event.errorMessage.errorCode?.value)
    }

    @Test
    fun badAcsSignatureIsARuntimeError() {
        // Replacing the last four characters of the signed content spoils the signature while
        // keeping its length.
        val ch = launch("text") { it.copy(acsSignedContent = it.acsSignedContent.dropLast(4) + "AAAA") }

        host.awaitEvent() as RuntimeErrorEvent
        assertTrue(ch.isFinishing)
    }
}
