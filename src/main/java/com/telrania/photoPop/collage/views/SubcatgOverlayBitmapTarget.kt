/*
 * Picasso target that waits for an overlay image to finish loading. It then adds the bitmap to the
 * sticker view, sets overlay_set and hides the overlay grid and its cover.
 */
package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class SubcatgOverlayBitmapTarget(
    private val activity: CollageActivity
) : Target {

    /**
     * Picasso holds targets weakly; the activity's stickerTarget keeps this one until the bitmap arrives.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        activity.overlay_set = true
        activity.addStickerViewBitmap(bitmap)
        activity.overlayGridView!!.visibility = View.GONE
        activity.hide_view!!.visibility = View.GONE
    }

    /**
     * A failed load adds nothing and leaves the overlay grid visible.
     */
    override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }
}
