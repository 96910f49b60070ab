/*
 * Shows the HTML challenge in a single web view, which is both the fragment's root view and its
 * data entry view. The challenge response carries the page base64url-encoded. createDataEntryView
 * decodes and loads acsHTML, and refreshUi does the same with acsHTMLRefresh. The remaining
 * overrides pass the challenge interface calls on to the base fragment's helpers.
 */
package app.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.nimbusds.jose.util.Base64URL
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.WebChallenge

class HtmlChallengeFragment : ChallengeBaseFragment(), WebChallenge {

    /**
     * The web view and its client are both created lazily, so the client exists before the web
     * view attaches it.
     */
    private val webViewClient: ChallengeWebViewClient by lazy { ChallengeWebViewClient(this) }
    /**
     * The view is built on first access and needs an attached context, because requireContext
     * throws otherwise. The same instance is kept for the fragment's lifetime.
     */
    private val webView: ChallengeWebView by lazy {
        ChallengeWebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The client is set before any page loads, so the first load already goes through
            // ChallengeWebViewClient.
            setWebViewClientInternal(this@HtmlChallengeFragment.webViewClient)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return webView
    }

    override fun createDataEntryView(): View? {
        // When acsHTML is null, nothing is loaded, but the empty web view is still returned.
        this.challengeResponse?.acsHTML?.apply {
            val decodedHtml = Base64URL.from(this).decodeToString()
            webView.loadDataWithBaseURL(null, decodedHtml, "text/html", "UTF-8", null)
        }
        return webView
    }

    override fun refreshUi() {
        // When acsHTMLRefresh is null, the page already shown stays as it is.
        this.challengeResponse?.acsHTMLRefresh?.apply {
            val decodedHtml = Base64URL.from(this).decodeToString()
            webView.loadDataWithBaseURL(null, decodedHtml, "text/html", "UTF-8", null)
        }
    }

    override fun clickSubmitButton() {
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun clickCancelButton() {
        cancelChallenge()
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.HTML_UI

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun getWebView(): Any = webView

    override fun setLandscapeOrientation(isEnabled: Boolean) {
        setLandscapeLocked(isEnabled)
    }

    private val cachedViews = mutableMapOf<Int, View>()

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    override fun findCachedView(id: Int): View? {
        // A hit returns without a lookup. A miss is stored only when the view is found, so an
        // absent id is searched again on the next call.
        cachedViews[id]?.let { return it }
        return view?.findViewById<View>(id)?.also { cachedViews[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views of the destroyed hierarchy from being returned for the next
        // one.
        clearCachedViews()
    }
}
