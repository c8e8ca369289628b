/*
 * Picasso target that waits for a sub-category sticker image to load. It then adds the bitmap to
 * the sticker view, sets sticker_set and hides the sticker grid and its cover.
 */
package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class SubcatgStickerBitmapTarget(
    private val activity: CollageActivity
) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        activity.sticker_set = true
        activity.addStickerViewBitmap(bitmap)
        activity.stickerGridView!!.visibility = View.GONE
        activity.hide_view!!.visibility = View.GONE
    }

    /**
     * A failed load adds nothing and leaves the sticker grid open.
     */
    override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }
}
