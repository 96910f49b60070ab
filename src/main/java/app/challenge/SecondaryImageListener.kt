/*
 * Glide listener for the payment system logo. It works like the issuer listener but uses its own
 * loaded flag and image view. Both outcomes mark the image as settled and refresh the branding
 * zone.
 */
package app.challenge

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class SecondaryImageListener(val host: ChallengeBaseFragment) : RequestListener<Bitmap?> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap?>?,
        isFirstResource: Boolean
    ): Boolean {
        host.paymentSystemLoaded.set(true)
        // A logo that fails to load is hidden, so it takes no space in the branding zone.
        host.paymentSystemImage.visibility = View.GONE
        ChallengeBaseFragment.updateBrandingZone(host)
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        host.paymentSystemLoaded.set(true)
        ChallengeBaseFragment.updateBrandingZone(host)
        host.paymentSystemImage.setImageBitmap(resource)
        // Returning false leaves Glide's own handling of the ready resource in place.
        return false
    }
}
