package com.telrania.photoPop.utils

import android.content.Context
import com.esafirm.imagepicker.features.ImagePickerComponents

/** The app's parts for the image picker: its application context, and whether picks are logged. */
class CustomImagePickerComponents(context: Context, override val enableLog: Boolean) : ImagePickerComponents {
    override val appContext: Context = context.applicationContext
}
