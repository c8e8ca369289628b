package com.telrania.photoPop.utils

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.ConnectivityManager
import java.io.File
import java.io.FileOutputStream

object PixtorUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /** Writes [bitmap] as "[name].jpg" into the app's private image folder and returns that folder's path. */
    fun saveToInternalStorageJpg(context: Context, name: String, bitmap: Bitmap?): String {
        val directory = ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE)
        FileOutputStream(File(directory, "$name.jpg")).use { out ->
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
        return directory.absolutePath
    }
}
