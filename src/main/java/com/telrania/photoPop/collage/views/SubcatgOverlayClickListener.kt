package com.telrania.photoPop.collage.views

import android.view.View
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.squareup.picasso.Picasso

class SubcatgOverlayClickListener(
    private val item: SubBannerOverlaypojo,
    private val activity: CollageActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The target is created inline with no other reference held, so the load may silently
        // never deliver.
        Picasso.get().load(item.image).into(
            SubcatgOverlayBitmapTarget(activity)
        )
    }
}
