package com.telrania.photoPop.spiral.views

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.dailystudio.GlobalContextWrapper
import com.dailystudio.app.utils.BitmapUtils
import com.dailystudio.development.Logger
import com.telrania.photoPop.R
import com.telrania.photoPop.admobAds.loadInterstitial
import com.telrania.photoPop.admobAds.showInterstitial as showAdInterstitial
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.application.view.CircleImageView
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.cutdemo.view.NoRecycleImageView
import com.telrania.photoPop.deeplab.SegmentBitmap
import com.telrania.photoPop.deeplab.ml.DeeplabInterface
import com.telrania.photoPop.deeplab.ml.DeeplabModel
import com.telrania.photoPop.deeplab.utils.FilePickUtils
import com.telrania.photoPop.share.views.FinalActivity
import com.telrania.photoPop.spiral.model.SpiralPojo
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import com.google.android.material.tabs.TabLayout
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.squareup.picasso.Picasso
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

class SpiralActivity : AppCompatActivity() {

    /**
     * Shows the tinted mask preview built by animMerge; animSetup fades it in and out after each
     * mask edit and leaves it invisible.
     */
    private lateinit var outputImgView: NoRecycleImageView
    /**
     * A Handler made with no looper argument binds to the thread that creates it, which is the
     * main thread because the activity is built there, so the delayed work posted from
     * onActivityResult and animSetup runs on the UI thread.
     */
    var handler = Handler()

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE)
        // Throws a NullPointerException carrying this message when the system service is
        // unavailable, so the cast on the next line never sees null.
        Objects.requireNonNull(
            connectivityManager,
            "null cannot be cast to non-null type android.net.ConnectivityManager"
        )
        val activeNetworkInfo = (connectivityManager as ConnectivityManager).activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Holds state shared with the static fragments, the adapters and the AsyncTasks, none of which
     * keep a reference to the activity instance; the lateinit views must be assigned by initView
     * before any of those classes touch them.
     */
    companion object {

        const val TAG = "SpiralActivity"
        private const val DEBUG = true

        /**
         * The four overlay image views. The spiral, border and wing adapters load into setfront
         * and setback and clear the stroke pair, while StrokeAdapter does the reverse, so at most
         * one pair shows art after a tap. They are assigned in initView after the pager is set up
         * and are read only later, on binds, clicks and task completion.
         */
        var setfront: NoRecycleImageView? = null
        var setback: NoRecycleImageView? = null
        var setfrontstroke: NoRecycleImageView? = null
        var setbackstroke: NoRecycleImageView? = null
        /**
         * Shows the full picture under the overlays; each fragment and every adapter bind set it
         * visible, and onActivityResult replaces its bitmap with the original that comes back from
         * the mask editor.
         */
        private lateinit var setImage: NoRecycleImageView
        private lateinit var setimg: NoRecycleImageView
        private lateinit var ok_action: ImageView
        private lateinit var mCrop: FrameLayout
        /**
         * The loading bar, whose visibility doubles as a busy flag: the crop and ok buttons act
         * only while it is GONE. initModel shows it and LoadSegmentsAsyncTask hides it once
         * segmentation produced all three bitmaps.
         */
        private var mLlloadBarItem: LinearLayout? = null
        private lateinit var mTvLoadbar: AppCompatTextView
        /**
         * Segmentation results in the order the task returns them: original, mask, cropped.
         * mOriginal and mMask are handed to and read back from FaruckAdjustMaskActivity's static
         * fields, and onDestroy recycles all three.
         */
        var mOriginal: Bitmap? = null
        var mMask: Bitmap? = null
        var mCropped: Bitmap? = null
        /**
         * Last colour picked with the seek bar or the white and black buttons; it starts as white,
         * which leaves MULTIPLY-tinted art unchanged, and StrokeAdapter reapplies it whenever a
         * stroke entry is chosen.
         */
        private var mSelectedColor: Int = Color.WHITE

        /**
         * Assigned in onCreate. The fragments read them when their views are created, and that
         * happens only after the pager's first layout, which comes after onCreate returns; reading
         * one before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var mOverLayAdapter: OverLayAdapter
        lateinit var mBorderAdapter: BorderAdapter
        lateinit var mWingsAdapter: WingsAdapter
        lateinit var mStrokeAdapter: StrokeAdapter

        /**
         * Each list starts with the three built-in entries added in onCreate, and network entries
         * are appended after them. Because these lists are static, onDestroy clears them;
         * otherwise the next instance would add its three built-ins on top of the old contents.
         */
        var mAlSpiral: ArrayList<SpiralPojo> = ArrayList()
        var mAlBorder: ArrayList<SpiralPojo> = ArrayList()
        var mAlWing: ArrayList<SpiralPojo> = ArrayList()
        var mAlStroke: ArrayList<SpiralPojo> = ArrayList()

        /**
         * A row whose position equals this value gets the accent colour on its label and every
         * other row gets white; the initial -1 matches no adapter position.
         */
        internal var selectedPosition = -1

        /**
         * Returns null when the stream cannot be opened or decoding throws. The stream is closed
         * once decoded.
         */
        fun decodeUriToBitmap(mContext: Context, uri: Uri): Bitmap? {
            try {
                try {
                    val imageStream: InputStream? = mContext.contentResolver.openInputStream(uri)
                    // use closes the stream even if decoding throws; BitmapFactory returns null
                    // rather than throwing when the data is not a decodable image.
                    return imageStream.use { BitmapFactory.decodeStream(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            // Reached when the inner catch has handled a FileNotFoundException from
            // openInputStream.
            return null
        }
    }

    lateinit var textactive: TextView
    private var mType = "Spiral"
    private lateinit var setimageLayout: RelativeLayout

    private var mBitmapMain: Bitmap? = null


    var mColorSlider: ColorSeekBar? = null
    var rlcolorSeekbar: RelativeLayout? = null


    var mColorWhite: CircleImageView? = null
    var mColorBlack: CircleImageView? = null
    private lateinit var cancel_action: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView adds content, otherwise the
        // framework throws; the fullscreen flag hides the status bar for this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)//fullscreen
        setContentView(R.layout.activity_spiral)

        // The interstitial is preloaded only for users whose purchase flag is not 1; it is shown
        // later, when the user confirms leaving in the back dialog.
        if(PhotoPopApplication.purchase!=1){
            loadInterstitial(
                this, getString(R.string
                    .admob_full_ad)) { }
        }

        // initView must come first: initModel dereferences mLlloadBarItem with !!, and the click
        // listeners below use views that initView looks up.
        initView()

        initModel()

        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Please enable internet for more!", Toast.LENGTH_LONG).show()
        }

        // Built-in entries point at drawables through android.resource URIs, which Picasso loads
        // like any other URI. The first entry of each list is only a thumbnail in practice,
        // because a tap at adapter position 0 clears the overlays instead of loading its front and
        // back images.
        var spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.front1).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_2).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_blur).toString())
        mAlSpiral.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral2).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_2).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_blur).toString())
        mAlSpiral.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral3).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_3).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_4).toString())
        mAlSpiral.add(spiralPojo)

        // The adapter keeps a reference to the same companion list, so entries appended later by
        // makeJsonObjectRequest show up after updateList notifies it.
        mOverLayAdapter = OverLayAdapter(this, mAlSpiral)

        // Requests the server entries for this reference code; the type string selects both the
        // JSON array to read and the list the new entries are appended to.
        loadSpiral(1859, "Spiral")


        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.front1).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_2).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_blur).toString())
        mAlBorder.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.border2).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_5).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_6).toString())
        mAlBorder.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.border3).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_7).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_8).toString())
        mAlBorder.add(spiralPojo)

        mBorderAdapter = BorderAdapter(this, mAlBorder)

        loadSpiral(1862, "Border")


        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.front1).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_2).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_blur).toString())
        mAlWing.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.wing2).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_9).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_6).toString())
        mAlWing.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.wing3).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_10).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_10).toString())
        mAlWing.add(spiralPojo)

        mWingsAdapter = WingsAdapter(this, mAlWing)

        loadSpiral(1861, "Wing")

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.front1).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/2131231016").toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/2131230849").toString())
        mAlStroke.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.border4).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/2131231016").toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/2131230849").toString())
        mAlStroke.add(spiralPojo)

        spiralPojo = SpiralPojo()
        spiralPojo.setmThumbNail(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.border5).toString())
        spiralPojo.setmFrontImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_11).toString())
        spiralPojo.setmBackImage(Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_12).toString())
        mAlStroke.add(spiralPojo)

        mStrokeAdapter = StrokeAdapter(this, mAlStroke)

        loadSpiral(1860, "Stroke")


        // Reopens the mask editor with the current original and mask; the edited pair comes back
        // through onActivityResult under the same request code 292. While the loading bar is
        // visible segmentation is still running, so only a toast is shown.
        mCrop.setOnClickListener {
            if (mLlloadBarItem!!.visibility == View.GONE) {
                FaruckAdjustMaskActivity.mOriginal = mOriginal
                FaruckAdjustMaskActivity.mMask = mMask
                val intent = Intent(this, FaruckAdjustMaskActivity::class.java)
                intent.putExtra("From", "fromSpiral")
                startActivityForResult(intent, 292)
            } else {
                Toast.makeText(this, "Processing... Wait!", Toast.LENGTH_SHORT).show()

            }
        }

        cancel_action.setOnClickListener {
            onBackPressed()
        }
        ok_action.setOnClickListener {
            try {
                if (mLlloadBarItem!!.visibility == View.GONE) {
                    mLlloadBarItem!!.visibility = View.VISIBLE
                    // Enabling the drawing cache and reading drawingCache renders the composed
                    // layout into a bitmap at the layout's size; the snapshot is taken before
                    // destroyDrawingCache releases the cache.
                    setimageLayout.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(setimageLayout.drawingCache)
                    setimageLayout.destroyDrawingCache()
                    mLlloadBarItem!!.visibility = View.GONE
                    // The snapshot reaches FinalActivity through a static field rather than the
                    // intent, and finish removes this screen so that back from FinalActivity does
                    // not return here.
                    FinalActivity.sharebitmap = bitmap
                    startActivity(Intent(this, FinalActivity::class.java))
                    finish()
                } else {
                    Toast.makeText(this, "Processing... Wait!", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }

        // MULTIPLY scales each channel of the art by the chosen colour, so with red picked a white
        // pixel (255,255,255) becomes (255,0,0) and black stays black. The filter goes on the
        // current drawable, so the next image Picasso loads comes in untinted. The Wing case tints
        // only setback because wing entries load only into setback. A null view or drawable
        // throws, and the catch below swallows it.
        mColorSlider!!.setOnColorChangeListener { _, _, color ->
            mSelectedColor = color
            try {
                when (mType) {
                    "Spiral" -> {
                        setfront!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setback!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                    "Wing" -> {
                        setback!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                    "Stroke" -> {
                        setbackstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setfrontstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                    "Border" -> {
                        setfront!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setback!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        // White and black act only while the type is Stroke, which matches the only page where
        // these buttons are visible; outside that page just mSelectedColor changes, ready for the
        // next stroke selection.
        mColorWhite!!.setOnClickListener {
            mSelectedColor = resources.getColor(R.color.white)
            try {
                when (mType) {
                    "Stroke" -> {
                        setbackstroke!!.drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.MULTIPLY)
                        setfrontstroke!!.drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.MULTIPLY)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mColorBlack!!.setOnClickListener {
            mSelectedColor = resources.getColor(R.color.black)
            try {
                when (mType) {
                    "Stroke" -> {
                        setbackstroke!!.drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.MULTIPLY)
                        setfrontstroke!!.drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.MULTIPLY)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The close icon only hides the promotion banner for this session, a tap on the banner
        // opens the purchase screen, and purchasers never see it.
        findViewById<View>(R.id.iv_pro_cancel2).setOnClickListener {
            findViewById<View>(R.id.rl_banner2).visibility= View.GONE
        }
        findViewById<View>(R.id.rl_banner2).setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
        if (PhotoPopApplication.purchase==1){
            findViewById<View>(R.id.rl_banner2).visibility=View.GONE
        }
    }

    /**
     * Hands finish() to the ad helper as its callback, so the activity closes through the ad flow
     * rather than directly.
     */
    private fun showInterstitial(){
        showAdInterstitial(this,
            getString(R.string.admob_full_ad),{ finish()})
    }

    @Suppress("DEPRECATION")
    private fun initView() {
        try {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            textactive = findViewById(R.id.textactive)
            mLlloadBarItem = findViewById(R.id.loadbaritem)
            mTvLoadbar = findViewById(R.id.tv_loadbar)
            ok_action = findViewById(R.id.ok_action)
            cancel_action = findViewById(R.id.cancel_action)
            setimageLayout = findViewById(R.id.setimageLayout)
            setImage = findViewById(R.id.setImage)
            setimg = findViewById(R.id.setimg)
            mCrop = findViewById(R.id.cutBtn)
            outputImgView = findViewById(R.id.outputImgView)
            mColorSlider = findViewById(R.id.colorseekbar)
            rlcolorSeekbar = findViewById(R.id.rl_seekbar)
            mColorWhite = findViewById(R.id.color_white)
            mColorBlack = findViewById(R.id.color_black)

            // Configures the colour bar with 100 positions, colour seeds from the material_colors
            // array and the alpha bar hidden.
            mColorSlider!!.setMaxPosition(100)
            mColorSlider!!.setColorSeeds(R.array.material_colors)
            mColorSlider!!.setColorBarPosition(10)
            mColorSlider!!.setAlphaBarPosition(10)
            mColorSlider!!.setShowAlphaBar(false)
            mColorSlider!!.setBarHeight(5f)
            mColorSlider!!.setThumbHeight(30f)
            mColorSlider!!.setBarMargin(10f)
            // The composition layout is sized to the picture's pixel dimensions and centred, so
            // the overlays and the ok-button snapshot share the picture's size; a 1080×1440 bitmap
            // gives a 1080×1440 px layout. When cImg is null the layout keeps its XML size and
            // only a toast is shown.
            mBitmapMain = SelectImageActivity.cImg
            if (mBitmapMain != null) {
                val imgWidth = mBitmapMain!!.width
                val imgHeight = mBitmapMain!!.height

                val params = RelativeLayout.LayoutParams(imgWidth, imgHeight)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                setimageLayout.layoutParams = params
                setImage.setImageBitmap(mBitmapMain)
            } else
                Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show()

            viewPagertabbedSetUp()

            // These lookups run after the pager is set up, which is early enough because the
            // fragments and adapters use the views only on later binds and clicks.
            setfront = findViewById(R.id.setfront)
            setback = findViewById(R.id.setback)
            setfrontstroke = findViewById(R.id.setfrontstroke)
            setbackstroke = findViewById(R.id.setbackstroke)
        } catch (e: Exception) {

            e.printStackTrace()
            println("Error${e.message}")
        }
    }

    /**
     * Replaces the default back behaviour with a confirm dialog and never calls super, so back
     * alone never closes the screen. Yes shows the interstitial, whose callback finishes the
     * activity, and No just dismisses the dialog. setCancelable(false) stops back presses and
     * outside touches from dismissing it.
     */
    override fun onBackPressed() {

        val builder = AlertDialog.Builder(this)
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_custom, viewGroup, false)
        builder.setView(dialogView)


        val cvYes = dialogView.findViewById<CardView>(R.id.cv_yes)
        val cvNo=dialogView.findViewById<CardView>(R.id.cv_no)


        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        // A transparent window background lets the custom card layout define the dialog's visible
        // shape; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.window)!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()

        cvYes.setOnClickListener {
            showInterstitial()
            alertDialog.cancel()
        }


        cvNo.setOnClickListener {
            alertDialog.cancel()
        }
    }

    /**
     * Setup up tabs, Viewpager and its Adapter
     */
    @Suppress("DEPRECATION")
    private fun viewPagertabbedSetUp() {
        //Setting up the ViewPager with Adapter of Sections
        val mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val mViewPager =findViewById<ViewPager>(R.id.containerpager)
        mViewPager.adapter = mSectionsPagerAdapter


        val tabLayout =findViewById<TabLayout>(R.id.tabs)
        changeTabsFont(tabLayout)


        // After one second the tab strip scrolls to its right end, and after two seconds it
        // scrolls back, using the HorizontalScrollView scrolling that TabLayout inherits.
        tabLayout.postDelayed({ tabLayout.fullScroll(View.FOCUS_RIGHT) }, 1000)
        tabLayout.postDelayed({ tabLayout.fullScroll(View.FOCUS_BACKWARD) }, 2000)

        // The deprecated setter installs a single listener; it maps pages to types as 0 Spiral, 1
        // Border, 2 Wing and 3 Stroke, hides the colour bar on Wing and shows the white and black
        // buttons only on Stroke.
        mViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // During a drag, position is the page at the left edge, so the type can switch before
            // the page settles: swiping from page 2 back toward page 1 reports position 1 at once
            // and sets Border on the first frame.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                when (position) {
                    0 -> {
                        mType = "Spiral"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    1 -> {
                        mType = "Border"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    2 -> {
                        mType = "Wing"
                        rlcolorSeekbar!!.visibility = View.GONE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    3 -> {
                        mType = "Stroke"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.VISIBLE
                        mColorWhite!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mType = "Spiral"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    1 -> {
                        mType = "Border"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    2 -> {
                        mType = "Wing"
                        rlcolorSeekbar!!.visibility = View.GONE
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    3 -> {
                        mType = "Stroke"
                        rlcolorSeekbar!!.visibility = View.VISIBLE
                        mColorBlack!!.visibility = View.VISIBLE
                        mColorWhite!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // Tab taps are forwarded to the pager through SpiralTabSelectedListener, and
        // TabLayoutOnPageChangeListener moves the tab indicator when the pager changes page;
        // together these keep the tabs and pages in step.
        tabLayout.addOnTabSelectedListener(SpiralTabSelectedListener(mViewPager, this))
        mViewPager.setCurrentItem(0, true)
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    /**
     * Walks the views of each tab and checks which of them are text labels;
     * nothing about the tabs is changed.
     *
     * @param tabLayout contains Tabs
     */
    private fun changeTabsFont(tabLayout: TabLayout) {

        try {
            // Child 0 of a TabLayout is the strip that holds one view per tab; a cast that fails
            // throws ClassCastException, which the general catch below handles.
            val vg = tabLayout.getChildAt(0) as ViewGroup
            val tabsCount = vg.childCount

            for (j in 0 until tabsCount) {
                val vgTab = vg.getChildAt(j) as ViewGroup
                val tabChildCount = vgTab.childCount
                for (i in 0 until tabChildCount) {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * getCount fixes the pager at four pages. FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no fragment for a position yet, so these branches run once per page,
     * and the side effects in them run only then.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            when (position) {
                0 -> {
                    val frag =PlaceholderOverLayFragment()
                    // retainInstance keeps the fragment object across configuration changes
                    // instead of recreating it; the API is deprecated.
                    frag.retainInstance = true
                    return frag
                }
                1 -> {

                    val frag =PlaceholderBorderFragment()
                    frag.retainInstance = true
                    return frag
                }
                2 -> {

                    val frag =PlaceholderWingsFragment()
                    frag.retainInstance = true
                    return frag
                }
                3 -> {
                    // Hides the picture when the stroke page is first created, but
                    // PlaceholderStrokeFragment sets it visible again when it creates its view,
                    // and every adapter bind does the same.
                    setImage.visibility = View.GONE

                    val frag = PlaceholderStrokeFragment()

                    frag.retainInstance = true
                    return frag

                }
            }
            // Reached only for a position outside 0 to 3, which getCount never produces; it hides
            // the colour bar and falls back to the spiral page.
            rlcolorSeekbar!!.visibility = View.GONE

            val frag =PlaceholderOverLayFragment()

            frag.retainInstance = true
            return frag

        }

        override fun getCount(): Int {
            // Show 4 total pages.
            return 4
        }


    }

    /**
     * Each of the four placeholder fragments inflates the same fragment_tabbed layout with a
     * horizontal list and differs only in which companion adapter it attaches. Because the
     * adapters are shared and static, a recreated fragment shows the same list and its current
     * contents.
     */
    class PlaceholderOverLayFragment : Fragment(){

        private var gridView: RecyclerView? = null


        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Forcing the picture visible undoes the hide that SectionsPagerAdapter.getItem
            // applies when the stroke page is created.
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)



            gridView = rootView.findViewById(R.id.recyclerView)

            val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            gridView!!.layoutManager = mLayoutManager
            gridView!!.adapter = mOverLayAdapter

            return rootView

        }

    }

    /**
     * Same structure as the spiral fragment, attached to the border adapter.
     */
    class PlaceholderBorderFragment : Fragment(){

        private var gridView: RecyclerView? = null


        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)

            gridView = rootView.findViewById(R.id.recyclerView)

            val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            gridView!!.layoutManager = mLayoutManager
            gridView!!.adapter = mBorderAdapter

            return rootView

        }

    }
    /**
     * Same structure as the spiral fragment, attached to the wings adapter.
     */
    class PlaceholderWingsFragment : Fragment(){

        private var gridView: RecyclerView? = null


        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            setImage.visibility = View.VISIBLE



            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)

            gridView = rootView.findViewById(R.id.recyclerView)

            val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            gridView!!.layoutManager = mLayoutManager
            gridView!!.adapter = mWingsAdapter

            return rootView

        }
    }
    /**
     * Same structure as the spiral fragment, attached to the stroke adapter; its view creation
     * re-shows the picture hidden in getItem(3).
     */
    class PlaceholderStrokeFragment : Fragment(){

        private var gridView: RecyclerView? = null


        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)



            gridView = rootView.findViewById(R.id.recyclerView)

            val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            gridView!!.layoutManager = mLayoutManager
            gridView!!.adapter = mStrokeAdapter

            return rootView

        }

    }

    /**
     * Binds spiral entries: Picasso loads each thumbnail, and a tap loads the entry's back and
     * front images into setback and setfront. Positions 0 to 2, the built-in entries, are free; a
     * later position works only when the purchase flag is 1 and otherwise opens PurchaseActivity.
     * For example, position 4 with the flag at 0 shows the pro badge, and tapping it opens
     * purchase.
     */
    class OverLayAdapter(
        private val mContext: Context,
        private var mAlSpiral: ArrayList<SpiralPojo>
    ) : RecyclerView.Adapter<OverLayAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverLayAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
            return ViewHolder(v)
        }

        /**
         * Callers pass the same companion list they have just appended to, so the assignment
         * mostly keeps the reference, and notifyDataSetChanged rebinds every row, including the
         * new ones.
         */
        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                // A holder that is not tied to a position reports NO_POSITION, which is -1, and is
                // skipped.
                if (holder.adapterPosition >= 0) {

                    setImage.visibility = View.VISIBLE

                    Picasso.get().load(mAlSpiral[position].getmThumbNail()).placeholder(R.drawable.ic_loader).into(holder.mItemEffectImg)

                    if (position < 3) {
                        holder.ivPro.visibility = View.GONE
                    } else {
                        holder.ivPro.visibility = View.VISIBLE
                    }
                    if(PhotoPopApplication.purchase==1){
                        holder.ivPro.visibility=View.GONE
                    }

                    // The listener captures the bound position for the list lookups and the pro
                    // check, but reads holder.adapterPosition at click time for the clear-all
                    // test.
                    holder.mItemEffectImg.setOnClickListener {

                        if (position < 3) {
                            try {
                                // A tap at adapter position 0 clears all four overlay views
                                // instead of loading anything; any other free position loads its
                                // pair.
                                if (holder.adapterPosition != 0) {

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setback)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfront)


                                    // setImageResource(0) leaves the view with no drawable, which
                                    // clears any stroke art left from the stroke page so it does
                                    // not sit under the new spiral.
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                // Each selection installs a new FaruckSpiralMtl on setback, given
                                // setfront, replacing the previous touch listener on that view.
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else if(PhotoPopApplication.purchase==1){
                            try {
                                if (holder.adapterPosition != 0) {

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setback)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfront)


                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else{
                            mContext.startActivity(Intent(mContext,PurchaseActivity::class.java))
                        }

                    }

                    // Only the row whose position equals selectedPosition gets the accent label
                    // colour; every other row is white.
                    if (selectedPosition == position) {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.colorAccent))

                    } else {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.white))

                    }

                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        /**
         * The CutPasteId suppression silences the lint check on the repeated findViewById calls;
         * the three views are looked up once per holder.
         */
        @SuppressLint("CutPasteId")
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
            val ivPro: AppCompatImageView = itemView.findViewById(R.id.iv_pro)
        }
    }
    /**
     * Behaves like OverLayAdapter over the border list: the free first three positions, the
     * purchase gate, clear-all at position 0, and back and front images loaded into setback and
     * setfront.
     */
    class BorderAdapter(
        private val mContext: Context,
        private var mAlSpiral: ArrayList<SpiralPojo>
    ) : RecyclerView.Adapter<BorderAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorderAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
            return ViewHolder(v)
        }

        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                if (holder.adapterPosition >= 0) {

                    setImage.visibility = View.VISIBLE

                    Picasso.get().load(mAlSpiral[position].getmThumbNail()).placeholder(R.drawable.ic_loader).into(holder.mItemEffectImg)

                    if (position < 3) {
                        holder.ivPro.visibility = View.GONE
                    } else {
                        holder.ivPro.visibility = View.VISIBLE
                    }

                    if(PhotoPopApplication.purchase==1){
                        holder.ivPro.visibility=View.GONE
                    }

                    // For the built-in border entries, the back and front images differ per row,
                    // for example spiral_6 and spiral_5 for the second row, and they replace
                    // whatever spiral art was showing.
                    holder.mItemEffectImg.setOnClickListener {

                        if (position < 3) {
                            try {
                                if (holder.adapterPosition != 0) {

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setback)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfront)


                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else if(PhotoPopApplication.purchase==1){
                            try {
                                if (holder.adapterPosition != 0) {

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setback)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfront)


                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            mContext.startActivity(Intent(mContext,PurchaseActivity::class.java))
                        }

                    }

                    if (selectedPosition == position) {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.colorAccent))

                    } else {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.white))

                    }

                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        @SuppressLint("CutPasteId")
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val ivPro: AppCompatImageView = itemView.findViewById(R.id.iv_pro)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
        }
    }
    /**
     * Differs from the spiral and border adapters in what a tap loads: the entry's front image
     * goes into setback, setfront is cleared, and the back image is not used. The built-in second
     * wing, for example, shows spiral_9 in setback. The colour bar is hidden on this page, and the
     * Wing case of the slider tints only setback.
     */
    class WingsAdapter(
        private val mContext: Context,
        private var mAlSpiral: ArrayList<SpiralPojo>
    ) : RecyclerView.Adapter<WingsAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WingsAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
            return ViewHolder(v)
        }

        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                if (holder.adapterPosition >= 0) {

                    setImage.visibility = View.VISIBLE

                    Picasso.get().load(mAlSpiral[position].getmThumbNail()).placeholder(R.drawable.ic_loader).into(holder.mItemEffectImg)

                    if (position < 3) {
                        holder.ivPro.visibility = View.GONE
                    } else {
                        holder.ivPro.visibility = View.VISIBLE
                    }
                    if(PhotoPopApplication.purchase==1){
                        holder.ivPro.visibility=View.GONE
                    }

                    holder.mItemEffectImg.setOnClickListener {

                        if (position < 3) {
                            try {
                                if (holder.adapterPosition != 0) {

                                    // Wing art goes into the back view, with the front view
                                    // cleared just below, so only one layer of wing art shows.
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setback)


                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else if(PhotoPopApplication.purchase==1){
                            try {
                                if (holder.adapterPosition != 0) {

                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setback)


                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else{
                            mContext.startActivity(Intent(mContext,PurchaseActivity::class.java))
                        }

                    }

                    if (selectedPosition == position) {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.colorAccent))

                    } else {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.white))

                    }

                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        @SuppressLint("CutPasteId")
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
            val ivPro: AppCompatImageView = itemView.findViewById(R.id.iv_pro)
        }
    }
    /**
     * Works the other way round from the other three adapters: a tap clears setback and setfront
     * and loads the entry's back and front images into the stroke pair, then tints them with
     * mSelectedColor. The touch listener is still installed on setback, as in the other adapters.
     */
    class StrokeAdapter(
        private val mContext: Context,
        private var mAlSpiral: ArrayList<SpiralPojo>
    ) : RecyclerView.Adapter<StrokeAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StrokeAdapter.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false)
            return ViewHolder(v)
        }

        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                if (holder.adapterPosition >= 0) {

                    setImage.visibility = View.VISIBLE

                    Picasso.get().load(mAlSpiral[position].getmThumbNail()).placeholder(R.drawable.ic_loader).into(holder.mItemEffectImg)

                    if (position < 3) {
                        holder.ivPro.visibility = View.GONE
                    } else {
                        holder.ivPro.visibility = View.VISIBLE
                    }
                    if(PhotoPopApplication.purchase==1){
                        holder.ivPro.visibility=View.GONE
                    }

                    holder.mItemEffectImg.setOnClickListener {

                        if (position < 3) {
                            try {
                                if (holder.adapterPosition != 0) {

                                    // Clearing the spiral pair first leaves only the stroke pair
                                    // showing art after the load.
                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setbackstroke)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfrontstroke)


                                    // Reapplies the last picked colour (white until one is
                                    // picked). Set on the views, so it holds for the image that
                                    // Picasso sets once loaded.
                                    setbackstroke!!.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                                    setfrontstroke!!.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else if(PhotoPopApplication.purchase==1){
                            try {
                                if (holder.adapterPosition != 0) {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)

                                    Picasso.get().load(mAlSpiral[position].getmBackImage()).placeholder(R.drawable.ic_loader).into(setbackstroke)
                                    Picasso.get().load(mAlSpiral[position].getmFrontImage()).placeholder(R.drawable.ic_loader).into(setfrontstroke)


                                    // The purchase branch repeats the free branch's load and tint
                                    // for positions 3 and up.
                                    setbackstroke!!.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                                    setfrontstroke!!.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                                } else {

                                    setback!!.setImageResource(0)
                                    setfront!!.setImageResource(0)
                                    setbackstroke!!.setImageResource(0)
                                    setfrontstroke!!.setImageResource(0)
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                            }catch (e:Exception){
                                e.printStackTrace()
                                Toast.makeText(mContext,"Error${e.message}", Toast.LENGTH_SHORT).show()

                            }
                        }else{
                            mContext.startActivity(Intent(mContext,PurchaseActivity::class.java))
                        }

                    }

                    if (selectedPosition == position) {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.colorAccent))

                    } else {
                        holder.teffect.setTextColor(PhotoPopApplication.getInstance().resources.getColor(R.color.white))

                    }

                }
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        @SuppressLint("CutPasteId")
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
            val ivPro: AppCompatImageView = itemView.findViewById(R.id.iv_pro)
        }
    }

    @SuppressLint("BinaryOperationInTimber")

    @Suppress("DEPRECATION")
    fun getImageUri(myImage: Bitmap): Uri? {
        val archive = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/"

        val archiveDir = File(archive)
        // The result of mkdirs is not checked; if the folder is missing, the failure shows up as
        // FileNotFoundException when the stream is opened and the method returns null.
        archiveDir.mkdirs()

        try {
            val bitmapFactoryOptions = BitmapFactory.Options()
            bitmapFactoryOptions.inSampleSize = 5
            val path = archive + "SuperPower.jpg"
            val myImageFile = File(archive, "SuperPower.jpg")
            val fos = FileOutputStream(myImageFile)
            val bos = BufferedOutputStream(fos)
            try {
                myImage.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            bos.close()

            return Uri.fromFile(myImageFile)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null


    }

    /**
     * Only request 292, the mask editor, is handled, and resultCode is not checked, so a cancelled
     * edit also reads back whatever the editor left in its static fields. The work runs 100 ms
     * later through the main-thread handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 292) {
            handler.postDelayed({
                try {
                    // The previous mask is recycled unless the editor returned that same object,
                    // because recycling it would also destroy the mask about to be used.
                    if (mMask != null && !mMask!!.isRecycled && mMask != FaruckAdjustMaskActivity.mMask) {
                        mMask!!.recycle()
                    }

                    mOriginal = FaruckAdjustMaskActivity.mOriginal
                    mMask = FaruckAdjustMaskActivity.mMask

                    // Clearing the editor's static fields leaves this activity's companion fields
                    // as the only shared holders of the bitmaps.
                    FaruckAdjustMaskActivity.mOriginal = null
                    FaruckAdjustMaskActivity.mMask = null

                    // The tinted preview is built and flashed only when both bitmaps came back
                    // usable; if animMerge returns null the preview view is cleared and hidden.
                    if (mOriginal != null && !mOriginal!!.isRecycled && mMask != null && !mMask!!.isRecycled) {
                        val bitmap = animMerge(mOriginal, mMask)
                        if (bitmap != null && !bitmap.isRecycled) {
                            outputImgView.setImageBitmap(bitmap)
                            outputImgView.visibility = View.VISIBLE
                            animSetup()
                        } else {
                            outputImgView.setImageBitmap(null)
                            outputImgView.visibility = View.INVISIBLE
                        }

                    }

                    // Builds the cut-out at the mask's size: the original is drawn first, then
                    // DST_IN keeps each of its pixels scaled by the mask's alpha at that spot, so
                    // mask alpha 128 leaves a pixel at about half its opacity and alpha 0 removes
                    // it. A null mask or original throws NullPointerException, which is caught
                    // below, and the views keep their previous bitmaps.
                    val cutOut = Bitmap.createBitmap(mMask!!.width, mMask!!.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(cutOut)
                    val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    pointPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                    canvas.drawBitmap(mOriginal!!, 0f, 0f, null)
                    canvas.drawBitmap(mMask!!, 0f, 0f, pointPaint)
                    pointPaint.xfermode = null

                    setImage.setImageBitmap(mOriginal)
                    setimg.setImageBitmap(cutOut)


                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }, 100)
        }

    }

    /**
     * Returns null for a null or recycled input. Otherwise it copies the original into a new ARGB
     * bitmap of the original's size and draws the mask over it at 0,0 without scaling, through a
     * colour matrix that derives every output channel from the mask's alpha alone.
     */
    fun animMerge(bitmap: Bitmap?, mask: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled
                || mask == null || mask.isRecycled) {
            return null
        }

        val copy = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(copy)
        val paint = Paint()
        // Each output channel comes only from mask alpha: red is 0.957a, green is 0, blue is 0.69a
        // and alpha is 0.5a. An opaque mask pixel (a = 255) draws about (244, 0, 176) at alpha 128
        // over the original, and transparent mask pixels add nothing.
        val colorMatrix = ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0.957f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0.69f, 0f,
                0f, 0f, 0f, 0.5f, 0f))
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)

        paint.isAntiAlias = true
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.drawBitmap(mask, 0f, 0f, paint)

        return copy
    }

    /**
     * Animates alpha from 0 to 1 over 500 ms with three reversed repeats, giving four runs in two
     * seconds: 0→1, 1→0, 0→1, 1→0. It ends at alpha 0, the end listener hides the view, and 20 ms
     * later alpha returns to 1 so the next preview starts from full opacity.
     */
    fun animSetup() {
        if (mOriginal == null || mOriginal!!.isRecycled) {
            outputImgView.setImageBitmap(null)
            mOriginal = null
        }
        outputImgView.visibility = View.VISIBLE
        outputImgView.alpha = 0f
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.repeatCount = 3
        animator.repeatMode = ValueAnimator.REVERSE
        animator.addUpdateListener { animation -> outputImgView.alpha = animation.animatedValue as Float }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                outputImgView.visibility = View.INVISIBLE

                handler.postDelayed({ outputImgView.alpha = 1f }, 20)
            }
        })
        animator.start()

    }


    /**
     * Treats the URI's path as a filesystem path, so it acts only on file-style URIs;
     * requireNonNull throws when the URI has no path, and the result of the deletion is only
     * printed.
     */
    fun deleteUri(uri: Uri){

        var file = File(Objects.requireNonNull(uri.path))
        if (file.exists()){
            if(file.delete()){
                System.out.println("file Deleted :" + uri.path!!)
            } else {
                System.out.println("file not Deleted :" + uri.path!!)
            }
        }
    }

    private fun scrollToCenter(
        v: View,
        recyclerView: RecyclerView,
        linearLayoutManager: LinearLayoutManager
    ) {
        // The offset puts the item's centre at the list's centre: in a 1080 px list an item 200 px
        // wide gets 1080 / 2 − 200 / 2 = 440, so its left edge lands at 440 px.
        val offset = recyclerView.width / 2 - v.width / 2
        linearLayoutManager.scrollToPositionWithOffset(recyclerView.getChildPosition(v), offset)
    }

    /**
     * Showing the loading bar marks segmentation as running, which blocks the crop and ok buttons
     * until LoadSegmentsAsyncTask hides it; the activity is passed to the task chain so the second
     * task can finish it or start the editor.
     */
    private fun initModel() {
        mLlloadBarItem!!.visibility = View.VISIBLE
        InitializeModelAsyncTask().execute(this)
    }

    /**
     * Looks up the first AppXML row whose refCode matches, fetching only the jsonFile and
     * jsonChangeTag keys, then downloads the JSON file that row points to. A missing row or
     * network failure arrives as a non-null exception in the callback and is ignored, leaving the
     * list with its built-in entries.
     */
    fun loadSpiral(refCode: Int, type: String) {
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"))
            query.whereEqualTo("refCode", refCode)
            query.getFirstInBackground { parseObject, e ->
                if (e == null) {
                    try {
                        try {
                            // The cast throws when jsonFile is absent or not a ParseFile; the
                            // inner catch handles that, so nothing is fetched for this type.
                            val fileObject = parseObject.get("jsonFile") as ParseFile
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequest(fileObject.url, type)
                            } else {
                                Toast.makeText(this, "Please enable internet for more!", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    } catch (e1: IllegalStateException) {
                        e1.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    private fun makeJsonObjectRequest(jsonUrl: String, type: String) {
        val jsonObjReq = JsonObjectRequest(Request.Method.GET, jsonUrl, null,
            { response: JSONObject ->
                Log.d(TAG, response.toString())
                try {
                    val imageUrl = response.getString("imageUrl")
                    // the asset base address is rewritten before it is used
                    val baseUrl = imageUrl.replace("examplestudioone", "examplestudiotwo")
                    // A JSONException, from a missing imageUrl or array for example, abandons the
                    // rest of the response; entries already appended stay in the list but the
                    // adapter is not notified for them.
                    val jsonArray = response.getJSONArray(type.lowercase(Locale.getDefault()))
                    for (i in 0 until jsonArray.length()) {
                        val spiralPojo = SpiralPojo()
                        val jsonObject = jsonArray.getJSONObject(i)
                        if (jsonObject.has("thumbnail")) {
                            spiralPojo.setmThumbNail(baseUrl + jsonObject.getString("thumbnail"))
                        }
                        if (jsonObject.has("assets")) {
                            val assets = jsonObject.getJSONObject("assets")
                            if (assets.has("frontSpiral")) {
                                spiralPojo.setmFrontImage(baseUrl + assets.getString("frontSpiral"))
                            }
                            if (assets.has("backSpiral")) {
                                spiralPojo.setmBackImage(baseUrl + assets.getString("backSpiral"))
                            }
                        }
                        when (type) {
                            "Spiral" -> mAlSpiral.add(spiralPojo)
                            "Stroke" -> mAlStroke.add(spiralPojo)
                            "Wing" -> mAlWing.add(spiralPojo)
                            "Border" -> mAlBorder.add(spiralPojo)
                        }
                    }
                    // Volley delivers responses on the main thread, so this block runs right away;
                    // updateList rebinds every row, which brings in the new entries.
                    runOnUiThread {
                        when (type) {
                            "Spiral" -> mOverLayAdapter.updateList(mAlSpiral)
                            "Stroke" -> mStrokeAdapter.updateList(mAlStroke)
                            "Wing" -> mWingsAdapter.updateList(mAlWing)
                            "Border" -> mBorderAdapter.updateList(mAlBorder)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            { error: VolleyError ->
                VolleyLog.d(TAG, "Error: " + error.message)
            })
        // Goes through the application's shared request queue; failures are only logged by the
        // error listener.
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
    }

    /**
     * Clears the static lists so the next instance starts from its own built-in entries, then
     * recycles the three segmentation bitmaps. A null bitmap throws at its recycle call and skips
     * the ones after it, and the catch keeps super.onDestroy from being skipped.
     */
    override fun onDestroy() {
        try {
            mAlSpiral.clear()
            mAlBorder.clear()
            mAlWing.clear()
            mAlStroke.clear()
            if (mOverLayAdapter != null) {
                mOverLayAdapter
            }
            if (mBorderAdapter != null) {
                mBorderAdapter
            }
            if (mWingsAdapter != null) {
                mWingsAdapter
            }
            if (mStrokeAdapter != null) {
                mStrokeAdapter
            }
            mOriginal!!.recycle()
            mMask!!.recycle()
            mCropped!!.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Runs the DeeplabModel's initialization with the application context off the main thread. On
     * success it chains LoadSegmentsAsyncTask with the same activity, and on failure it shows a
     * toast and leaves the loading bar visible.
     */
    private class InitializeModelAsyncTask : AsyncTask<Activity, Void, Boolean>() {

        lateinit var mActivity: Activity

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)

            if (result!!) {
                LoadSegmentsAsyncTask().execute(mActivity)
            } else {
                Toast.makeText(GlobalContextWrapper.getContext(), "Failed", Toast.LENGTH_SHORT).show()
            }

        }

        override fun doInBackground(vararg activities: Activity?): Boolean {
            val activity = activities[0]!!

            // mActivity is written in doInBackground and read in onPostExecute; AsyncTask orders
            // those calls and makes writes from the background step visible to the result step.
            mActivity = activity

            val result = DeeplabModel.getInstance().initialize(GlobalContextWrapper.getContext())

            Logger.debug("initialize deeplab model: %s", result)
            return result
        }
    }

    /**
     * Produces the segmentation list off the main thread and, on the main thread, publishes it
     * into the companion fields, installs the default spiral art and opens the mask editor
     * straight away.
     */
    private class LoadSegmentsAsyncTask : AsyncTask<Activity, Void, List<SegmentBitmap>>() {

        lateinit var mActivity: Activity

        override fun onPostExecute(segments: List<SegmentBitmap>?) {
            super.onPostExecute(segments)

            // A list short of the three entries counts as failure: an early return, or an
            // exception after the original was added, leaves no mask and cropped bitmap to read.
            if (segments!!.size < 3) {
                Toast.makeText(GlobalContextWrapper.getContext(), "Failed", Toast.LENGTH_SHORT).show()
                mActivity.finish()
            } else {
                // Hiding the loading bar is what releases the crop and ok buttons, whose listeners
                // check its visibility.
                mLlloadBarItem!!.visibility = View.GONE
                mCrop.isClickable = true
                ok_action.isClickable = true
                // When segmentation found no mask, entries 1 and 2 hold null, so mMask and
                // mCropped become null and the editor receives a null mask.
                mOriginal = segments[0].bitmap
                mMask = segments[1].bitmap
                mCropped = segments[2].bitmap

                // The default art matches the second built-in spiral entry, with spiral_blur
                // behind and spiral_2 in front.
                val borderUri = Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_blur).toString()
                Picasso.get().load(borderUri).placeholder(R.drawable.ic_loader).into(setback)

                val borderUri2 = Uri.parse("android.resource://com.telrania.photoPop/" + R.drawable.spiral_2).toString()
                Picasso.get().load(borderUri2).placeholder(R.drawable.ic_loader).into(setfront)

                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront))

                // Hands the bitmaps to the editor through its static fields; its result comes back
                // to onActivityResult under request code 292.
                FaruckAdjustMaskActivity.mOriginal = mOriginal
                FaruckAdjustMaskActivity.mMask = mMask

                val intent = Intent(mActivity, FaruckAdjustMaskActivity::class.java)
                intent.putExtra("From", "fromSpiral")
                mActivity.startActivityForResult(intent, 292)
            }


        }

        /**
         * Decodes only the bounds. It returns true when the image is taller than wide, so a square
         * image counts as horizontal; an unreadable file reports -1 for both sizes and also gives
         * false.
         */
        private fun checkAndReportDimen(filePath: String?): Boolean {
            if (TextUtils.isEmpty(filePath)) {
                return false
            }

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            val w = options.outWidth
            val h = options.outHeight

            Logger.debug("original image dimen: %d x %d", w, h)

            return h > w
        }

        /**
         * Returns null for a missing input or an empty original. Otherwise the mask is drawn with
         * DST_IN over a copy of the original, which keeps each original pixel scaled by the mask
         * alpha at the same spot. The mask is drawn at 0,0 without scaling, so doInBackground
         * first scales it to the original's size.
         */
        private fun cropBitmapWithMask(original: Bitmap?, mask: Bitmap?): Bitmap? {
            if (original == null || mask == null) {
                return null
            }

            val width = original.width
            val height = original.height

            if (width <= 0 || height <= 0) {
                return null
            }

            val cropped = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888)

            val canvas = Canvas(cropped)
            val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            pointPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            canvas.drawBitmap(original, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, pointPaint)
            pointPaint.xfermode = null


            return cropped
        }

        fun getImageUriForMask(inContext: Context, inImage: Bitmap): Uri {

            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // insertImage saves the picture into the media store and returns a content URI string,
            // or null on failure; Uri.parse(null) then throws, and doInBackground's catch turns
            // that into a short list and the failure path.
            val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
            // The media store row and its file are removed at the end of doInBackground, once the
            // file has been read.

            return Uri.parse(path)
        }

        /**
         * Decodes in two passes: the bounds pass fills outWidth and outHeight, then the real pass
         * uses the sample size calculated from them. An empty path gives null, and an unreadable
         * file also yields null from BitmapFactory.
         */
        fun decodeBitmapFromFile(filePath: String?,
                                 reqWidth: Int, reqHeight: Int): Bitmap? {

            if (TextUtils.isEmpty(filePath)) {
                return null
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false

            return BitmapFactory.decodeFile(filePath, options)
        }

        /**
         * Worked example: a 4000×3000 image with a requested 1000×750 has halves of 2000 and 1500.
         * Size 1 passes the test and becomes 2; size 2 passes (1000 ≥ 1000 and 750 ≥ 750) and
         * becomes 4; at 4 the test fails (500 and 375). The result is 4, so the decode is
         * 1000×750. An image already within bounds stays at 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options,
                                  reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Largest power of two that keeps both halved dimensions at
                // least as large as the requested ones.
                while (halfHeight / inSampleSize >= reqHeight
                        && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Returns a list of up to three SegmentBitmaps: original, mask and cropped, in that order.
         * Any early exit or caught exception returns what was added so far, which onPostExecute
         * treats as failure when fewer than three are present.
         */
        override fun doInBackground(vararg activities: Activity?): List<SegmentBitmap> {

            val activity = activities[0]!!

            mActivity = activity

            val result = ArrayList<SegmentBitmap>()

            try {
                // With no global context, or no resources, the list is returned empty.
                val context = GlobalContextWrapper.getContext()
                        ?: return result

                val resources = context.resources

                if (resources == null) {
                    return result
                }

                val deeplabModel: DeeplabInterface = DeeplabModel.getInstance()

                // The selected bitmap is written into the media store and its file path resolved,
                // so it can be decoded again at a display size; a null cImg throws here and ends
                // the work with an empty list.
                val path = FilePickUtils.getPath(context, getImageUriForMask(GlobalContextWrapper.getContext(), SelectImageActivity.cImg!!))
                Logger.debug("file to mask: %s", path)

                if (TextUtils.isEmpty(path)) {
                    return result
                }

                val isVerticalImage = checkAndReportDimen(path)

                // Target display sizes come from dimension resources chosen by orientation, and
                // decodeBitmapFromFile samples the file down toward them.
                val imageWidth = resources
                        .getDimensionPixelSize(if (isVerticalImage) R.dimen.image_width_v else R.dimen.image_width_h)
                val imageHeight = resources
                        .getDimensionPixelSize(if (isVerticalImage) R.dimen.image_height_v else R.dimen.image_height_h)

                Logger.debug("display image dimen: [%d x %d]", imageWidth, imageHeight)

                val original = decodeBitmapFromFile(path, imageWidth, imageHeight)
                        ?: return result

                result.add(SegmentBitmap(
                        R.string.label_original, original))

                val originalWidth = original.width
                val originalHeight = original.height
                Logger.debug("decoded file dimen: [%d x %d]", originalWidth, originalHeight)

                val scaledSize = deeplabModel.inputSize
                var mask: Bitmap? = null
                var cropped: Bitmap? = null

                // Scales so the longer side equals the model's input size. With an input size of
                // 500, for example, a 1000×750 original gives a ratio of 0.5 and a 500×375 image
                // for the model.
                val ratio = scaledSize.toFloat() / max(original.width, original.height)
                val scaledWidth = Math.round(originalWidth * ratio)
                val scaledHeight = Math.round(originalHeight * ratio)

                Logger.debug("resize bitmap: ratio = %f, [%d x %d] -> [%d x %d]",
                        ratio, originalWidth, originalHeight, scaledWidth, scaledHeight)

                val bitmapScaled = com.telrania.photoPop.deeplab.ml.ImageUtils.tfResizeBilinear(original, scaledWidth, scaledHeight)

                var segMask = deeplabModel.segment(bitmapScaled)

                if (segMask != null) {
                    // Takes the centred scaledWidth × scaledHeight region of the model's mask,
                    // then scales it back to the original's size. A 500×500 mask with a 500×375
                    // image is clipped at offsets (0, 62), then scaled to 1000×750 so
                    // cropBitmapWithMask can draw it unscaled.
                    segMask = BitmapUtils.createClippedBitmap(segMask,
                            (segMask.width - scaledWidth) / 2,
                            (segMask.height - scaledHeight) / 2,
                            scaledWidth,
                            scaledHeight)

                    segMask = BitmapUtils.scaleBitmap(segMask, originalWidth, originalHeight)
                    mask = segMask

                    result.add(SegmentBitmap(
                            R.string.label_mask, mask))

                    cropped = cropBitmapWithMask(original, mask)

                    result.add(SegmentBitmap(
                            R.string.label_cropped, cropped!!))
                } else {
                    // Null placeholders keep the list at three entries, so onPostExecute takes the
                    // success path and the editor opens with a null mask.
                    result.add(SegmentBitmap(R.string.label_mask, null))
                    result.add(SegmentBitmap(R.string.label_cropped, null))
                }

                // Removes the media store row made for the image (the store deletes its file), then
                // the file itself where the path is a copy in the cache.
                delete(mActivity, File(path))
                File(path).delete()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Deletes the media store files row whose _data column equals the file's path, tries once
         * more if the file still exists, and reports success as the file no longer existing.
         */
        fun delete(context: Context, file: File): Boolean {
            val selectionArgs = arrayOf(file.absolutePath)

            val contentResolver = context.contentResolver

            val filesUri = MediaStore.Files.getContentUri("external")

            // delete
            contentResolver.delete(filesUri, "_data=?", selectionArgs)

            if (file.exists()) {
                contentResolver.delete(filesUri, "_data=?", selectionArgs)
            }

            // did it work?
            return !file.exists()
        }
    }
}
