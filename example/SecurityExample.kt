package example

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.ThreeDS
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import com.ults.listeners.challenges.TextChallenge
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.ThreeDSServerStandIn

/**
 * The app's part, with Robolectric as the Android host: a plain activity hosts the SDK, a listener
 * prints what it receives, one frictionless and one text-challenge authorization run against the
 * stand-in. Run: mvn -q test -Dtest=SecurityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class SecurityExample {
    @Volatile private var received = 0

    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        ThreeDSServerStandIn.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val threeDS = ThreeDS(activity)
        threeDS.setThreeDSListener(object : ThreeDSListener {
            override fun onCompleted(completionEvent: CompletionEvent) = report("onCompleted: $completionEvent")
            override fun onUnsupported() = report("onUnsupported")
            override fun onFailure(exception: SDKRuntimeException) = report("onFailure: $exception")
            override fun onFailure(protocolErrorEvent: ProtocolErrorEvent) = report("onFailure: $protocolErrorEvent")
            override fun onFailure(runtimeErrorEvent: RuntimeErrorEvent) = report("onFailure: $runtimeErrorEvent")
        })

        println("1. Frictionless: /success")
        threeDS.authorizeTransaction(ThreeDSServerStandIn.url("/success"))
        // The count is cumulative: 1 here, 2 after the challenge.
        await { received == 1 }

        println("2. Challenge: /challenge/text")
        threeDS.authorizeTransaction(ThreeDSServerStandIn.url("/challenge/text"))
        // Robolectric records started activities rather than launching them, so the intent is
        // peeked here and the activity is built from it on the next line.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val challenge = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // requireView throws while the fragment has no view, so this waits for one first.
        await { challenge.supportFragmentManager.fragments.firstOrNull()?.view != null }
        val screen = challenge.supportFragmentManager.fragments.first().requireView()
        listOf(R.id.challenge_info_header_text, R.id.challenge_info_description_text, R.id.challenge_info_label_text, R.id.submit_authentication_button)
            .forEach { println("   screen shows: " + screen.findViewById<TextView>(it).text) }
        println("   typing ${ThreeDSServerStandIn.code} and submitting")
        (challenge.getCurrentChallenge() as TextChallenge).apply {
            typeTextChallengeValue(ThreeDSServerStandIn.code)
            clickSubmitButton()
        }
        await { received == 2 }

        threeDS.cleanup()
        println("3. cleanup() done")
    }

    private fun report(event: String) {
        println("   listener received $event")
        received++
    }

    /** Runs the main looper, its clock moving, until [done] (10 s at most). */
    private fun await(done: () -> Boolean) {
        // 500 rounds of 20 ms sleep give about 10 s of real time, while the looper clock moves 500
        // × 50 ms = 25 s.
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // Fails the test if the condition still does not hold after the last round.
        check(done()) { "Nothing arrived in time." }
    }
}
