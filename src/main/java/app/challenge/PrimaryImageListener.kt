/*
 * Glide listener for the issuer logo. On either outcome it marks the issuer image as settled and
 * asks the host fragment to refresh its branding zone.
 */
package app.challenge

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class PrimaryImageListener(val host: ChallengeBaseFragment) : RequestListener<Bitmap?> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap?>?,
        isFirstResource: Boolean
    ): Boolean {
        // The flag is set before updateBrandingZone runs, so it is already true when the zone is
        // refreshed.
        host.issuerLoaded.set(true)
        host.issuerImage.visibility = View.GONE
        ChallengeBaseFragment.updateBrandingZone(host)
        // Returning false lets Glide carry on with its default failure handling for the target.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        host.issuerLoaded.set(true)
        ChallengeBaseFragment.updateBrandingZone(host)
        host.issuerImage.setImageBitmap(resource)
        return false
    }
}
