package com.telrania.photoPop

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** What the Android host does for the app and Robolectric leaves out, and the user's part in the jobs' tests. */
object TestHost {

    /** Installs the content providers the manifest declares for libraries (Picasso's context). */
    fun installProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.telrania.photoPop.com.squareup.picasso")
    }

    /** A photo file: the left half [left], the right half [right]. */
    fun photo(dir: File, name: String, left: Int = Color.RED, right: Int = Color.BLUE, width: Int = 200, height: Int = 300): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.clipRect(0, 0, width / 2, height); canvas.drawColor(left)
        canvas.clipOutRect(0, 0, width / 2, height); canvas.drawColor(right)
        val file = File(dir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Answers the system picker that [activity] started with [files], as the user's choice. */
    fun pick(activity: Activity, vararg files: File) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val result = Intent().setData(Uri.fromFile(files[0]))
        if (files.size > 1) {
            result.clipData = ClipData.newRawUri("images", Uri.fromFile(files[0])).apply {
                files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) }
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** Runs the main looper until [done] holds, letting background work (network, tasks) go on: at most [millis]. */
    fun idleUntil(millis: Long = 20000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}
