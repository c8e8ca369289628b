package com.telrania.photoPop

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import com.android.vending.billing.PlayStoreBillingService
import com.squareup.picasso.Cache
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.io.FileOutputStream

/** What the Android host does for the app and Robolectric leaves out, and the user's part in the jobs' tests. */
object TestHost {

    /** Installs the content providers the manifest declares for libraries (Picasso's context). */
    fun installProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.telrania.photoPop.com.squareup.picasso")
    }

    /** Installs a plain media store (authority "media", [MediaStoreProvider]) for MediaStore inserts, queries and deletes. */
    fun installMediaProvider(): MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)

    /**
     * Installs the Play Store's billing service as a device has it: the package manager resolves the billing
     * library's bind intent to a service of com.android.vending, and binding it hands over the stand-in's binder
     * ([PlayStoreBillingService], with its catalogue).
     */
    fun installPlayStore() {
        val app = RuntimeEnvironment.getApplication()
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        val service = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        val info = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = service.packageName; name = service.className } }
        shadowOf(app.packageManager).addResolveInfoForIntent(bind, info)
        val store = PlayStoreBillingService(File("stubs/com/android/vending/billing/catalogue.json"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(bind).setComponent(service), service, store)
    }

    /** A photo file: the left half [left], the right half [right]. */
    fun photo(dir: File, name: String, left: Int = Color.RED, right: Int = Color.BLUE, width: Int = 200, height: Int = 300): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.save(); canvas.clipRect(0, 0, width / 2, height); canvas.drawColor(left); canvas.restore()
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

    /** Taps [view] with Picasso's memory cache emptied, collecting the heap while what the tap loads is on its way. */
    fun tapLoadingAfresh(view: View) {
        (Picasso::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(Picasso.get()) as Cache).clear()
        view.performClick()
        System.gc()
    }

    /** What [view] shows, drawn into a bitmap. */
    fun shot(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** The text of view [textId] on each of [cards]' items, scrolled into view in turn. */
    fun texts(cards: RecyclerView, textId: Int) = (0 until cards.adapter!!.itemCount).map { i ->
        cards.scrollToPosition(i)
        idleUntil(5000) { cards.findViewHolderForAdapterPosition(i) != null }
        cards.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(textId).text.toString()
    }

    /** The next screen [from] started (for a result or not) that is a [cls], waiting for background work. */
    fun started(from: Activity, cls: Class<*>): Intent? {
        var found: Intent? = null
        idleUntil {
            generateSequence { shadowOf(from).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className == cls.name }?.let { found = it }
            found != null
        }
        return found
    }

    /** Runs the main looper until [done] holds, letting background work (network, tasks) go on: at most [millis] (segmentation on the CPU is slow on a loaded machine). */
    fun idleUntil(millis: Long = 60000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            // The clock goes on too: background loopers' delayed messages (Picasso's batches) wait for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}

/**
 * The device's media store, plainly: every table of authority "media" is one list of rows (ContentValues),
 * each row's file (_data) a file in the app's cache. Rows are found by the id at the Uri's end or by one
 * "column=?" selection; deleting a row deletes its file, as the media store does.
 */
class MediaStoreProvider : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()
    /** Makes insert answer null, as a full or refused store does. */
    var failInsert = false
    private var nextId = 1L

    /** The file a row's content is written to. */
    fun file(uri: Uri) = File(rows[ContentUris.parseId(uri)]!!.getAsString(MediaStore.MediaColumns.DATA))

    override fun onCreate() = true

    override fun getType(uri: Uri) = "image/jpeg"

    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<Long> {
        uri.lastPathSegment?.toLongOrNull()?.let { id -> return if (rows.containsKey(id)) listOf(id) else emptyList() }
        val column = selection?.substringBefore("=")?.trim() ?: return rows.keys.toList()
        return rows.filter { (id, row) -> (if (column == MediaStore.MediaColumns._ID) id.toString() else row.getAsString(column)) == args!![0] }.keys.toList()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (failInsert) return null
        val id = nextId++
        val dir = File(context!!.cacheDir, "media").apply { mkdirs() }
        rows[id] = ContentValues(values ?: ContentValues()).apply { put(MediaStore.MediaColumns.DATA, File(dir, "$id.jpg").path) }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        for (id in matching(uri, selection, args)) {
            cursor.addRow(columns.map { if (it == MediaStore.MediaColumns._ID) id else rows[id]!!.get(it) })
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val ids = matching(uri, selection, args)
        ids.forEach { rows[it]!!.putAll(values ?: ContentValues()) }
        return ids.size
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val ids = matching(uri, selection, args)
        ids.forEach { File(rows.remove(it)!!.getAsString(MediaStore.MediaColumns.DATA)).delete() }
        return ids.size
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = matching(uri, null, null).firstOrNull() ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(rows[id]!!.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode))
    }
}
