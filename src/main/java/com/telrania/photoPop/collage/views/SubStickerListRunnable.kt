/*
 * When run, passes the activity's subbannerGridData to settingAdapterSubSticker.
 */
package com.telrania.photoPop.collage.views

internal class SubStickerListRunnable(
    private val activity: CollageActivity
) : Runnable {
    override fun run() {
        activity.settingAdapterSubSticker(activity.subbannerGridData)
    }
}
