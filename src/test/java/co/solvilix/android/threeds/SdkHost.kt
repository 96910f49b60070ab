package co.solvilix.android.threeds

import android.app.Activity
import android.os.Looper
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.ThreeDSServerStandIn

/** Does the app's part for a test: hosts the SDK in a plain activity and records what the listener gets. */
class SdkHost {
    val events: MutableList<Any> = CopyOnWriteArrayList()
    val listener = object : ThreeDSListener {
        override fun onCompleted(completionEvent: CompletionEvent) { events += completionEvent }
        override fun onUnsupported() { events += "unsupported" }
        override fun onFailure(exception: SDKRuntimeException) { events += exception }
        override fun onFailure(protocolErrorEvent: ProtocolErrorEvent) { events += protocolErrorEvent }
        override fun onFailure(runtimeErrorEvent: RuntimeErrorEvent) { events += runtimeErrorEvent }
    }
    val activity: Activity
    val threeDS: ThreeDS

    init {
        AndroidKeyStoreStandIn.install()
        ThreeDSServerStandIn.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        threeDS = ThreeDS(activity).apply { setThreeDSListener(listener) }
    }

    /** Authorizes against a path of the stand-in and waits for the first listener event. */
    fun authorize(path: String): Any {
        threeDS.authorizeTransaction(ThreeDSServerStandIn.url(path))
        return awaitEvent()
    }

    /** Authorizes against /challenge/<type> and shows the challenge screen the SDK opens. */
    fun openChallenge(type: String): ChallengeActivity {
        threeDS.authorizeTransaction(ThreeDSServerStandIn.url("/challenge/$type"))
        val intent = await { shadowOf(activity).nextStartedActivity }
        val challenge = Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
        await { challenge.supportFragmentManager.fragments.firstOrNull()?.view }
        return challenge
    }

    fun awaitEvent(): Any = await { events.firstOrNull() }

    /** Runs the main looper, its clock moving, until [value] gives non-null (10 s at most). */
    fun <T> await(value: () -> T?): T {
        repeat(500) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return value() ?: throw AssertionError("Nothing arrived in time.")
    }
}
