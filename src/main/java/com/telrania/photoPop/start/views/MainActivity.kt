package com.telrania.photoPop.start.views

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.telrania.photoPop.R

/** The home screen: an entry for each feature and one for the premium screen. */
class MainActivity : AppCompatActivity() {

    companion object {
        /** The photos picked for a collage, read by CollageActivity. */
        var selectedItems: ArrayList<Bitmap>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btn_premium).setOnClickListener {
            startActivity(Intent(this, PremiumActivity::class.java))
        }
    }
}
