package com.telrania.photoPop.start.views

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.telrania.photoPop.R
import com.telrania.photoPop.collage.views.CollageActivity
import com.telrania.photoPop.utils.ResizeImage

/** The home screen: an entry for each feature and one for the premium screen. */
class MainActivity : AppCompatActivity() {

    companion object {
        /** The photos picked for a collage, read by CollageActivity. */
        var selectedItems: ArrayList<Bitmap>? = null
    }

    /**
     * The collage's photos: each picked image decoded to the screen's width, then on to CollageActivity.
     * An image that can't be decoded is skipped with the same toast as the collage's own gallery pick.
     */
    private val collagePicker = registerImagePicker { images: List<Image> ->
        if (images.isNotEmpty()) {
            val resizeImage = ResizeImage(this)
            selectedItems = ArrayList(images.mapNotNull {
                try {
                    resizeImage.getBitmap(it.path, resources.displayMetrics.widthPixels)
                } catch (e: Exception) {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
                    null
                }
            })
            startActivity(Intent(this, CollageActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btn_photo_pop).setOnClickListener { selectImage("photoPop") }
        findViewById<View>(R.id.btn_spiral).setOnClickListener { selectImage("spiral") }
        findViewById<View>(R.id.btn_splash).setOnClickListener { selectImage("splash") }
        findViewById<View>(R.id.btn_collage).setOnClickListener {
            collagePicker.launch(ImagePickerConfig { mode = ImagePickerMode.MULTIPLE; limit = 8 })
        }
        findViewById<View>(R.id.btn_premium).setOnClickListener {
            startActivity(Intent(this, PremiumActivity::class.java))
        }
    }

    private fun selectImage(activityType: String) {
        startActivity(Intent(this, SelectImageActivity::class.java).putExtra("ActivityType", activityType))
    }
}
