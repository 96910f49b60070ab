/*
 * Checks the generated view bindings of two layouts under Robolectric. inflate must bind each
 * field to the very view that findViewById returns from the root, and bind on a layout lacking the
 * views must throw a NullPointerException that names the missing id.
 */
package co.solvilix.android.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import co.solvilix.android.R
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inflateBindsTheLayoutViews() {
        val creator = ActivityPaymentCreatorBinding.inflate(LayoutInflater.from(context))
        // assertSame compares identity, so a field holding any other view with the same id would
        // fail.
        assertSame(creator.root.findViewById(R.id.errorMessage), creator.errorMessage)
        assertSame(creator.root.findViewById(R.id.progressBar), creator.progressBar)
        val authorizing = ActivityAuthorizingPaymentBinding.inflate(LayoutInflater.from(context))
        assertSame(authorizing.root.findViewById(R.id.authorizing_payment_webview), authorizing.authorizingPaymentWebview)
    }

    @Test
    fun bindWithoutRequiredViewNamesIt() {
        val e1 = assertThrows(NullPointerException::class.java) { ActivityPaymentCreatorBinding.bind(FrameLayout(context)) }
        // A bare FrameLayout has none of the layout's views; the message must start with the fixed
        // prefix and end with the id's resource name.
        assertTrue(e1.message!!.startsWith("Missing required view with ID: ") && e1.message!!.endsWith("errorMessage"))
        val e2 = assertThrows(NullPointerException::class.java) { ActivityAuthorizingPaymentBinding.bind(RelativeLayout(context)) }
        assertTrue(e2.message!!.endsWith("id/authorizing_payment_webview"))
    }
}
