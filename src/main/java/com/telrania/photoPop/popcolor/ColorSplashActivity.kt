/*
 * Runs a color-splash editor that paints between a color photo and a grey copy, both taken from
 * static fields of the picker screen, on a DrawingView. The mode buttons choose which bitmap the
 * brush draws from: original, grey, or a recolored copy. Zoom mode instead hands touches to the
 * container's multi-touch listener. Next and the crop button each snapshot the drawing cache and
 * pass it to the next screen through static fields. The companion fields are shared with the
 * nested segmentation tasks, which are not inner classes and so cannot reach instance fields.
 * onActivityResult merges a returned mask over the grey image and flashes the result.
 */
package com.telrania.photoPop.popcolor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.dailystudio.GlobalContextWrapper
import com.dailystudio.app.utils.BitmapUtils
import com.dailystudio.development.Logger
import com.telrania.photoPop.R
import com.telrania.photoPop.admobAds.loadInterstitial
import com.telrania.photoPop.admobAds.showInterstitial as showInterstitialAd
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.application.view.ContainerLayout
import com.telrania.photoPop.application.view.DrawingView
import com.telrania.photoPop.collage.views.NewEffectsActivity
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.cutdemo.view.NoRecycleImageView
import com.telrania.photoPop.deeplab.SegmentBitmap
import com.telrania.photoPop.deeplab.ml.DeeplabModel
import com.telrania.photoPop.deeplab.utils.FilePickUtils
import com.telrania.photoPop.multitouch.MultiTouchListener
import com.telrania.photoPop.spiral.views.SpiralActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import com.telrania.photoPop.utils.ImageUtils
import com.telrania.photoPop.utils.PixtorUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.sql.DriverManager
import java.util.ArrayList

import kotlin.math.max

import yuku.ambilwarna.AmbilWarnaDialog

/**
 * Instance fields last only as long as this screen, while companion fields outlive it and are
 * reused by the next instance.
 */
class ColorSplashActivity : Activity() {

    /**
     * mCrop and setImage are lateinit and assigned in onCreate, so
     * LoadSegmentsAsyncTask.onPostExecute, which writes setImage, must not run before onCreate.
     * mProgressContainer is read with !! by the tasks, the crop button and onBackPressed.
     */
    companion object{
        var resultedBitmap: Bitmap? = null
        var mProgressContainer: LinearLayout? = null
        private lateinit var mCrop:FrameLayout
        var mCropBitmap: Bitmap? = null
        var mMaskBitmap: Bitmap? = null
        private lateinit var setImage:NoRecycleImageView
    }

    /**
     * Starts as the picker's grey image and is replaced by the returned original in the
     * request-292 branch of onActivityResult.
     */
    private var greyBitmap: Bitmap?=null
    /**
     * Set in onCreate to the directory returned by saveToInternalStorageJpg followed by
     * /image.jpg.
     */
    var resizedPath:String?=null
    var reColorLay:RelativeLayout?=null
    var gbLay:RelativeLayout?=null
    private lateinit var colorMode: LinearLayout
    lateinit var grayMode: LinearLayout
    lateinit var zoom: LinearLayout
    lateinit var reColorMode: LinearLayout
    var multiTouchListener: MultiTouchListener? = null
    private lateinit var drawingView: DrawingView
    private lateinit var viewContent: ContainerLayout
    private lateinit var outputImgView: NoRecycleImageView
    private var originalBitmap: Bitmap?=null
    var mIvColor:ImageView?=null
    var mIvGrey:ImageView?=null
    var mIvZoom:ImageView?=null
    var mIvRecolor:ImageView?=null
    var mTvColor: TextView? = null
    var mTvGrey: TextView? = null
    var mTvZoom: TextView? = null
    var mTvRecolor: TextView? = null
    /**
     * Holds the grey bitmap at first so onCreate can size the container, then the drawing-cache
     * snapshot taken by Next.
     */
    var temporaryBit2:Bitmap?=null
    /**
     * The bitmap last handed to the drawing view as a paint source; it starts as the original and
     * becomes the recolored copy after the picker's OK.
     */
    var modeBit:Bitmap?=null
    lateinit var brushSizeBar: SeekBar
    lateinit var previous: AppCompatImageView
    lateinit var next: AppCompatImageView
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables in
     * onActivityResult and animSetup run on the UI thread.
     */
    var handler: Handler = Handler()
    /**
     * The color picker opens with this value, and it is updated on OK, so reopening the picker
     * shows the last chosen color.
     */
    var pickedColor: Int = Color.YELLOW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //Remove notification bar
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_color_splash)
        NewEffectsActivity.isCollage =false
        outputImgView = findViewById<NoRecycleImageView>(R.id.outputImgView)

        // Any purchase value other than 1 preloads an interstitial; showInterstitial later uses
        // the same ad unit string.
        if(PhotoPopApplication.purchase != 1){
            loadInterstitial(this, getString(R.string.admob_full_ad), {})
        }
        mProgressContainer = findViewById<LinearLayout>(R.id.loadbaritem)
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        multiTouchListener = MultiTouchListener()

        drawingView = findViewById<DrawingView>(R.id.drawView)
        setImage = findViewById<NoRecycleImageView>(R.id.setImage)
        mCrop = findViewById<FrameLayout>(R.id.cutBtn)
        // The picker must have filled cImg before this screen starts, since the saved JPEG and the
        // first drawing setup both read it.
        originalBitmap = SelectImageActivity.cImg

        resizedPath = PixtorUtils.saveToInternalStorageJpg(this, "image",originalBitmap)+"/image.jpg"
        greyBitmap = SelectImageActivity.gImg
        DriverManager.println("G"+greyBitmap)
        // The !! on the next lines throws if the picker left gImg null.
        temporaryBit2 = greyBitmap

        viewContent = findViewById<ContainerLayout>(R.id.viewcontent)
        viewContent.setOnTouchListener(multiTouchListener)
        viewContent.setEnabled(true)
        // The container takes the bitmap's pixel size, so its children line up one to one with the
        // image.
        val params: ViewGroup.LayoutParams = viewContent.getLayoutParams()
        params.width = temporaryBit2!!.width
        params.height = temporaryBit2!!.height
        viewContent.setLayoutParams(params)
        modeBit = originalBitmap
        // The canvas bitmap is set first, then firstsetupdrawing is called with the original; each
        // mode button repeats that call with its own bitmap.
        drawingView.setCanvasBitmapMe(SelectImageActivity.mFirstSetupBitmap, this)
        drawingView.firstsetupdrawing(originalBitmap)

        brushSizeBar = this.findViewById(R.id.brushSizeBar)
        previous = findViewById<AppCompatImageView>(R.id.previous)
        next = findViewById<AppCompatImageView>(R.id.next)
        reColorLay = findViewById(R.id.reColorLay)

        colorMode = findViewById<LinearLayout>(R.id.colorMode)
        grayMode = findViewById<LinearLayout>(R.id.grayMode)
        zoom = findViewById<LinearLayout>(R.id.zoom)
        reColorMode = findViewById<LinearLayout>(R.id.reColor)
        mIvColor = findViewById<ImageView>(R.id.iv_color)
        mIvGrey = findViewById<ImageView>(R.id.iv_grey)
        mIvZoom = findViewById<ImageView>(R.id.iv_zoom)
        mIvRecolor = findViewById<ImageView>(R.id.iv_recolor)

        mTvColor = findViewById<TextView>(R.id.tv_color)
        mTvGrey = findViewById<TextView>(R.id.tv_grey)
        mTvZoom = findViewById<TextView>(R.id.tv_zoom)
        mTvRecolor = findViewById<TextView>(R.id.tv_recolor)
        // Color mode turns off container touch, clears the painted flag, and makes the original
        // the drawing source.
        colorMode.setOnClickListener(View.OnClickListener {
            selectedMode(1)
            viewContent.enableTouch(false)
            drawingView.painted =false
            drawingView.firstsetupdrawing(originalBitmap)
        })
        // Grey mode follows the same steps as color mode, with the grey bitmap as the source.
        grayMode.setOnClickListener(View.OnClickListener {
            selectedMode(2)
            viewContent.enableTouch(false)
            drawingView.painted =false
            drawingView.firstsetupdrawing(greyBitmap)
        })
        // Zoom only highlights its label and turns on container touch, leaving the paint source as
        // it was.
        zoom.setOnClickListener(View.OnClickListener {
            selectedMode(3)
            viewContent.enableTouch(true)
        })
        // When purchase is not 1, the purchase screen opens and neither the mode highlight nor the
        // source changes.
        reColorMode.setOnClickListener(View.OnClickListener {
            if (PhotoPopApplication.purchase == 1) {
                viewContent.enableTouch(false)
                selectedMode(4)
                openDialog(false)
            }
            else{
                startActivity(Intent(this@ColorSplashActivity,PurchaseActivity::class.java))
            }
        })
        val brushSize = findViewById<TextView>(R.id.size)
        // The progress value goes unchanged to the stroke size, and the label shows the same
        // number.
        brushSizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                drawingView.setstrokesize(progress)
                brushSize.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // onBackPressed does nothing while the progress bar is visible, so this button only asks
        // to leave when no task is running.
        previous.setOnClickListener {
            onBackPressed()
            viewContent.enableTouch(false)
        }

        // Container touch is turned off before the snapshot, so the view is not being moved while
        // its cache is captured.
        next.setOnClickListener {
            viewContent.enableTouch(false)
            Next().execute()
        }

        // The check on the progress container keeps the crop from running while Next or
        // segmentation is working. The snapshot goes into the static cImg for the spiral screen,
        // and this screen then finishes.
        mCrop.setOnClickListener {
            if (mProgressContainer!!.visibility == View.GONE){
                drawingView.isDrawingCacheEnabled = true
                SelectImageActivity.cImg = Bitmap.createBitmap(drawingView.getDrawingCache())
                startActivity(Intent(this@ColorSplashActivity, SpiralActivity::class.java))
                finish()
            }else{
                Toast.makeText(this,"Processing... Wait!", Toast.LENGTH_SHORT).show()
            }

        }

        // Closing the banner only hides it, and tapping the banner itself opens the purchase
        // screen.
        findViewById<View>(R.id.iv_pro_cancel2).setOnClickListener { view ->
            findViewById<View>(R.id.rl_banner2).setVisibility(View.GONE)
        }
        findViewById<View>(R.id.rl_banner2).setOnClickListener { view ->
            startActivity(Intent(this@ColorSplashActivity, PurchaseActivity::class.java))
        }

        // When purchase is 1 the banner is hidden from the start.
        if(PhotoPopApplication.purchase == 1){
            findViewById<View>(R.id.rl_banner2).setVisibility(View.GONE)
        }

    }

    /**
     * On OK, ImageUtils.applyColor is applied to originalBitmap and not to the previous modeBit,
     * so picking blue after red gives a blue copy of the original, not a mix. Cancel only shows a
     * toast and leaves every bitmap as it was.
     */
    fun openDialog(supportsAlpha: Boolean) {
        val dialog = AmbilWarnaDialog(this, pickedColor, supportsAlpha, object : AmbilWarnaDialog.OnAmbilWarnaListener {
            override fun onCancel(dialog: AmbilWarnaDialog) {
                Toast.makeText(applicationContext, "cancel",
                        Toast.LENGTH_SHORT).show()
            }

            override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
                Toast.makeText(applicationContext, "ok",
                        Toast.LENGTH_SHORT).show()
                pickedColor = color
                modeBit = ImageUtils.applyColor(originalBitmap,color)
                drawingView.firstsetupdrawing(modeBit)
            }
        })
        dialog.show()
    }

    /**
     * An inner class, so it can reach drawingView and finish this activity. Calls run in the order
     * onPreExecute, doInBackground, onPostExecute.
     */
    inner class Next : AsyncTask<Void, Void, Void>() {
        /**
         * The progress bar and the cache snapshot are handled here, on the UI thread, before the
         * worker thread starts.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressContainer!!.visibility = View.VISIBLE
            drawingView.isDrawingCacheEnabled = true
            temporaryBit2 = Bitmap.createBitmap(drawingView.getDrawingCache())
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Only the static handoff fields are set here. A null snapshot leaves the earlier
            // values in place, and the effects screen still opens.
            if (temporaryBit2 != null) {
                resultedBitmap = temporaryBit2
                NewEffectsActivity.effectsBitmap = resultedBitmap
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            startActivity(Intent(this@ColorSplashActivity, NewEffectsActivity::class.java))
            // The progress bar is hidden after the effects screen is started and before this one
            // finishes.
            mProgressContainer!!.visibility = View.GONE
            finish()
        }
    }

    /**
     * Every label is reset to black, then one is highlighted: 1 color, 2 grey, 3 zoom, 4 recolor.
     * Any other value leaves all four black.
     */
    fun selectedMode(mode:Int){
        mTvColor!!.setTextColor(resources.getColor(R.color.black))
        mTvGrey!!.setTextColor(resources.getColor(R.color.black))
        mTvZoom!!.setTextColor(resources.getColor(R.color.black))
        mTvRecolor!!.setTextColor(resources.getColor(R.color.black))

        if (mode==1){
            mTvColor!!.setTextColor(resources.getColor(R.color.android_blue_light))
        }
        else if (mode==2){
            mTvGrey!!.setTextColor(resources.getColor(R.color.android_blue_light))
        }
        else if (mode==3){
            mTvZoom!!.setTextColor(resources.getColor(R.color.android_blue_light))
        }
        else if (mode==4){
            mTvRecolor!!.setTextColor(resources.getColor(R.color.android_blue_light))
        }
    }

    /**
     * This screen sets RESULT_OK and finishes only inside the callback given to the ad helper, so
     * it stays open until the helper calls it.
     */
    private fun showInterstitial() {
        showInterstitialAd(this, getString(R.string.admob_full_ad), {

            setResult(RESULT_OK)
            viewContent.enableTouch(false)
            finish()
        })
    }

    /**
     * Request 1 with RESULT_OK passes RESULT_OK up and closes this screen. Request 292 does its
     * work 100 ms later on the handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
        if (requestCode == 292) {
            handler.postDelayed({
                if (mMaskBitmap != null) {
                    // The old mask is recycled unless it is the same object as the incoming one,
                    // because recycling it would also destroy the new mask.
                    if (!mMaskBitmap!!.isRecycled && mMaskBitmap != FaruckAdjustMaskActivity.mMask) {
                        mMaskBitmap!!.recycle()
                    }
                }
                greyBitmap = FaruckAdjustMaskActivity.mOriginal
                mMaskBitmap = FaruckAdjustMaskActivity.mMask
                // The other activity's static mOriginal and mMask are set to null after being
                // read, so from here only this screen holds these bitmaps.
                FaruckAdjustMaskActivity.mOriginal = null
                FaruckAdjustMaskActivity.mMask = null
                // The merged view is shown and flashed only when both bitmaps are present and not
                // recycled; a failed merge clears and hides the view.
                if (greyBitmap != null && !greyBitmap!!.isRecycled && mMaskBitmap != null && !mMaskBitmap!!.isRecycled) {
                    val merged: Bitmap? = animMerge(greyBitmap, mMaskBitmap)
                    if (merged != null && !merged.isRecycled) {
                        outputImgView.setImageBitmap(merged)
                        outputImgView.setVisibility(View.VISIBLE)
                        animSetup()
                    } else {
                        outputImgView.setImageBitmap(null)
                        outputImgView.setVisibility(View.INVISIBLE)
                    }
                }
                val width =mMaskBitmap!!.width
                val cBmp =
                        Bitmap.createBitmap(width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888)
                val c =
                        Canvas(cBmp)
                val paint =
                        Paint(Paint.ANTI_ALIAS_FLAG)
                // DST_IN keeps the grey pixels already on the canvas and scales their alpha by the
                // mask's alpha. For example, a mask pixel with alpha 128 leaves about half the
                // grey pixel's opacity.
                paint.setXfermode(
                        PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                )
                c.drawBitmap(greyBitmap!!, 0f, 0f, null)
                c.drawBitmap(mMaskBitmap!!, 0f, 0f, paint)
                paint.setXfermode(null)
            }, 100)
        }
    }


    /**
     * Returns null if either input is null or recycled. The output is always bitmap's size, with
     * bitmap drawn unchanged and the tinted mask over it.
     */
    fun animMerge(bitmap: Bitmap?, mask: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled || mask == null || mask.isRecycled) {
            return null
        }
        val out =
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas =
                Canvas(out)
        val paint = Paint()

        // In every row the only nonzero entries are in the alpha column, so the mask's own colors
        // are ignored and each output channel is a fixed multiple of the mask's alpha. Green is
        // always 0. A fully opaque mask pixel (alpha 255) gives red about 244, blue about 176 and
        // alpha about 128.
        val matrix = ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0.957f, 0.0f,
                0f, 0f, 0f, 0f, 0.0f,
                0f, 0f, 0f, 0.69f, 0.0f,
                0f, 0f, 0f, 0.5f, 0.0f
        ))
        paint.colorFilter = ColorMatrixColorFilter(matrix)
        paint.isAntiAlias = true
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // Drawn after bitmap so the tinted mask sits on top of it. The output takes bitmap's size,
        // so any part of the mask beyond it is cut off.
        canvas.drawBitmap(mask, 0f, 0f, paint)
        return out
    }

    /**
     * The alpha runs 0 to 1 for 500 ms. repeatCount 3 with REVERSE makes four runs (0→1, 1→0, 0→1,
     * 1→0), so it lasts 2000 ms in all and ends fully transparent.
     */
    fun animSetup() {
        // A missing or recycled grey bitmap only clears the view, and the fade still runs on the
        // empty view.
        if (greyBitmap == null || greyBitmap!!.isRecycled) {
            outputImgView.setImageBitmap(null)
            greyBitmap = null
        }
        outputImgView.visibility = View.VISIBLE
        outputImgView.setAlpha(0f)
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.duration = 500

        animator.repeatCount = 3
        animator.repeatMode = ValueAnimator.REVERSE
        animator.addUpdateListener { valueAnimator -> outputImgView.setAlpha(valueAnimator.animatedValue as Float) }
        animator.addListener(
                object :AnimatorListenerAdapter(){
                    // After the flash the view is hidden, and 20 ms later its alpha goes back to
                    // 1, so the next time it is made visible it shows at full opacity.
                    override fun onAnimationEnd(animator: Animator) {
                        super.onAnimationEnd(animator)
                        outputImgView.visibility=View.INVISIBLE
                        handler.postDelayed({outputImgView.alpha=1f},20)
                    }
                })
        animator.start()
    }


    /**
     * super is never called, so back never closes the screen directly: it is ignored while the
     * progress bar shows, and otherwise opens a confirm dialog.
     */
    override fun onBackPressed() {
        if (mProgressContainer!!.visibility == View.GONE) {
            val mbuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            val viewGroup: ViewGroup = findViewById(android.R.id.content)
            // The content root is passed only to supply layout params; attachToRoot is false, so
            // the dialog owns the view.
            val dialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_custom, viewGroup, false)
            mbuilder.setView(dialogView)
            val yes: CardView = dialogView.findViewById<CardView>(R.id.cv_yes)
            val no: CardView = dialogView.findViewById<CardView>(R.id.cv_no)
            val alertDialog: AlertDialog = mbuilder.create()
            // The dialog cannot be cancelled by back or an outside tap, so only the yes and no
            // cards close it.
            alertDialog.setCancelable(false)
            alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            alertDialog.show()

            // Yes starts the ad flow, which finishes the screen through its callback, and then
            // dismisses the dialog.
            yes.setOnClickListener {
                showInterstitial()
                alertDialog.cancel()
            }
            no.setOnClickListener {
                alertDialog.cancel()
                }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume both run the model check, so it runs again each time the screen
        // returns to the foreground.
        syncUIWithPermissions(true)
    }

    override fun onResume() {
        super.onResume()
        syncUIWithPermissions(false)
    }

    /**
     * initModel runs whenever the shared model reports that it is not initialized.
     */
    private fun syncUIWithPermissions(requestIfNeed: Boolean) {
        if (!DeeplabModel.getInstance().isInitialized()) {
            initModel()
        }
    }

    private fun initModel() {
    }

    /**
     * Initializes the shared model on a worker thread. On success it chains LoadSegmentsAsyncTask
     * with the same activity; on failure it shows a toast.
     */
    private class InitializeModelAsyncTask : AsyncTask<Activity, Void, Boolean>() {
        lateinit var mActivity: Activity

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // doInBackground always returns a non-null Boolean, so result is never null here.
            if (result!!) {
                LoadSegmentsAsyncTask().execute(mActivity)
            } else {
                Toast.makeText(GlobalContextWrapper.getContext(),
                        "Failed",
                        Toast.LENGTH_SHORT).show()
            }
        }

        override fun doInBackground(vararg activities: Activity?): Boolean {
            // execute must be given a non-null activity as its first argument. mActivity is set on
            // the worker thread before onPostExecute reads it.
            val activity = activities[0]!!
            mActivity = activity

            val ml = DeeplabModel.getInstance()
            val result = ml.initialize(GlobalContextWrapper.getContext())

            Logger.debug("initialize deeplab model: %s", result)

            return result
        }
    }

    /**
     * Builds a list of up to three entries, original, mask and cropped, which onPostExecute reads
     * by position.
     */
    private class LoadSegmentsAsyncTask : AsyncTask<Activity, Void, List<SegmentBitmap>>() {
        lateinit var mActivity: Activity

        /**
         * Indices 1 and 2 are the mask and the cropped image, as added in doInBackground. A list
         * cut short by an early return has fewer than three entries, and then both stay null, as
         * when the model found nothing.
         */
        override fun onPostExecute(sources: List<SegmentBitmap>?) {
            super.onPostExecute(sources)
            // Hiding the progress bar here is what lets the crop button, Next's checks and back
            // work again.
            mProgressContainer!!.visibility = View.GONE
            mMaskBitmap = sources!!.getOrNull(1)?.bitmap
            mCropBitmap = sources.getOrNull(2)?.bitmap
            setImage.setImageBitmap(mCropBitmap)
        }


        /**
         * The bounds-only decode reads the size without allocating pixels. It returns true only
         * when the image is taller than wide, so a square image counts as landscape. If decoding
         * fails, both sizes are -1 and the result is false.
         */
        private fun checkAndReportDimen(filePath: String): Boolean {
            if (TextUtils.isEmpty(filePath)) {
                return false
            }

            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true

            BitmapFactory.decodeFile(filePath, opts)

            val inW = opts.outWidth
            val inH = opts.outHeight

            Logger.debug("original image dimen: %d x %d", inW, inH)

            return inH > inW
        }

        /**
         * The mask is drawn at the origin without scaling, so only its overlap with original
         * counts. doInBackground scales the mask to the decoded size first, so the two match.
         */
        private fun cropBitmapWithMask(original: Bitmap?, mask: Bitmap?): Bitmap? {
            if (original == null
                    || mask == null) {
                return null
            }

            var w = original.width
            var h = original.height

            if (w <= 0 || h <= 0) {
                return null
            }

            val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            canvas.drawBitmap(original, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)

            paint.xfermode = null

            return result
        }
        /**
         * The bitmap goes through the media store to get a file path; the media entry is removed
         * at the end of doInBackground, once the file has been read. The JPEG written into the
         * local stream here is not used for the returned uri.
         */
        fun getImageUriForMask(inContext: Context, inImage: Bitmap):Uri{
            val bytes: ByteArrayOutputStream = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path =
                    MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
            return Uri.parse(path)
        }

        /**
         * Compresses in memory as JPEG at quality 100, a format that keeps no alpha channel.
         */
        private fun toByteArray(bitmap: Bitmap): ByteArray {
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            return bos.toByteArray()
        }

        /**
         * Decodes twice: once for bounds only, then for the pixels at the sample size chosen from
         * those bounds. An empty path returns null without touching the file.
         */
        fun decodeBitmapFromFile(filePath: String?, resWidth: Int, resHeight: Int): Bitmap? {
            if (TextUtils.isEmpty(filePath)) {
                return null
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            // Calculate inSampleSize
            options.inSampleSize =
                    calculateInSampleSize(options, resWidth, resHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(filePath, options)
        }

        /**
         * For a 4000×3000 image with a 1000×750 request, the halves are 2000×1500. Factor 1
         * passes, and 2 passes (1000≥1000 and 750≥750), so the factor becomes 4. Then 375<750
         * stops the loop, giving about 1000×750. An image already within the request in both
         * directions keeps 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int):Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }


        /**
         * Each early return leaves a short list, which onPostExecute turns into null mask and
         * crop. cImg must be non-null, because of the !! below.
         */
        override fun doInBackground(vararg activities: Activity?): List<SegmentBitmap> {
            val activity = activities[0]!!
            mActivity = activity

            val sources: MutableList<SegmentBitmap> =
                    ArrayList()

            val context = GlobalContextWrapper.getContext() ?: return sources

            val resources = context.resources ?: return sources

            val ml = DeeplabModel.getInstance()

            val imageUri: Uri = getImageUriForMask(GlobalContextWrapper.getContext(),SelectImageActivity.cImg!!)
            if (imageUri == null){
                Toast.makeText(mActivity,"Not Supported in this device!",Toast.LENGTH_SHORT).show()
                mActivity.finish()
            }
            val filePath = FilePickUtils.getPath(context, imageUri)
            Logger.debug("file to mask: %s", filePath)

            if (TextUtils.isEmpty(filePath)) {
                return sources
            }

            // The image's orientation picks which pair of dimension resources sets the decode
            // target.
            val portraitImage = checkAndReportDimen(filePath)

            val displayWidth = resources.getDimensionPixelSize(
                    if (portraitImage)
                        R.dimen.image_width_v
                    else
                        R.dimen.image_width_h)
            val displayHeight = resources.getDimensionPixelSize(
                    if (portraitImage)
                        R.dimen.image_height_v
                    else
                        R.dimen.image_height_h)

            Logger.debug("display image dimen: [%d x %d]",
                    displayWidth, displayHeight)
            val bitmap = decodeBitmapFromFile(filePath, displayWidth, displayHeight) ?: return sources

            sources.add(SegmentBitmap(R.string.label_original, bitmap))

            val iw = bitmap.width
            val ih = bitmap.height
            Logger.debug("decoded file dimen: [%d x %d]",
                    iw, ih)

            // The longer side is scaled to the model's input size. With an input size of 500 and a
            // 1000×750 bitmap, the ratio is 0.5, giving 500×375.
            val ratio = ml.inputSize.toFloat() / max(bitmap.width, bitmap.height)
            val mw = Math.round(iw * ratio)
            val mh = Math.round(ih * ratio)
            Logger.debug(
                    "resize bitmap: ratio = %f, [%d x %d] -> [%d x %d]",
                    ratio,
                    iw, ih,
                    mw, mh)

            // The clip is taken from the centre of the model output. For a 500×500 result with mw
            // 500 and mh 375, the offsets are 0 and 62 and the clip is 500×375. It is then scaled
            // back to the decoded iw×ih.
            val result = ml.segment(
                    com.telrania.photoPop.deeplab.ml.ImageUtils.tfResizeBilinear(
                            bitmap,
                            mw,
                            mh))
            val mask: Bitmap

            if (result != null) {
                mask = BitmapUtils.scaleBitmap(BitmapUtils.createClippedBitmap(result,
                        (result.width- mw) / 2, (result.height - mh) / 2,
                        mw, mh), iw, ih)

                sources.add(SegmentBitmap(R.string.label_mask, mask))

                // Neither input can be null here and the decoded bitmap has a positive size, so
                // cropBitmapWithMask does not return null at this point.
                val cropped = cropBitmapWithMask(bitmap, mask)!!

                sources.add(SegmentBitmap(R.string.label_cropped, cropped))
            } else {
                // Null entries keep the list at three items, so the mask stays at index 1 and the
                // crop at index 2.
                sources.add(SegmentBitmap(R.string.label_mask, null))
                sources.add(SegmentBitmap(R.string.label_cropped, null))
            }
            // Once the bitmaps are decoded, the media store row made for the image is removed (the
            // store deletes its file), then the file itself where the path is a copy in the cache.
            delete(mActivity, File(filePath))
            File(filePath).delete()

            return sources
        }
        /**
         * Deletes media store rows in the external files collection whose DATA column equals the
         * file's absolute path, and tries once more if the file still exists. It returns true only
         * when the file is gone.
         */
        fun delete(context: Context, file: File): Boolean {
            val where = MediaStore.MediaColumns.DATA + "=?"
            val selectionArgs = arrayOf(file.absolutePath)
            val contentResolver = context.contentResolver
            val filesUri = MediaStore.Files.getContentUri("external")
            // delete file
            contentResolver.delete(filesUri, where, selectionArgs)
            // Try again if the file still exists
            if (file.exists()) contentResolver.delete(filesUri, where, selectionArgs)
            return !file.exists()
        }
    }

}
