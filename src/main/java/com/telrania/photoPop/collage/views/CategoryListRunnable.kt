/*
 * When the category sticker list is non-empty, hands it to settingAdapterCategory; otherwise does
 * nothing.
 */
package com.telrania.photoPop.collage.views

internal class CategoryListRunnable (
    private val activity: CollageActivity
) : Runnable {
    override fun run() {
        if (activity.stickerGridDataCategory!!.size != 0) {
            activity.settingAdapterCategory(activity.stickerGridDataCategory)
        }
    }
}
