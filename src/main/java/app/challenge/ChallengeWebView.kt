package app.challenge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView helper for [HtmlChallengeFragment]. It disables JS, content access and caching.
 */
internal class ChallengeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = false
        settings.allowContentAccess = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * Ignored so no script bridge can be attached.
     */
    override fun addJavascriptInterface(`object`: Any, name: String) {
        // no op - JS disabled
    }

    /**
     * Ignored so callers cannot replace the challenge client; setWebViewClientInternal is the only
     * way in.
     */
    override fun setWebViewClient(client: WebViewClient) {
        // no op - internal client has to be used
    }

    /**
     * Set custom [ChallengeWebViewClient] as default WebViewClient
     */
    internal fun setWebViewClientInternal(client: ChallengeWebViewClient) {
        // Calls the WebView implementation directly, bypassing the no-op override above.
        super.setWebViewClient(client)
    }

}
