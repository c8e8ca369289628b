package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.MotionEventCompat
import com.telrania.photoPop.admobAds.showInterstitial
import com.telrania.photoPop.utils.CustomImagePickerComponents
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Objects
import com.telrania.photoPop.R

/**
 * Collage editor screen. Stickers and border stickers go into one container. Only one of each kind
 * is in edit mode at a time.
 */
class CollageActivity : AppCompatActivity(), View.OnClickListener {

    private var mainstickerview: com.TextSticker.StickerView? = null
    private val mViews = ArrayList<View>()
    private var mCurrentView: StickerView? = null
    private var mCurrentViewBorder: StickerViewBorder? = null
    private var sticker_set = false
    private val mViewsBorder = ArrayList<View>()
    private var stickerOffsetX = 0
    private var stickerOffsetY = 0
    private var stickerborderset = false
    var countb = 0

    private var activeColor = 0
    private var deactiveColor = 0

    private var backgroundimg: ImageView? = null
    private var backgroundtext: TextView? = null
    var colorlayout: LinearLayout? = null
    private var galleryimg: ImageView? = null
    private var gallerytext: TextView? = null
    private var mProgressContainer: LinearLayout? = null
    private var overlayimg: ImageView? = null
    private var overlaytext: TextView? = null
    private var saveimg: ImageView? = null
    private var savetext: TextView? = null
    private var size: ImageView? = null
    private var stickerimg: ImageView? = null
    private var stickertext: TextView? = null
    var string: String? = null
    private var textimg: ImageView? = null
    private var texttext: TextView? = null
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker { }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun previewGallery1() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun createConfig(): ImagePickerConfig {
        // The custom components must be installed before the picker launches, because the picker
        // reads them from this global holder.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig {
            mode = ImagePickerMode.MULTIPLE
            language = "en"
            // ReturnMode.NONE keeps the picker open for multiple selection instead of returning
            // after the first pick.
            returnMode = ReturnMode.NONE
            isFolderMode = false
            imageTitle = "Tap to select"
            folderTitle = "Gallery"
        }
    }

    /**
     * Turns off edit mode on the previous sticker first, so at most one StickerView shows its edit
     * handles.
     */
    private fun setCurrentEdit(view: StickerView) {
        mCurrentView?.let {
            it.setInEdit(false)
        }
        mCurrentView = view
        view.setInEdit(true)
    }

    private fun setCurrentEditBorder(view: StickerViewBorder) {
        mCurrentViewBorder?.let {
            it.setInEdit(false)
        }
        mCurrentViewBorder = view
        view.setInEdit(true)
    }


    private fun addStickerViewBorder(bitmap: Bitmap) {
        // Each border sticker is offset diagonally by countb steps of 50 px. For example, countb =
        // 3 places it at (150, 150).
        stickerOffsetX = countb * 50
        stickerOffsetY = countb * 50
        stickerborderset = true
        val view = StickerViewBorder(this)
        view.setImageBitmap(
            bitmap,
            stickerOffsetX,
            stickerOffsetY
        )
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Action 1 is ACTION_UP. The colour panel is shown once the finger lifts from a
                // border sticker.
                if (MotionEventCompat.getActionMasked(motionEvent) == 1) {
                    colorlayout!!.visibility = View.VISIBLE
                }
                // Returning false leaves the event unconsumed, so the sticker's own touch handling
                // still drags and scales it.
                return false
            }

        })
        view.setOperationListener(object : StickerViewBorder.OperationListener {
            override fun onDeleteClick() {
                mViewsBorder.remove(view)
                mainstickerview!!.removeView(view)
            }

            override fun onEdit(stickerviewborder: StickerViewBorder) {
                // Relies on a current border sticker already existing. Adding a sticker always
                // sets one through setCurrentEditBorder.
                mCurrentViewBorder!!.setInEdit(false)
                mCurrentViewBorder = stickerviewborder
                mCurrentViewBorder!!.setInEdit(true)
            }

            override fun onProgress(stickerView: StickerViewBorder) {
            }

            override fun onTop(stickerviewborder: StickerViewBorder) {
                val position = mViewsBorder.indexOf(stickerviewborder)
                // A sticker that is already last in the list is already on top, so nothing moves.
                if (position == mViewsBorder.size - 1) {
                    return
                }
                val sticker = mViewsBorder.removeAt(position) as StickerView
                mViewsBorder.add(mViewsBorder.size, sticker)
            }
        })
        // -1 is MATCH_PARENT: each sticker view fills the container and draws its bitmap at its
        // own offset inside it.
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(-1, -1))
        mViewsBorder.add(view)
        // The new border sticker becomes the one in edit, and the previous one leaves edit mode.
        setCurrentEditBorder(view)
    }

    private fun addStickerView(bitmap: Int) {
        val view = StickerView(this)
        view.setImageResource(bitmap)
        view.setOperationListener(object : StickerView.OperationListener {
            override fun onDeleteClick() {
                mViews.remove(view)
                mainstickerview!!.removeView(view)
            }

            override fun onEdit(stickerView: StickerView) {
                // Relies on mCurrentView already being set. Every add path calls setCurrentEdit
                // before the user can tap.
                mCurrentView!!.setInEdit(false)
                mCurrentView = stickerView
                mCurrentView!!.setInEdit(true)
            }

            override fun onTop(stickerView: StickerView) {
                val position = mViews.indexOf(stickerView)
                if (position == mViews.size - 1) {
                    return
                }
                val sticker = mViews.removeAt(position) as StickerView
                mViews.add(mViews.size, sticker)
            }
        })
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(-1, -1))
        mViews.add(view)
        setCurrentEdit(view)
    }

    private fun showInterstitial() {
        showInterstitial(this@CollageActivity, getString(R.string.admob_full_ad)) {
            finish()
        }
    }

    override fun onBackPressed() {
        // The exit dialog is shown only while no progress overlay is visible. During processing,
        // back presses are ignored.
        if (mProgressContainer!!.visibility == View.GONE) {
            val mContext = this
            val builder = AlertDialog.Builder(mContext)
            val viewGroup: ViewGroup = findViewById(android.R.id.content)
            val dialogView: View =
                LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, viewGroup, false)
            builder.setView(dialogView)
            val yes = dialogView.findViewById<CardView>(R.id.cv_yes)
            val no = dialogView.findViewById<CardView>(R.id.cv_no)
            val alertDialog = builder.create()
            // Not cancelable, so the user must choose yes or no explicitly.
            alertDialog.setCancelable(false)
            // A transparent window background lets the custom layout's rounded card shape show
            // without the default dialog frame.
            Objects.requireNonNull(alertDialog.window)!!.setBackgroundDrawableResource(android.R.color.transparent)
            alertDialog.show()
            yes.setOnClickListener {
                // The activity finishes from the interstitial's completion callback, not here, so
                // the ad can show first.
                showInterstitial()
                alertDialog.cancel()
            }
            no.setOnClickListener { alertDialog.cancel() }
        }
    }

    fun addStickerViewBitmap(bitmap: Bitmap?) {

        // Records that at least one bitmap sticker has been placed.
        sticker_set = true
        val view = StickerView(this)
        view.setImageBitmap(bitmap)
        view.setOperationListener(object : StickerView.OperationListener {
            override fun onDeleteClick() {
                mViews.remove(view)
                mainstickerview!!.removeView(view)
            }

            override fun onEdit(stickerView: StickerView) {
                mCurrentView!!.setInEdit(false)
                mCurrentView = stickerView
                mCurrentView!!.setInEdit(true)
            }

            override fun onTop(stickerView: StickerView) {
                val position = mViews.indexOf(stickerView)
                if (position == mViews.size - 1) {
                    return
                }
                val sticker = mViews.removeAt(position) as StickerView
                mViews.add(mViews.size, sticker)
            }
        })
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(-1, -1))
        mViews.add(view)
        setCurrentEdit(view)
    }

    fun isNetworkAvailable(): Boolean {
        val systemService = getSystemService(CONNECTIVITY_SERVICE)
        Objects.requireNonNull(systemService, "null cannot be cast to non-null type android.net.ConnectivityManager")
        val activeNetworkInfo = (systemService as ConnectivityManager).activeNetworkInfo
        // activeNetworkInfo is null when no network is active, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun hasInternetAccess(): Boolean {
        var urlc: HttpURLConnection? = null
        // Skips the network round trip when the system reports no active connected network.
        return if (!isNetworkAvailable()) {
            false
        } else {
            try {
                // The generate_204 endpoint answers with an empty 204 response when the internet
                // is reachable. A captive portal or proxy usually answers with another code or a
                // body, so a connected network alone does not count as access.
                urlc =
                    URL("http://clients3.google.com/generate_204").openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                // Only the connect phase is bounded, at 1.5 s. Reading the response code can still
                // block, so this call must stay off the main thread.
                urlc.connectTimeout = 1500
                urlc.connect()
                // Both checks are needed: a portal that returns 204 with a body, or a 200 page, is
                // treated as no access.
                urlc.responseCode == 204 && urlc.contentLength == 0
            } catch (ignored: IOException) {
                false
            }
        }
    }

    /**
     * Every tab is reset to the inactive colour first. Then only the tab matching bid is lit: 1
     * background, 3 gallery, 5 overlay, 6 sticker, 7 text, 8 save.
     */
    fun setbuttonhighlight(bid: Int) {
        backgroundimg!!.setColorFilter(deactiveColor)
        galleryimg!!.setColorFilter(deactiveColor)
        overlayimg!!.setColorFilter(deactiveColor)
        stickerimg!!.setColorFilter(deactiveColor)
        textimg!!.setColorFilter(deactiveColor)
        saveimg!!.setColorFilter(deactiveColor)

        backgroundtext!!.setTextColor(deactiveColor)
        gallerytext!!.setTextColor(deactiveColor)
        overlaytext!!.setTextColor(deactiveColor)
        stickertext!!.setTextColor(deactiveColor)
        texttext!!.setTextColor(deactiveColor)
        savetext!!.setTextColor(deactiveColor)

        // Case 0, or any id not listed, leaves every tab inactive.
        when (bid) {
            0 -> {
                backgroundimg!!.setColorFilter(deactiveColor)
                galleryimg!!.setColorFilter(deactiveColor)
                overlayimg!!.setColorFilter(deactiveColor)
                stickerimg!!.setColorFilter(deactiveColor)
                textimg!!.setColorFilter(deactiveColor)
                saveimg!!.setColorFilter(deactiveColor)

                backgroundtext!!.setTextColor(deactiveColor)
                gallerytext!!.setTextColor(deactiveColor)
                overlaytext!!.setTextColor(deactiveColor)
                stickertext!!.setTextColor(deactiveColor)
                texttext!!.setTextColor(deactiveColor)
                savetext!!.setTextColor(deactiveColor)
            }
            1 -> {
                backgroundimg!!.setColorFilter(activeColor)
                backgroundtext!!.setTextColor(activeColor)
            }
            3 -> {
                galleryimg!!.setColorFilter(activeColor)
                gallerytext!!.setTextColor(activeColor)
            }
            5 -> {
                overlayimg!!.setColorFilter(activeColor)
                overlaytext!!.setTextColor(activeColor)
            }
            6 -> {
                stickerimg!!.setColorFilter(activeColor)
                stickertext!!.setTextColor(activeColor)
            }
            7 -> {
                textimg!!.setColorFilter(activeColor)
                texttext!!.setTextColor(activeColor)
            }
            8 -> {
                saveimg!!.setColorFilter(activeColor)
                savetext!!.setTextColor(activeColor)
            }
        }
    }
}
