/*
 * Media scan completion callback with an empty handler, so scan results are discarded.
 */
package com.telrania.photoPop.collage.views

import android.media.MediaScannerConnection
import android.net.Uri

class CollageSaveScanListener2 : MediaScannerConnection.OnScanCompletedListener{
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
