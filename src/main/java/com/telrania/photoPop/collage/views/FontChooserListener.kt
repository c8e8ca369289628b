/*
 * Applies the font picked in a dialog to the sticker view's current sticker, or opens the purchase
 * screen for a locked font. The dialog index which selects an entry in fonts, and that name plus
 * ".ttf" is loaded from the app assets. After the typeface is set, the sticker is resized and the
 * view redrawn. Nothing happens while activity.textsticker is null.
 */
package com.telrania.photoPop.collage.views

import android.content.Intent
import android.content.DialogInterface
import android.graphics.Typeface
import com.TextSticker.TextSticker
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.start.views.PurchaseActivity

internal class FontChooserListener (
    private val activity: CollageActivity,
    private val fonts: List<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {

        if (activity.textsticker != null) {
            if (PhotoPopApplication.purchase == 1) {
                var fontFile = fonts[which] + ".ttf"
                val typeface = Typeface.createFromAsset(activity.assets, fontFile);
                (activity.mainstickerview!!.currentSticker as TextSticker).setTypeface(typeface)
                (activity.mainstickerview!!.currentSticker as TextSticker).resizeText()
                activity.mainstickerview!!.invalidate()
            } else {
                // Unless purchase equals 1, only indices 0 to 4 are applied; for example, which =
                // 7 opens PurchaseActivity and leaves the font unchanged.
                if (which < 5) {
                    var fontFile = fonts[which] + ".ttf"
                    val typeface = Typeface.createFromAsset(activity.assets, fontFile);
                    (activity.mainstickerview!!.currentSticker as TextSticker).setTypeface(typeface)
                    (activity.mainstickerview!!.currentSticker as TextSticker).resizeText()
                    activity.mainstickerview!!.invalidate()
                } else {
                    val intent = Intent(activity, PurchaseActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
