/*
 * A tap on an overlay grid cell adds that cell's bitmap as a sticker, sets overlay_set and hides
 * the grid and its cover.
 */
package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.view.View

class OverlayItemClickListener(
    private val activity: CollageActivity,
    private val adapter: CollageActivity.OverlayGridViewAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.overlay_set = true
        // Throws ClassCastException unless the cell's data is a Bitmap.
        activity.addStickerViewBitmap(adapter.appGridData!![position] as Bitmap)
        activity.overlayGridView!!.visibility = View.GONE
        activity.hide_view!!.visibility = View.GONE
    }
}
