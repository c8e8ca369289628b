package com.telrania.photoPop.splash.views

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.os.Environment
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.share.views.FinalActivity
import com.telrania.photoPop.splash.utils.ImageFileFilter
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.utils.CustomImagePickerComponents
import com.telrania.photoPop.utils.ResizeImage
import com.telrania.photoPop.utils.ImageUtils
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.features.toFiles
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso

import java.io.File

@Suppress("UNREACHABLE_CODE")
class SplashShapeActivity : AppCompatActivity() {
    private var mBackIv: ImageView? = null
    private var touchMeImageView: TouchMeImageView? = null
    private var resizeImage: ResizeImage? = null
    private var ivSave: AppCompatImageView? = null
    private var rvTemplatesAdapter: RvTemplatesAdapter? = null
    private var displayMetrics: DisplayMetrics? = null
    private var ivGallery: ImageView? = null
    private var ivBlurIn: ImageView? = null
    private var ivBlurOut: ImageView? = null
    private var ivAnimalImage: ImageView? = null
    private var ivShapeImage: ImageView? = null
    private var sbBlurriness: SeekBar? = null
    private var cbBorder: CheckBox? = null
    private var rvTemplates: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var tvBlurValue: TextView? = null
    private var mLlloadBarItem: LinearLayout? = null

    private var activateColor = 0
    private var deactivateColor = 0

    /**
     * Static state that outlives any one instance and is read or written by bitmapinfo, this
     * activity and its template adapter.
     */
    companion object
    {
        // Input image for the screen; onCreate reads it once into mainBitmap and finishes with a
        // toast if it is null.
        var sReciveBitmap: Bitmap? = null
        // Colour image shown by blurIn; it comes from bitmapinfo's second argument, or from the
        // resized gallery image before greyscale conversion.
        @JvmField
        var bitmapClear: Bitmap? = null
        // Image shown by blurOut; it starts as mainBitmap and is replaced by the RenderScript blur
        // output when the user releases the seek bar.
        @JvmField
        var bitmapBlur: Bitmap? = null
        // Height of the TouchMeImageView, recorded just before each call to its init() on template
        // selection and on the adapter's first bind.
        @JvmField
        var touchMeImageViewHeight=0
        // Pixel size of the current mainBitmap, refreshed in onCreate and after each gallery pick.
        @JvmField
        var realWidth = 0
        @JvmField
        var realHeight = 0
        // Display width in pixels from onCreate's DisplayMetrics; it is also the target width
        // passed to ResizeImage for gallery images.
        @JvmField
        var screenWidth = 0
        var screenHeight = 0
        // Snapshot of the TouchMeImageView taken on save and passed to FinalActivity through its
        // static sharebitmap field.
        var savedBitmap: Bitmap? = null
        // Must be called before starting the activity; @JvmStatic lets Java callers invoke it as a
        // plain static method.
        @JvmStatic
        fun bitmapinfo(bitmap: Bitmap?, clearBitmap: Bitmap?)
        {
            sReciveBitmap = bitmap
            bitmapClear = clearBitmap
        }

        // Builds a new bitmap of the same size and config where each pixel's RGB is replaced by
        // one luminance value and alpha is kept.
        fun doGreyscale(src: Bitmap): Bitmap {
            // constant factors
            val GS_RED = 0.299
            val GS_GREEN = 0.587
            val GS_BLUE = 0.114

            // create output bitmap
            val bmOut: Bitmap =
                Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig())
            // pixel information
            var A: Int
            var R: Int
            var G: Int
            var B: Int
            var pixel: Int

            // get image size
            val width: Int = src.getWidth()
            val height: Int = src.getHeight()

            // scan through every single pixel
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // get one pixel color
                    pixel = src.getPixel(x, y)
                    // retrieve color of all channels
                    A = Color.alpha(pixel)
                    R = Color.red(pixel)
                    G = Color.green(pixel)
                    B = Color.blue(pixel)
                    // take conversion up to one single value
                    R = (GS_RED * R + GS_GREEN * G + GS_BLUE * B).toInt()
                    G = R
                    B = G
                    // set new pixel color to output bitmap
                    bmOut.setPixel(x, y, Color.argb(A, R, G, B))
                }
            }

            // return final image
            return bmOut
        }
    }

    /**
     * Working copy of the current photo; the seek bar blurs this bitmap, and onCreate and the
     * gallery picker replace it.
     */
    private var mainBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features can't be requested after content is added, so both this call and the
        // fullscreen flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash_shape)

        // Any purchase value other than 1 counts as unpurchased; the interstitial is loaded here
        // so showInterstitial can show it later, and the load callback does nothing.
        if (PhotoPopApplication.purchase!=1)
        {
            /** ADMOB INTERSTITIAL AD**/
            com.telrania.photoPop.admobAds.loadInterstitial(this,getString(R.string.admob_full_ad)){
            }
        }

        mBackIv = findViewById(R.id.cancel_action)
        touchMeImageView = findViewById(R.id.ivTemplateMainImage)
        resizeImage = ResizeImage(this)
        ivSave=findViewById(R.id.iv_save_template)
        displayMetrics= DisplayMetrics()

        // Fills displayMetrics with the display size in pixels; the companion screen fields keep
        // the values for other code.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics!!.widthPixels
        screenHeight = displayMetrics!!.heightPixels

        // `sReciveBitmap` must be set (via `bitmapinfo`) before this activity starts. If it is
        // null a toast is shown and the screen closes.
        if (sReciveBitmap != null)
        {
            mainBitmap = sReciveBitmap!!
            val imageWidth = mainBitmap!!.width
            val imageHeight = mainBitmap!!.height

            // The view is sized to the bitmap's exact pixel size and centred, so a 1080×720 bitmap
            // gets a 1080×720 view.
            val params = LinearLayout.LayoutParams(imageWidth, imageHeight)
            params.gravity = Gravity.CENTER
            touchMeImageView!!.layoutParams = params
        } else {
            Toast.makeText(this, "invalid image...", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        activateColor = resources.getColor(R.color.colorAccent)
        deactivateColor = resources.getColor(R.color.black)
        ivGallery = findViewById(R.id.ivGallery)
        ivBlurIn = findViewById(R.id.ivBlurIn)
        ivBlurOut = findViewById(R.id.ivBlurOut)
        ivAnimalImage=findViewById(R.id.ivAnimalImage)
        // The animal tab starts dimmed and the shape tab highlighted, which matches the adapter
        // being created with cond 0 below.
        ivAnimalImage!!.setColorFilter(deactivateColor)
        ivShapeImage = findViewById(R.id.ivShapeImage)
        sbBlurriness=findViewById(R.id.sbBlurriness)
        cbBorder=findViewById(R.id.cbBorder)
        tvBlurValue=findViewById(R.id.tvBlurValue)
        rvTemplatesAdapter= RvTemplatesAdapter(0)
        rvTemplates=findViewById(R.id.rvTemplates)
        linearLayoutManager=
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvTemplates!!.setLayoutManager(linearLayoutManager)
        rvTemplates!!.setAdapter(rvTemplatesAdapter)

        rvTemplatesAdapter!!.notifyDataSetChanged()
        mLlloadBarItem = findViewById(R.id.loadbaritem)

        realWidth = mainBitmap!!.width
        realHeight = mainBitmap!!.height

        // On first entry the blur-out image is the received bitmap itself, while bitmapClear keeps
        // whatever bitmapinfo supplied.
        bitmapBlur = mainBitmap
        touchMeImageView!!.setImageBitmap(bitmapBlur)
        touchMeImageView!!.init()
        // -1 matches no branch in setColorFilter, so gallery, blur-in and blur-out all start
        // dimmed.
        setColorFilter(-1)

        ivShapeImage!!.setColorFilter(activateColor)
        mBackIv!!.setOnClickListener { onBackPressed() }
        // Switching tabs swaps in a new adapter instead of changing the old one's cond, since cond
        // is fixed when the adapter is built.
        ivAnimalImage!!.setOnClickListener {
            ivAnimalImage!!.setColorFilter(activateColor)
            ivShapeImage!!.setColorFilter(deactivateColor)
            rvTemplatesAdapter= RvTemplatesAdapter(1)
            rvTemplates!!.setAdapter(rvTemplatesAdapter)
            rvTemplatesAdapter!!.notifyDataSetChanged()
        }
        ivShapeImage!!.setOnClickListener {
            ivShapeImage!!.setColorFilter(activateColor)
            ivAnimalImage!!.setColorFilter(deactivateColor)
            rvTemplatesAdapter= RvTemplatesAdapter(0)
            rvTemplates!!.setAdapter(rvTemplatesAdapter)
            rvTemplatesAdapter!!.notifyDataSetChanged()
        }
        ivGallery!!.setOnClickListener {
            setColorFilter(2)
            previewGallery()
        }
        ivBlurIn!!.setOnClickListener { blurIn() }
        ivBlurOut!!.setOnClickListener { blurOut() }
        // The view is captured through its drawing cache, and the bitmap is created while the
        // cache is still enabled, before it is turned off again.
        ivSave!!.setOnClickListener {
            mLlloadBarItem!!.visibility = View.VISIBLE
            touchMeImageView!!.isDrawingCacheEnabled = true
            savedBitmap = Bitmap.createBitmap(touchMeImageView!!.drawingCache)
            touchMeImageView!!.isDrawingCacheEnabled = false

            FinalActivity.sharebitmap = savedBitmap
            mLlloadBarItem!!.visibility = View.GONE
            // The new activity reads the snapshot from FinalActivity.sharebitmap, and this screen
            // finishes so it isn't left in the back stack.
            startActivity(Intent(this, FinalActivity::class.java))
            finish()
        }

        // isChecked is passed to the view and invalidate() forces a redraw so the border setting
        // shows at once.
        cbBorder!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            touchMeImageView!!.isChecked = isChecked
            touchMeImageView!!.invalidate()
        }

        sbBlurriness!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // ScriptIntrinsicBlur accepts radii above 0 up to 25, so progress 0 is pushed up to 1;
            // setProgress(1) fires this listener again with 1, which then updates the "Popness"
            // label.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (progress == 0) {
                    sbBlurriness!!.setProgress(1)
                    blurValue = progress + 1
                } else {
                    blurValue = progress
                    val value = "Popness: $blurValue"
                    tvBlurValue!!.text=value
                }
            }

            // The loading bar stays visible for the whole drag, which also makes onBackPressed
            // ignore Back until release.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mLlloadBarItem!!.visibility = View.VISIBLE
            }

            // The blur is computed once on release rather than on every progress step; the view is
            // then reset and init() re-run, and the current mode re-applied so it shows the new
            // bitmapBlur or bitmapClear.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                bitmapBlur = blur(this@SplashShapeActivity, mainBitmap, blurValue)
                touchMeImageView!!.setImageBitmap(mainBitmap)
                touchMeImageView!!.init()
                if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                mLlloadBarItem!!.visibility = View.GONE
            }
        })
    }

    /**
     * IMAGE PICKER CONFIG SETTINGS
     **/
    private fun previewGallery() {
        // The launcher is registered as a property below; the picker result is handled in its
        // callback.
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Builds a single-select, folder-mode, images-only picker configuration with no camera button.
     */
    private fun createConfig(): ImagePickerConfig {
        // The custom components are installed on the library's global holder before the config is
        // built, so the picker UI launched next uses them.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig {
            mode = ImagePickerMode.SINGLE // single mode
            language = "en" // Set image picker language
            theme = R.style.AppTheme
            returnMode = ReturnMode.NONE // set whether pick and / or camera action should return immediate result or not.
            isFolderMode = true // set folder mode
            isIncludeVideo = false // include video
            isOnlyVideo = false // only video
            arrowColor = Color.WHITE // set toolbar arrow up color
            folderTitle = "Folder" // folder selection title
            imageTitle = "Tap to select" // image selection title
            doneButtonText = "DONE" // done button text
            isShowDoneButtonAlways = true // Show done button always
            limit = 8 // max images can be selected
            isShowCamera = false // show camera or not
            savePath = ImagePickerSavePath("Camera") // captured image directory name
            savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false) // custom directory
            // Because exclude is false, the else branch always runs and the images from the
            // previous pick are passed back as pre-selected.
            val exclude: Boolean = false // set this to true if you want to use 'excludeImages =' option
            if (exclude) excludedImages = images.toFiles() else selectedImages =
                images // initial selected image
        }
    }

    /**
     * Ad Mob show interstitial function.
     */
    private fun showInterstitial() {
        com.telrania.photoPop.admobAds.showInterstitial(this, getString(R.string.admob_full_ad)) {
            finish()
        }
    }

    /**
     * Highlights at most one of the three tool icons: 2 is gallery, 3 is blur-in, 4 is blur-out,
     * and any other value leaves all three dimmed.
     */
    fun setColorFilter(cond: Int) {
        ivGallery!!.setColorFilter(deactivateColor)
        ivBlurIn!!.setColorFilter(deactivateColor)
        ivBlurOut!!.setColorFilter(deactivateColor)
        when (cond) {
            2 -> ivGallery!!.setColorFilter(activateColor)
            3 -> ivBlurIn!!.setColorFilter(activateColor)
            4 -> ivBlurOut!!.setColorFilter(activateColor)
        }
    }

    /**
     * Blur-in mode: shadeMode false, the view's blurShader on its paint, and the colour
     * bitmapClear as the image; invalidate() redraws with the new state.
     */
    private fun blurIn() {
        setColorFilter(3)
        touchMeImageView!!.shadeMode = false
        touchMeImageView!!.paint.shader = touchMeImageView!!.blurShader
        touchMeImageView!!.setImageBitmap(bitmapClear)
        touchMeImageView!!.invalidate()
    }

    /**
     * Blur-out mode, the mirror of blurIn: shadeMode true, clearShader on the paint, and
     * bitmapBlur as the image.
     */
    private fun blurOut() {
        setColorFilter(4)
        touchMeImageView!!.shadeMode = true
        touchMeImageView!!.paint.shader = touchMeImageView!!.clearShader
        touchMeImageView!!.setImageBitmap(bitmapBlur)
        touchMeImageView!!.invalidate()
    }

    /**
     * Holds the latest picker result; it is cleared and refilled on each pick and fed back to
     * createConfig as the pre-selection.
     */
    val images: ArrayList<Image> = ArrayList()
    /**
     * Registered at construction as a property initializer, since Activity Result launchers must
     * be registered before the activity is started.
     */
    private val imagePickerLauncher = registerImagePicker {
        images.clear()
        images.addAll(it)
        for (image in images) {
            try {
                val path = image.path
                val imgFile = File(path)
                ImageFileFilter(imgFile).accept(File(path))
                // Each picked path is loaded through ResizeImage with the screen width as target;
                // any failure for one image shows a toast and moves on to the next.
                mainBitmap = resizeImage!!.getBitmap(
                    path,
                    screenWidth
                )

                // bitmapClear is captured before mainBitmap is reassigned, so it keeps the resized
                // colour image while mainBitmap becomes the ImageUtils.doGreyscale result.
                bitmapClear = mainBitmap
                mainBitmap = ImageUtils.doGreyscale(mainBitmap)
                val imageWidth = mainBitmap!!.width
                val imageHeight = mainBitmap!!.height

                val params = LinearLayout.LayoutParams(imageWidth, imageHeight)
                params.gravity = Gravity.CENTER
                touchMeImageView!!.layoutParams = params

                realWidth = mainBitmap!!.width
                realHeight = mainBitmap!!.height

                bitmapBlur = mainBitmap
                touchMeImageView!!.setImageBitmap(bitmapBlur)
                touchMeImageView!!.init()

                // Re-applies whichever mode was active so the new bitmaps are shown with the
                // matching shader.
                if (touchMeImageView!!.shadeMode) {
                    blurOut()
                } else {
                    blurIn()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Blurs the bitmap with RenderScript's ScriptIntrinsicBlur: input and output allocations wrap
     * two bitmaps, the script writes into the output allocation, and copyTo writes the pixels back
     * to outputMap.
     */
    fun blur(context: Context?, image: Bitmap?, radius: Int): Bitmap {
        val inputMap = Bitmap.createBitmap(image!!)
        val outputMap = Bitmap.createBitmap(inputMap)
        val renderScript = RenderScript.create(context)
        val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(
            renderScript,
            Element.U8_4(renderScript)
        )
        val inputAllocation = Allocation.createFromBitmap(
            renderScript,
            inputMap
        )
        val outputAllocation = Allocation.createFromBitmap(
            renderScript,
            outputMap
        )
        // The radius must be greater than 0 and at most 25 for this intrinsic; the seek bar
        // handler keeps it at least 1.
        scriptIntrinsicBlur.setRadius(radius.toFloat())
        scriptIntrinsicBlur.setInput(inputAllocation)
        scriptIntrinsicBlur.forEach(outputAllocation)
        outputAllocation.copyTo(outputMap)
        return outputMap
    }

    /**
     * Shifts each pixel's hue, saturation and value by the given amounts and clamps each to its
     * valid range, producing a new ARGB_8888 bitmap.
     */
    private fun updateHSV(
        src: Bitmap,
        settingHue: Float,
        settingSat: Float,
        settingVal: Float
    ): Bitmap {
        // constant size the image
        val width = src.width
        val height = src.height
        // create output bitmap
        val bmOut: Bitmap

        // input & output pixels
        val pixels = IntArray(width * height)
        val resultPixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        var index = 0

        // loop through all pixels
        for (y in 0 until height) {
            for (x in 0 until width) {
                // get current index in 2D-matrix
                index = y * width + x
                // convert to HSV
                val hsv = FloatArray(3)
                Color.colorToHSV(pixels[index], hsv)

                // increase Hue
                hsv[0] += settingHue
                if (hsv[0] < 0) {
                    hsv[0] = 0f
                } else if (hsv[0] > 360) {
                    hsv[0] = 360f
                }

                // increase Saturation
                hsv[1] += settingSat
                if (hsv[1] < 0) {
                    hsv[1] = 0f
                } else if (hsv[1] > 1) {
                    hsv[1] = 1f
                }

                // increase Value
                hsv[2] += settingVal
                if (hsv[2] < 0) {
                    hsv[2] = 0f
                } else if (hsv[2] > 1) {
                    hsv[2] = 1f
                }

                // convert to Color
                resultPixels[index] = Color.HSVToColor(hsv)
            }
        }

        // set output bitmap
        bmOut = Bitmap.createBitmap(resultPixels, width, height, Bitmap.Config.ARGB_8888)
        return bmOut
    }

    /**
     * Applies contrast per channel around mid-grey and writes each pixel into a new bitmap of the
     * source's size and config, keeping alpha.
     */
    private fun adjustedContrast(src: Bitmap?, value: Double): Bitmap {
        // image size
        val width = src!!.width
        val height = src.height
        // create output bitmap
        val bmOut: Bitmap =
            Bitmap.createBitmap(width, height, src.config)
        // draw the source onto the output bitmap
        val canvas = Canvas()
        canvas.setBitmap(bmOut)
        canvas.drawBitmap(src, 0f, 0f, Paint(Color.BLACK))
        // color information
        var A: Int
        var R: Int
        var G: Int
        var B: Int
        var pixel: Int
        // get contrast value
        val contrast = Math.pow(
            (100 + value) / 100.toDouble(),
            2.0
        )
        // scan through all pixels
        for (x in 0 until width) {
            for (y in 0 until height) {
                // get pixel color
                pixel = src.getPixel(x, y)
                A = Color.alpha(pixel)
                // apply filter contrast for every channel R, G, B
                R = Color.red(pixel)
                // With contrast 2.25, red 200 gives ((0.784 − 0.5) × 2.25 + 0.5) × 255 ≈ 290,
                // clamped to 255, while red 100 gives about 65.
                R = (((R / 255.0 - 0.5)
                        * contrast + 0.5)
                        * 255.0).toInt()
                if (R < 0) {
                    R = 0
                } else if (R > 255) {
                    R = 255
                }
                G = Color.green(pixel)
                G = (((G / 255.0 - 0.5)
                        * contrast + 0.5)
                        * 255.0).toInt()
                if (G < 0) {
                    G = 0
                } else if (G > 255) {
                    G = 255
                }
                B = Color.blue(pixel)
                B = (((B / 255.0 - 0.5)
                        * contrast + 0.5)
                        * 255.0).toInt()
                if (B < 0) {
                    B = 0
                } else if (B > 255) {
                    B = 255
                }

                // set new pixel color to output image
                bmOut.setPixel(x, y, Color.argb(A, R, G, B))
            }
        }
        return bmOut
    }
    /**
     * Applies contrast as a multiplier and brightness as an offset on R, G and B in one pass, by
     * drawing the bitmap through a colour-matrix filter onto a new bitmap.
     */
    fun contrastAndBrightnessControler(bitmap: Bitmap, contrast: Float, brightness: Float): Bitmap? {
        // Each of the first three rows computes channel' = contrast × channel + brightness, and
        // the fourth row keeps alpha; contrast 1.2 and brightness 10 turn red 100 into 130, and
        // results above 255 are clamped.
        val cm = ColorMatrix(
            floatArrayOf(
                contrast, 0f, 0f, 0f, brightness, 0f, contrast, 0f, 0f, brightness, 0f, 0f, contrast, 0f, brightness, 0f, 0f, 0f, 1f, 0f
            )
        )

        val ret = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvas = Canvas(ret)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(cm)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return ret
    }
    /**
     * Back is ignored while the loading bar is visible; otherwise it asks for confirmation, and
     * the activity is closed only by the interstitial callback after Yes.
     */
    override fun onBackPressed() {
        if (mLlloadBarItem!!.visibility == View.GONE) {
            val builder = AlertDialog.Builder(this)
            val viewGroup = findViewById<ViewGroup>(android.R.id.content)
            val dialogView: View =
                LayoutInflater.from(this).inflate(R.layout.dialog_custom, viewGroup, false)
            builder.setView(dialogView)
            val cvYes: CardView = dialogView.findViewById(R.id.cv_yes)
            val cvNo: CardView = dialogView.findViewById(R.id.cv_no)
            val alertDialog: AlertDialog = builder.create()
            // The dialog can't be dismissed by Back or an outside tap, so only the Yes and No
            // cards close it.
            alertDialog.setCancelable(false)
            alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            alertDialog.show()
            cvYes.setOnClickListener {
                showInterstitial() // Ad Mob Interstitial Show
                alertDialog.cancel()
            }
            cvNo.setOnClickListener { alertDialog.cancel() }
        }
    }

    /**
     * Lists template thumbnails: cond 0 shows shapeThumbnails and any other value shows
     * animalThumbnails, and a tap applies the template to the TouchMeImageView.
     */
    inner class RvTemplatesAdapter(private var cond: Int) :
        RecyclerView.Adapter<RvTemplatesAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.rv_thumbnails_row, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val width = rvTemplates!!.height / 2
            val params =
                LinearLayout.LayoutParams(width + (rvTemplates!!.height / 2 / 2), rvTemplates!!.height)
            params.setMargins(5, 5, 5, 5)
            // count belongs to the activity, not the adapter, so this one-time setup runs on the
            // first bind of any adapter and not again after tab switches.
            if (count == 0) {
                ++count
                touchMeImageViewHeight = touchMeImageView!!.height
                touchMeImageView!!.init()
                // Re-applies the current mode after `init()`. `blurOut` shows `bitmapBlur` with
                // `clearShader`, and `blurIn` shows `bitmapClear` with `blurShader`.
                if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                touchMeImageView!!.resetLast()
            }

            if (cond==0)
            {
                Picasso.get().load(shapeThumbnails[position]).into(holder.ivRvThumbnailsGrid)
                holder.ivRvThumbnailsGrid.setOnClickListener {
                    // The first three templates of each list are free; the rest apply only when
                    // purchase is 1 and otherwise open PurchaseActivity.
                    if (position<3)
                    {
                        touchMeImageView!!.isAnimal = false
                        // pos is taken from holder.adapterPosition at tap time and, together with
                        // isAnimal, tells the view which template to use.
                        touchMeImageView!!.pos = holder.adapterPosition
                        touchMeImageViewHeight = touchMeImageView!!.height
                        touchMeImageView!!.init()
                        if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                        touchMeImageView!!.resetLast()
                    }
                    else
                    {
                        if (PhotoPopApplication.purchase == 1) {
                            touchMeImageView!!.isAnimal = false
                            touchMeImageView!!.pos = holder.adapterPosition
                            touchMeImageViewHeight = touchMeImageView!!.height
                            touchMeImageView!!.init()
                            if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                            touchMeImageView!!.resetLast()
                        } else {
                            startActivity(
                                Intent(
                                    this@SplashShapeActivity,
                                    PurchaseActivity::class.java
                                )
                            )
                        }
                    }
                }
            }
            else
            {
                Picasso.get().load(animalThumbnails[position]).into(holder.ivRvThumbnailsGrid)
                holder.ivRvThumbnailsGrid.setOnClickListener {
                    if (position<3)
                    {
                        // Same sequence as the shape branch, except that isAnimal is true so pos
                        // refers to the animal list.
                        touchMeImageView!!.isAnimal = true
                        touchMeImageView!!.pos = holder.adapterPosition
                        touchMeImageViewHeight = touchMeImageView!!.height
                        touchMeImageView!!.init()
                        if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                        touchMeImageView!!.resetLast()
                    }
                    else
                    {
                        if (PhotoPopApplication.purchase == 1) {
                            touchMeImageView!!.isAnimal = true
                            touchMeImageView!!.pos = holder.adapterPosition
                            touchMeImageViewHeight = touchMeImageView!!.height
                            touchMeImageView!!.init()
                            if (touchMeImageView!!.shadeMode) blurOut() else blurIn()
                            touchMeImageView!!.resetLast()
                        } else {
                            startActivity(
                                Intent(
                                    this@SplashShapeActivity,
                                    PurchaseActivity::class.java
                                )
                            )
                        }
                    }
                }
            }
            // The "pro" badge is hidden for every item once purchased, and otherwise only for the
            // first three free items.
            if (PhotoPopApplication.purchase==1)
                holder.ivPro.visibility =View.GONE
            else
            {
                if (position<3) holder.ivPro.visibility=View.GONE else holder.ivPro.visibility=View.VISIBLE
            }
        }

        /**
         * The item count follows the same cond choice as onBindViewHolder, so positions always
         * index into the matching array.
         */
        override fun getItemCount(): Int {
            return if (cond==0) shapeThumbnails.size else animalThumbnails.size
        }

        /**
         * Caches the thumbnail image and the "pro" badge views of one row.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivRvThumbnailsGrid: ImageView
            var ivPro: ImageView
            init {
                ivRvThumbnailsGrid=itemView.findViewById(R.id.ivRvThumbnailsGrid)
                ivPro=itemView.findViewById(R.id.iv_pro)
            }
        }
    }
    /**
     * Seven animal templates; a tap passes the list position to the view as pos, so the order of
     * entries matters.
     */
    private val animalThumbnails= intArrayOf(R.drawable.at01, R.drawable.at02, R.drawable.at03, R.drawable.at04, R.drawable.at05, R.drawable.at06, R.drawable.at07)
    /**
     * Twenty-seven shape templates, indexed by position in the same way as the animal list, so
     * reordering entries changes which template a tap selects.
     */
    private val shapeThumbnails= intArrayOf(R.drawable.tth01, R.drawable.tth02, R.drawable.tth04, R.drawable.tth03, R.drawable.tth05, R.drawable.tth06, R.drawable.tth07, R.drawable.tth08, R.drawable.tth09, R.drawable.tth10, R.drawable.tth11, R.drawable.tth12, R.drawable.tth13, R.drawable.tth14, R.drawable.tth15, R.drawable.tth16, R.drawable.tth17, R.drawable.tth18, R.drawable.tth19, R.drawable.tth20, R.drawable.tth21, R.drawable.tth22, R.drawable.tth23, R.drawable.tth24, R.drawable.tth25, R.drawable.tth26, R.drawable.tth27)
    /**
     * Counts first binds of the template list; only the change from 0 to 1 is ever used.
     */
    private var count = 0
    /**
     * Blur radius used on seek bar release; it starts at 25, the intrinsic's maximum, and the
     * handler keeps it at least 1.
     */
    private var blurValue=25
}
