package com.telrania.photoPop.collage.views

import android.view.View
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.squareup.picasso.Picasso

class SubcatgOverlayClickListener(
    private val item: SubBannerOverlaypojo,
    private val activity: CollageActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Picasso holds targets weakly, so the activity keeps this one until the load delivers.
        Picasso.get().load(item.image).into(
            SubcatgOverlayBitmapTarget(activity).also { activity.stickerTarget = it }
        )
    }
}
