/*
 * Walks each challenge screen type through its answer via the com.ults.listeners challenge
 * interfaces and checks the CompletionEvent and the last CReq that ThreeDSServerStandIn recorded.
 * answer builds a fresh SdkHost per call, so each outcome comes from its own transaction and event
 * list. Selection screens are also submitted after recreateView rebuilds their view, so chosen
 * options must survive that. The last two tests cover screen details, images and the progress
 * dialog, and ChallengeHandlerImpl used without ThreeDS.
 */
package co.solvilix.android.threeds.challenge

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import app.challenge.ChallengeBaseFragment
import app.threeds.internal.ChallengeHandlerImpl
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.SdkHost
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus.AUTHENTICATED
import co.solvilix.android.threeds.data.models.TransactionStatus.NOT_AUTHENTICATED
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge
import com.ults.listeners.challenges.SingleSelectChallenge
import com.ults.listeners.challenges.TextChallenge
import com.ults.listeners.challenges.WebChallenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.AndroidKeyStoreStandIn
import stubs.ThreeDSServerStandIn

@RunWith(RobolectricTestRunner::class)
class ChallengeScreensTest {

    /** Opens the screen of [type], lets [act] answer it and gives the outcome with the last CReq sent. */
    private fun answer(type: String, act: (BaseSdkChallenge) -> Unit): Pair<CompletionEvent, Map<String, Any?>> {
        // A new host per answer keeps events of an earlier answer from being returned by
        // awaitEvent.
        val host = SdkHost()
        act(host.openChallenge(type).getCurrentChallenge())
        // The CReq is read after the event arrives, so the last recorded request is the submit
        // that produced this outcome.
        return host.awaitEvent() as CompletionEvent to ThreeDSServerStandIn.challengeRequests.last()
    }

    /** Detaches and attaches the screen's fragment, as the back stack does, so that its view is made again. */
    private fun recreateView(challenge: BaseSdkChallenge) {
        val fragment = challenge as Fragment
        // commitNow runs each transaction at once, so the detach drops the view and the attach
        // creates a new one before the caller continues.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
    }

    @Test
    fun textScreenAuthenticatesTheRightCodeOnlyAndSendsWhitelisting() {
        val (right, creq) = answer("text") {
            (it as TextChallenge).typeTextChallengeValue(ThreeDSServerStandIn.code)
            // A checked whitelist box must appear as "Y" in whitelistingDataEntry of the submitted
            // CReq.
            it.setWhitelistChecked(true)
            it.clickSubmitButton()
        }
        assertEquals(AUTHENTICATED, right.transactionStatus)
        assertEquals("Y", creq["whitelistingDataEntry"])
        // Any other code, here "0000", must end as NOT_AUTHENTICATED.
        val (wrong, _) = answer("text") { (it as TextChallenge).typeTextChallengeValue("0000"); it.clickSubmitButton() }
        assertEquals(NOT_AUTHENTICATED, wrong.transactionStatus)
    }

    @Test
    fun singleSelectScreenSendsTheChosenOptionAlsoFromARecreatedView() {
        // selectObject(1) picks the second option, expected as "b"; the view is rebuilt between
        // selection and submit.
        val (event, creq) = answer("single") { (it as SingleSelectChallenge).selectObject(1); recreateView(it); it.clickSubmitButton() }
        assertEquals("b", creq["challengeDataEntry"])
        assertEquals(AUTHENTICATED, event.transactionStatus)
    }

    @Test
    fun multiSelectScreenSendsTheCheckedOptionsJoinedAlsoFromARecreatedView() {
        val (event, creq) = answer("multi") {
            (it as MultiSelectChallenge).getCheckboxesOrdered().let { boxes -> listOf(0, 2).forEach { i -> (boxes[i] as CheckBox).isChecked = true } }
            recreateView(it)
            it.clickSubmitButton()
        }
        assertEquals("a,c", creq["challengeDataEntry"])
        assertEquals(AUTHENTICATED, event.transactionStatus)
    }

    @Test
    fun outOfBandScreenContinues() {
        val (event, creq) = answer("oob") { it.clickSubmitButton() }
        // The OOB submit only continues, sent as the Boolean true in oobContinue rather than a
        // string.
        assertEquals(true, creq["oobContinue"])
        assertEquals(AUTHENTICATED, event.transactionStatus)
    }

    @Test
    fun htmlScreenSendsTheFormDataThePageRequests() {
        val (event, creq) = answer("html") {
            val webView = (it as WebChallenge).getWebView() as WebView
            val client = shadowOf(webView).webViewClient
            // The page's form GET, as the WebView (host lower-cased) hands it to the client.
            val url = "https://emv3ds/challenge?otp=${ThreeDSServerStandIn.code}"
            // false lets the WebView load the URL itself; the form data reaches the CReq through
            // shouldInterceptRequest, as the challengeHTMLDataEntry assertion shows.
            assertFalse(client.shouldOverrideUrlLoading(webView, url))
            client.shouldInterceptRequest(webView, url)
        }
        // The entry is the query string without the leading "?".
        assertEquals("otp=${ThreeDSServerStandIn.code}", creq["challengeHTMLDataEntry"])
        assertEquals(AUTHENTICATED, event.transactionStatus)
    }

    @Test
    fun screenDetailsSectionsImagesAndProcessingScreen() {
        val host = SdkHost()
        val activity = host.openChallenge("text")
        val fragment = activity.supportFragmentManager.fragments.first() as ChallengeBaseFragment
        val why = fragment.requireView().findViewById<View>(R.id.why_info_text)
        val expandable = fragment.requireView().findViewById<View>(R.id.expandable_info_text)
        // Both info texts start hidden; expandTextsBeforeScreenshot must show both.
        assertFalse(why.visibility == View.VISIBLE || expandable.visibility == View.VISIBLE)
        activity.getCurrentChallenge().expandTextsBeforeScreenshot()
        assertTrue(why.visibility == View.VISIBLE && expandable.visibility == View.VISIBLE)
        fragment.requireView().findViewById<View>(R.id.why_info_label_text).performClick()
        // Clicking the why label toggles its text, hiding it again after the expansion.
        assertEquals(View.GONE, why.visibility)
        val current = activity.getCurrentChallenge()
        assertEquals(ChallengeType.SINGLE_TEXT_INPUT, current.getChallengeType())
        // findCachedView must return the same view instance as the fragment's own lookup.
        assertSame(why, current.findCachedView(R.id.why_info_text))
        current.setLandscapeOrientation(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        // The image loads finish later, so the test waits until both flags are set; then the
        // issuer image shows and the payment system image stays gone.
        host.await { true.takeIf { fragment.issuerLoaded.get() && fragment.paymentSystemLoaded.get() } }
        assertEquals(View.VISIBLE, fragment.issuerImage.visibility)
        assertEquals(View.GONE, fragment.paymentSystemImage.visibility)

        // No dialog shows before submit; after clickSubmitButton the latest dialog must be a
        // showing ProgressView.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        (activity.getCurrentChallenge() as TextChallenge).typeTextChallengeValue(ThreeDSServerStandIn.code)
        activity.getCurrentChallenge().clickSubmitButton()
        assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressView && it.isShowing })
        assertTrue(host.awaitEvent() is CompletionEvent)
    }

    @Test
    fun challengeHandlerUsedDirectlyGivesParametersAndStartsTheActivity() {
        // The key store is installed by hand here because no SdkHost is built in this test.
        AndroidKeyStoreStandIn.install()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = ChallengeHandlerImpl(activity)
        val params = handler.getAuthenticationParameters()
        // The AReq's ephemeral public key must be an EC key on curve P-256.
        assertEquals("EC" to "P-256", params.areq.sdkEphemPubKey!!.kty to params.areq.sdkEphemPubKey!!.crv)
        assertTrue(params.deviceInfo.containsKey("DV"))

        // Built around the handler's own sdkTransID; the started intent's extra must equal this
        // object.
        val info = ChallengeInformation("server-id", "acs-id", "signed", params.areq.sdkTransID!!, null, "2.1.0", "ref")
        // The receiver ignores every callback, since only the started intent is checked.
        handler.startChallenge(activity, info, object : ChallengeStatusReceiver {
            override fun completed(completionEvent: CompletionEvent) = Unit
            override fun cancelled() = Unit
            override fun timedout() = Unit
            override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) = Unit
            override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) = Unit
        })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChallengeActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(info, intent.getParcelableExtra<ChallengeInformation>(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS))
    }
}
