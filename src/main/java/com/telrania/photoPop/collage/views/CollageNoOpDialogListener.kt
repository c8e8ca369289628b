/*
 * Dialog button click listener that ignores every click and takes no action.
 */
package com.telrania.photoPop.collage.views

import android.content.DialogInterface

class CollageNoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
