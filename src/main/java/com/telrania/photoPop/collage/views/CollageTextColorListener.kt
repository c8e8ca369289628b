/*
 * Applies the colour picked in a colour picker dialog to the sticker currently selected on the
 * activity's sticker view, but only when that sticker is a text sticker.
 */
package com.telrania.photoPop.collage.views

import android.content.DialogInterface
import com.TextSticker.TextSticker
import com.flask.colorpicker.builder.ColorPickerClickListener

class CollageTextColorListener(val activity: CollageActivity) :
    ColorPickerClickListener {
    override fun onClick(dialog: DialogInterface, selectedColor: Int, allColors: Array<Int?>) {
        // A sticker of another kind, or no selection at all, fails this check, so the click
        // changes nothing.
        if (activity.mainstickerview!!.currentSticker is TextSticker) {
            val textsticker =
                activity.mainstickerview!!.currentSticker as TextSticker
            textsticker.setTextColor(selectedColor)
            // Forces a redraw, because changing the colour alone does not repaint the view.
            activity.mainstickerview!!.invalidate()
        }
    }
}
