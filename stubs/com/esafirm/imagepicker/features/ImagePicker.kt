// Stand-in for the image picker library com.esafirm.imagepicker, which no registry serves: picks images
// through the system's picker (ACTION_GET_CONTENT) by the Activity Result API and hands them back as Images
// whose paths are readable files (content:// picks are copied into the app's cache).
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image
import java.io.File

private const val TAG = "ImagePicker"

/** What the app plugs into the picker (utils.CustomImagePickerComponents). */
interface ImagePickerComponents {
    /** Reads and copies the images of [ImagePicker.getImages]. */
    val appContext: Context
    /** Logs each picked image's path. */
    val enableLog: Boolean
}

object ImagePickerComponentsHolder {
    internal var components: ImagePickerComponents? = null
        private set

    fun setInternalComponent(components: ImagePickerComponents) {
        this.components = components
    }
}

/** Registered with [registerImagePicker] while the activity is created; [launch] opens the system's picker. */
class ImagePickerLauncher internal constructor(
    private val activity: ComponentActivity,
    private val callback: (List<Image>) -> Unit
) {
    private var config = ImagePickerConfig()
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A pick past the limit is cut to the first ones here; the library's own picker screen
        // lets no more be selected.
        val most = if (config.mode == ImagePickerMode.SINGLE) 1 else config.limit.takeIf { n -> n > 0 } ?: Int.MAX_VALUE
        callback(if (it.resultCode == Activity.RESULT_OK) readImages(activity, it.data, most) else emptyList())
    }

    fun launch(config: ImagePickerConfig) {
        this.config = config
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        when {
            config.isOnlyVideo -> intent.type = "video/*"
            config.isIncludeVideo -> intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            else -> intent.type = "image/*"
        }
        if (config.mode == ImagePickerMode.MULTIPLE) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "no app picks images", e)
            callback(emptyList())
        }
    }
}

/** Registers the picker; [callback] gets the picked images (none when the user cancels). */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit) = ImagePickerLauncher(this, callback)

object ImagePicker {
    /** The images of a picker's result [intent]; content:// ones need the components' appContext. */
    fun getImages(intent: Intent?): List<Image> = readImages(ImagePickerComponentsHolder.components?.appContext, intent)
}

private fun readImages(context: Context?, intent: Intent?, most: Int = Int.MAX_VALUE): List<Image> {
    val clip = intent?.clipData
    val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(intent?.data)
    return uris.take(most).mapNotNullTo(ArrayList()) { uri ->
        readablePath(context, uri)?.let { path ->
            if (ImagePickerComponentsHolder.components?.enableLog == true) Log.d(TAG, "picked $uri -> $path")
            Image(path)
        }
    }
}

private fun readablePath(context: Context?, uri: Uri): String? = when (uri.scheme) {
    null, ContentResolver.SCHEME_FILE -> uri.path
    ContentResolver.SCHEME_CONTENT -> context?.let { copyToCache(it, uri) }
    else -> null
}

private fun copyToCache(context: Context, uri: Uri): String? = try {
    val resolver = context.contentResolver
    val type = runCatching { resolver.getType(uri) }.getOrNull()
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: "jpg"
    val dir = File(context.cacheDir, "imagepicker").apply { mkdirs() }
    val file = File.createTempFile("picked", ".$extension", dir)
    resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    file.path
} catch (e: Exception) {
    Log.w(TAG, "can't read $uri", e)
    null
}
