package com.telrania.photoPop

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.FileNotFoundException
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

    /** Installs [MediaStoreProvider] as the host's media store ("media"): insertImage, queries of _data, delete. */
    fun installMediaStore(): MediaStoreProvider =
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)

    /** A plain media store: rows (with _id and _data) per table, each row's file under the app's files folder. */
    class MediaStoreProvider : ContentProvider() {
        val rows = LinkedHashMap<Long, ContentValues>()
        private var nextId = 1L

        override fun onCreate() = true

        override fun getType(uri: Uri) = "image/jpeg"

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = nextId++
            val dir = File(context!!.filesDir, "media").apply { mkdirs() }
            val row = ContentValues(values ?: ContentValues())
            row.put(MediaStore.MediaColumns._ID, id)
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) row.put(MediaStore.MediaColumns.DATA, File(dir, "$id.jpg").absolutePath)
            rows[id] = row
            return ContentUris.withAppendedId(uri, id)
        }

        private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<Long> {
            val id = uri.lastPathSegment?.toLongOrNull()
            return rows.filter { (key, row) ->
                (id == null || key == id) && when {
                    selection == null -> true
                    selection.startsWith(MediaStore.MediaColumns.DATA) -> row.getAsString(MediaStore.MediaColumns.DATA) == args!![0]
                    selection.startsWith(MediaStore.MediaColumns._ID) -> key.toString() == args!![0]
                    else -> false
                }
            }.keys.toList()
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
            val cursor = MatrixCursor(columns)
            matching(uri, selection, args).forEach { id -> cursor.addRow(columns.map { rows[id]!!.get(it) }) }
            return cursor
        }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            val ids = matching(uri, selection, args)
            ids.forEach { rows[it]!!.putAll(values ?: ContentValues()) }
            return ids.size
        }

        /** Deleting a row deletes its file, as the media store does. */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            val ids = matching(uri, selection, args)
            ids.forEach { File(rows.remove(it)!!.getAsString(MediaStore.MediaColumns.DATA)).delete() }
            return ids.size
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val row = rows[uri.lastPathSegment!!.toLong()] ?: throw FileNotFoundException(uri.toString())
            return ParcelFileDescriptor.open(File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode))
        }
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
