package com.telrania.photoPop.collage.views

import android.view.View
import com.squareup.picasso.Callback

class BgImageLoadCallback(
    private val holder: CollageActivity.BgAdapter.ViewHolder,
    private val activity: CollageActivity
) : Callback {

    /**
     * Progress hides once a row past index 5 loads, or the last row does, so a list of six or
     * fewer items still clears it.
     */
    override fun onSuccess() {
        // Hide the progress once the first rows or the last one have loaded
        if (holder.adapterPosition > 5 || holder.adapterPosition == activity.bgarraylist!!.size - 1)
            activity.mProgressContainer!!.visibility = View.GONE
    }

    override fun onError(e: java.lang.Exception) {
    }
}
