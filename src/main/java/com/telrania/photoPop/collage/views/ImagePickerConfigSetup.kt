package com.telrania.photoPop.collage.views

import android.graphics.Color
import android.os.Environment
import com.telrania.photoPop.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.toFiles

internal class ImagePickerConfigSetup(
    private val isSingleMode: Boolean,
    private val returnAfterCapture: Boolean,
    private val folderMode: Boolean,
    private val includeVideo: Boolean,
    private val onlyVideo: Boolean,
    private val isExclude: Boolean,
    private val activity: CollageActivity
) : (ImagePickerConfig) -> Unit {
    /**
     * The same setup is used for single and multiple pick; only the mode and the selection
     * handling differ.
     */
    override fun invoke(config: ImagePickerConfig) {
        config.mode =
            if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        config.language = "in" // Set country code of language you want to force it (ISO 639-1)
        config.theme = R.style.AppTheme
        config.returnMode =
            if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE // set whether pick and / or camera action should return immediate result or not.
        config.folderMode = folderMode // folder selection mode
        config.includeVideo = includeVideo // include video (Output will be in Uri)
        config.onlyVideo = onlyVideo // only video
        config.arrowColor = Color.WHITE
        config.folderTitle = "Folder" // folder selection title
        config.imageTitle = "Tap to select"
        config.doneButtonText = "DONE"
        config.showDoneButtonAlways = true // Show done button always
        // At most 8 images can be selected, whatever the mode.
        config.limit = 8 // max images can be selected
        config.showCamera = false // show camera or not
        // This value is replaced two lines below, so only the external storage root takes effect.
        config.savePath =
            ImagePickerSavePath("Camera") // captured image directory name
        // The false flag marks the path as a full path, not a folder name relative to the default
        // location.
        config.savePath =
            ImagePickerSavePath(
                Environment.getExternalStorageDirectory().path,
                false
            ) // custom directory
        // Exclude mode hides images already picked so they cannot be added twice; otherwise they
        // show preselected for editing.
        if (isExclude)
            config.excludedImages = activity.images.toFiles() // exclude selected images
        else
            config.selectedImages = activity.images // original selected images, used in multi mode

    }
}
