/*
 * Handles a tap on a sticker category. The first three positions always open their sub-stickers,
 * later ones only when PhotoPopApplication.purchase is 1, and any other tap opens the purchase
 * screen. Opening a category parses the item's id into stickerRefCode and copies its packageId
 * into stickerPackageId and filenameSticker. It then swaps the category grid for the sticker grid
 * and starts LoadSubCategorySticker.
 */
package com.telrania.photoPop.collage.views

import android.content.Intent
import android.view.View
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.start.views.PurchaseActivity

class StickerCategoryClickListener(
    private val position: Int,
    private val item: StickerCategoryPojo,
    private val activity: CollageActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // For example, position 2 opens whatever the purchase value is, while position 3 with
        // purchase 0 falls through to PurchaseActivity.
        if (position < 3) {
            System.out.println("REFFFFFCODEEEE" + item.id)
            // item.id must be a decimal integer string, or parseInt throws NumberFormatException.
            activity.stickerRefCode = Integer.parseInt(item.id)
            activity.stickerPackageId = item.packageId
            activity.filenameSticker = activity.stickerPackageId
            activity.stickerGridViewCategory!!.visibility = View.GONE
            activity.stickerGridView!!.visibility = View.VISIBLE

            // A fresh empty list replaces the previous category's sub-sticker data before the load
            // starts.
            activity.subbannerGridData = ArrayList()
            activity.LoadSubCategorySticker(activity.stickerRefCode)
        } else if (PhotoPopApplication.purchase == 1) {
            System.out.println("REFFFFFCODEEEE" + item.id)
            activity.stickerRefCode = Integer.parseInt(item.id)
            activity.stickerPackageId = item.packageId
            activity.filenameSticker = activity.stickerPackageId
            activity.stickerGridViewCategory!!.visibility = View.GONE
            activity.stickerGridView!!.visibility = View.VISIBLE

            activity.subbannerGridData = ArrayList()
            activity.LoadSubCategorySticker(activity.stickerRefCode)
        } else {
            val intent = Intent(activity, PurchaseActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
