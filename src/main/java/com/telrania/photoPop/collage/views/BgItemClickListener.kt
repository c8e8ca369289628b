/*
 * Handles a tap on a background thumbnail: the tapped row's image becomes the collage background,
 * the highlight is reset, and the background list, its cover and the delete control are hidden.
 */
package com.telrania.photoPop.collage.views

import android.graphics.Color
import android.view.View
import com.squareup.picasso.Picasso

class BgItemClickListener(
    private val activity: CollageActivity,
    private val holder: CollageActivity.BgAdapter.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.bglistpos = holder.adapterPosition
        activity.backgroundimage!!.setBackgroundColor(Color.TRANSPARENT)
        // Picasso loads asynchronously, so the panels below are hidden before the image arrives.
        Picasso.get().load(activity.bgarraylist!![activity.bglistpos].image)
            .into(activity.backgroundimage)
        activity.setbghighlight(0)
        activity.hide_view!!.visibility = View.GONE
        activity.deletebg!!.visibility = View.GONE
        activity.bgrecyclerview!!.visibility = View.GONE
    }
}
