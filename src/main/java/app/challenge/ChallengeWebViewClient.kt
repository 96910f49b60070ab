package app.challenge

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import java.io.ByteArrayInputStream

/**
 * WebViewClient helper for [HtmlChallengeFragment]. It makes use of custom scheme for 3DS SDK App to consume
 * challenge requests and disable requesting resources.
 */
class ChallengeWebViewClient(listener: HtmlChallengeFragment) : WebViewClientCompat() {

    private val listener: HtmlListener = listener

    /**
     * Functional interface needed to provide HTML result data to [HtmlChallengeFragment]
     */
    interface HtmlListener {

        fun onHtmlData(data: String)

    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Only the challenge URL, compared ignoring case, gets the default handling. Every other
        // navigation returns false and loads in this WebView.
        return if (url?.compareTo("https://EMV3DS/challenge", true) == 0) {
            super.shouldOverrideUrlLoading(view, url)
        } else {
            false
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        // no op - resources are answered in shouldInterceptRequest
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        val uri = Uri.parse(url)
        return buildResponse(uri)
    }

    /**
     * Builds actual HTML result response. Challenge data are passed to [HtmlListener] by posting a message
     * to the main looper. The data are taken from the challenge URL query, then an empty response is returned,
     * except for inline HTML data.
     */
    fun buildResponse(uri: Uri): WebResourceResponse? {
        val url = uri.toString()

        if (url.startsWith("https://EMV3DS/challenge".lowercase())) {
            val data =
                if (url.startsWith("https://EMV3DS/challenge")) url.replace("https://EMV3DS/challenge?", "")
                else url.replace("https://EMV3DS/challenge".lowercase() + "?", "")
            // shouldInterceptRequest runs off the main thread, so the listener is reached through
            // the main looper.
            val handler = Handler(Looper.getMainLooper())
            handler.post { listener.onHtmlData(data) }
        }
        // Any other request gets an empty HTML body, so no resource is fetched from the network.
        return if (url.startsWith("data:text/html")) {
            // inline HTML data is loaded by the WebView itself
            null
        } else WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(byteArrayOf()))
    }

}
