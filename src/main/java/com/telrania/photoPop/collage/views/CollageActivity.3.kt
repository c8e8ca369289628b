package com.telrania.photoPop.collage.views

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.os.StrictMode
import android.text.Layout
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.Builder
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.BitmapStickerIcon
import com.TextSticker.DeleteIconEvent
import com.TextSticker.FlipHorizontallyEvent
import com.TextSticker.FlipVerticallyEvent
import com.TextSticker.Sticker
import com.TextSticker.StickerView
import com.TextSticker.TextSticker
import com.TextSticker.ZoomIconEvent
import com.telrania.photoPop.R
import com.telrania.photoPop.admobAds.loadInterstitial
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.Bgpojo
import com.telrania.photoPop.collage.models.FontProvider
import com.telrania.photoPop.collage.models.FontsAdapter
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    //shadow
    private lateinit var shadow : ImageView
    private lateinit var shadowlayout : LinearLayout
    private lateinit var shadowok : ImageView
    private lateinit var opacitylayout : LinearLayout
    private lateinit var opacityok : ImageView
    private lateinit var sizelayout : LinearLayout
    private lateinit var sizeok : ImageView

    // Text Sticker properties
    private val TAG = ""
    private lateinit var colorlayout: LinearLayout
    internal lateinit var stickerGridView: GridView
    internal lateinit var stickerGridViewCategory: GridView
    private lateinit var hide_view: ImageButton
    internal lateinit var overlayGridView: GridView
    private lateinit var overlayGridData: ArrayList<Bitmap>
    private lateinit var overlayGridViewCategory: GridView
    private lateinit var mProgressContainer: LinearLayout
    private lateinit var selectedimages: ArrayList<Bitmap>
    private lateinit var line: TextView
    private lateinit var colorseekbar: SeekBar
    private lateinit var backgroundimage: ImageView
    private lateinit var mContentRootView: RelativeLayout
    private lateinit var typeface: Typeface
    private lateinit var hidetextlayout: ImageButton
    private lateinit var backgroundbtn: LinearLayout
    private lateinit var gallerybtn: LinearLayout
    private lateinit var overlaybtn: LinearLayout
    private lateinit var stickerbtn: LinearLayout
    private lateinit var textbtn: LinearLayout
    private lateinit var savebtn: LinearLayout
    private lateinit var backgroundimg: ImageView
    private lateinit var galleryimg: ImageView
    private lateinit var overlayimg: ImageView
    private lateinit var stickerimg: ImageView
    private lateinit var textimg: ImageView
    private lateinit var saveimg: ImageView
    private lateinit var backgroundtext: TextView
    private lateinit var gallerytext: TextView
    private lateinit var overlaytext: TextView
    private lateinit var stickertext: TextView
    private lateinit var texttext: TextView
    private lateinit var savetext: TextView
    private lateinit var deletebg: ImageButton
    private lateinit var dlg: ProgressDialog
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private lateinit var textbuttonscroll: HorizontalScrollView
    private lateinit var italic: ImageView
    private lateinit var underline: ImageView
    private lateinit var bold: ImageView
    private lateinit var txtopacity: ImageView
    private lateinit var textcolor: ImageView
    private lateinit var textfont: ImageView
    private lateinit var size: ImageView
    private lateinit var opacitybar: SeekBar
    private lateinit var addtext: ImageView
    private lateinit var shadowbar: SeekBar
    private lateinit var sizebar: SeekBar
    private lateinit var inflater: LayoutInflater
    internal lateinit var mainstickerview: StickerView
    private lateinit var mViewsBorder: ArrayList<View>
    private lateinit var mViews: ArrayList<View>
    private var activeColor: Int = 0
    private var deactiveColor: Int = 0
    private var mCurrentViewBorder: StickerViewBorder? = null
    private lateinit var bgbuttonscroll: HorizontalScrollView
    private var bglistpos: Int = 0
    private var bgrefcode: Int = 0
    private lateinit var bgarraylist: ArrayList<Bgpojo>
    private lateinit var bgrecyclerview: RecyclerView
    private lateinit var bgAdapter: BgAdapter
    private lateinit var fontProvider: FontProvider
    private lateinit var mSave: AppCompatImageView
    private lateinit var mBack: AppCompatImageView
    internal lateinit var textsticker: TextSticker
    private var string: String? = null
    /**
     * Holds the text typed in the last add or update dialog; getString throws if this has not been
     * set.
     */
    fun setString(string: String) {
        this.string = string
    }

    /**
     * Uses !!, so it throws a NullPointerException when called before setString.
     */
    fun getString(): String {
        return string!!
    }

    /**
     * Holds the current sticker's text while its update dialog is open; getString2 throws if this
     * has not been set.
     */
    private var string2: String? = null
    fun setString2(string2: String) {
        this.string2 = string2
    }

    fun getString2(): String {
        return string2!!
    }

    private var shader: Shader? = null
    private lateinit var texturebitmap: Bitmap
    /**
     * Returns null when shader has not been assigned.
     */
    fun getShader2(): Shader? {
        return shader
    }


    /**
     * Codes 1 to 6 highlight background, gallery, overlay, sticker, text and save. The second
     * block dims other buttons only for 1 and 2 to 5; 0 and 6 change nothing there, and nothing
     * resets the previously highlighted button for 2 to 5 other than background and save.
     */
    private fun setbuttonhighlight(num: Int) {
        when (num) {
            1 -> {
                backgroundimg.setImageResource(R.drawable.ic_clear)
                backgroundtext.setTextColor(resources.getColor(R.color.hightlight))
                backgroundtext.setTypeface(typeface)
            }
            2 -> {
                galleryimg.setImageResource(R.drawable.ic_photo_library)
                gallerytext.setTextColor(resources.getColor(R.color.hightlight))
                gallerytext.setTypeface(typeface)
            }
            3 -> {
                overlayimg.setImageResource(R.drawable.ic_layers)
                overlaytext.setTextColor(resources.getColor(R.color.hightlight))
                overlaytext.setTypeface(typeface)
            }
            4 -> {
                stickerimg.setImageResource(R.drawable.ic_sticker)
                stickertext.setTextColor(resources.getColor(R.color.hightlight))
                stickertext.setTypeface(typeface)
            }
            5 -> {
                textimg.setImageResource(R.drawable.ic_text)
                texttext.setTextColor(resources.getColor(R.color.hightlight))
                texttext.setTypeface(typeface)
            }
            6 -> {
                saveimg.setImageResource(R.drawable.ic_checked)
                savetext.setTextColor(resources.getColor(R.color.hightlight))
                savetext.setTypeface(typeface)
            }
        }


        // Codes 2 to 5 dim only background and save; code 1 dims every other button.
        when (num) {
            2,3,4,5 -> {
                backgroundimg.setImageResource(R.drawable.ic_light_clear)
                backgroundtext.setTextColor(resources.getColor(R.color.white))
                backgroundtext.typeface = typeface
                saveimg.setImageResource(R.drawable.ic_light_checked)
                savetext.setTextColor(resources.getColor(R.color.white))
                savetext.typeface = typeface
            }
            1 -> {
                galleryimg.setImageResource(R.drawable.ic_image_collage_light)
                gallerytext.setTextColor(resources.getColor(R.color.white))
                gallerytext.typeface = typeface
                overlayimg.setImageResource(R.drawable.ic_overlay_collage_light)
                overlaytext.setTextColor(resources.getColor(R.color.white))
                overlaytext.typeface = typeface
                stickerimg.setImageResource(R.drawable.ic_sticker_collage_light)
                stickertext.setTextColor(resources.getColor(R.color.white))
                stickertext.typeface = typeface
                textimg.setImageResource(R.drawable.ic_text_collage_light)
                texttext.setTextColor(resources.getColor(R.color.white))
                texttext.typeface = typeface
                saveimg.setImageResource(R.drawable.ic_light_checked)
                savetext.setTextColor(resources.getColor(R.color.white))
                savetext.typeface = typeface
            }
        }
    }

    companion object {
        /**
         * Set to the background view when a gallery or bundled background is chosen and cleared by
         * deletebg; mSave uses null to decide between the drawable and a screenshot.
         */
        var bgimage: ImageView? = null
        private val PICK_IMAGE_MULTIPLE = 101
        val RESULT_OK_IMAGES = 9732
        /**
         * Shared with SaveActivity; mSave sets this just before starting it.
         */
        internal var collage_bitmap: Bitmap? = null
    }
    fun getShadowlayout(): LinearLayout{
        return shadowlayout
    }

    fun getOpacitylayout(): LinearLayout{
        return opacitylayout
    }

    fun getSizelayout(): LinearLayout{
        return sizelayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setContentView(R.layout.activity_collage)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // Only non-purchasers get the interstitial; the purchase flag is compared to 1.
        if (PhotoPopApplication.purchase != 1) {
            loadInterstitial(this, getString(R.string.admob_full_ad)) { }
        }

        // Static flag read by NewEffectsActivity; set before any user action so that activity
        // knows it was reached from a collage.
        NewEffectsActivity.isCollage = true
        mProgressContainer = findViewById(R.id.loadbaritem)
        activeColor = resources.getColor(R.color.android_blue_light)
        deactiveColor = resources.getColor(R.color.black)
        dlg = ProgressDialog(this)
        line = findViewById(R.id.line)
        backgroundimage = findViewById(R.id.backgroundimage)
        backgroundimage.setBackgroundColor(resources.getColor(R.color.collagebgcolor))
        mContentRootView = findViewById(R.id.container)
        typeface = Typeface.createFromAsset(assets, "Montserrat-Bold.ttf")
        //colors
        colorlayout = findViewById(R.id.colorlayout)
        colorseekbar = findViewById(R.id.colorseekbar)
        backgroundbtn = findViewById(R.id.backgroundsbtn)
        gallerybtn = findViewById(R.id.gallerybtn)
        overlaybtn = findViewById(R.id.overlaybtn)
        stickerbtn = findViewById(R.id.stickerbtn)
        textbtn = findViewById(R.id.textbtn)
        savebtn = findViewById(R.id.savebtn)
        mSave = findViewById(R.id.next)
        mBack = findViewById(R.id.previous)
        backgroundimg = findViewById(R.id.backgroundsimg)
        galleryimg = findViewById(R.id.galleryimg)
        overlayimg = findViewById(R.id.overlayimg)
        stickerimg = findViewById(R.id.stickerimg)
        textimg = findViewById(R.id.textimg)
        saveimg = findViewById(R.id.saveimg)
        backgroundtext = findViewById(R.id.backgroundtext)
        gallerytext = findViewById(R.id.gallerytext)
        overlaytext = findViewById(R.id.overlaytext)
        stickertext = findViewById(R.id.stickertext)
        texttext = findViewById(R.id.texttext)
        savetext = findViewById(R.id.savetext)
        hidetextlayout = findViewById(R.id.hidetextlayout)
        selectedimages = ArrayList()
        stickerGridView = findViewById(R.id.stickerGridView)
        stickerGridViewCategory = findViewById(R.id.stickerGridViewCategory)
        hide_view = findViewById(R.id.hide_view)
        overlayGridView = findViewById(R.id.overlayGridView)
        overlayGridData = ArrayList()
        overlayGridViewCategory = findViewById(R.id.overlayGridViewCategory)
        //backgrounds
        deletebg = findViewById(R.id.deletebg)
        initbg()
        bgbuttonscroll = findViewById(R.id.bgbtnscroll)
        // The background list starts empty and is only filled by fetchbgimg when the background
        // button first finds it empty.
        bgrefcode = 299
        bglistpos = 0
        bgrecyclerview = findViewById(R.id.bgrecyclerview)
        bgarraylist = ArrayList()
        bgAdapter = BgAdapter(bgarraylist)
        bgrecyclerview.adapter = bgAdapter
        // Backgrounds are shown two per row.
        bgrecyclerview.layoutManager = GridLayoutManager(this, 2)
        //textsticker
        mViews = ArrayList()
        mViewsBorder = ArrayList()
        inflater = LayoutInflater.from(this)
        mainstickerview = findViewById(R.id.mainstickerview)
        textbuttonscroll = findViewById(R.id.textbuttonsscroll)
        opacitybar = findViewById(R.id.opacitybar)
        shadowbar = findViewById(R.id.shadowbar)
        sizebar = findViewById(R.id.sizebar)
        italic = findViewById(R.id.italicbutton)
        underline = findViewById(R.id.underlinebutton)
        bold = findViewById(R.id.boldbutton)
        txtopacity = findViewById(R.id.textopacity)
        shadow = findViewById(R.id.textshadow)
        textcolor = findViewById(R.id.textcolorbutton)
        textfont = findViewById(R.id.textfont)
        size = findViewById(R.id.textsize)
        addtext = findViewById(R.id.addbutton)

        //shadow
        shadowlayout = findViewById(R.id.shadowlayout)
        shadowok = findViewById(R.id.shadowok)
        opacitylayout = findViewById(R.id.opacitylayout)
        opacityok = findViewById(R.id.opacityok)
        sizelayout = findViewById(R.id.sizelayout)
        sizeok = findViewById(R.id.sizeok)

        val resources = this.resources
        fontProvider = FontProvider(resources)

        // The second argument is the icon's position on the sticker's frame; each of the four
        // icons uses a different value from 0 to 3.
        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_delete
            ), 1
        )
        deleteIcon.iconEvent = DeleteIconEvent()

        val zoomIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_resize
            ), 3
        )
        zoomIcon.iconEvent = ZoomIconEvent()

        val flipHorizontallyIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip_horizontal
            ), 0
        )
        flipHorizontallyIcon.iconEvent = FlipHorizontallyEvent()

        val flipVerticallyIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip_vertical
            ), 2
        )
        flipVerticallyIcon.iconEvent = FlipVerticallyEvent()


        // Stickers can be moved (not locked) but are constrained to the view's bounds.
        mainstickerview.icons = listOf(deleteIcon, zoomIcon, flipHorizontallyIcon, flipVerticallyIcon)
        mainstickerview.setLocked(false)
        mainstickerview.setConstrained(true)

        textsticker = TextSticker(this)
        val drawable = ContextCompat.getDrawable(
            applicationContext,
            R.drawable.sticker_transparent_background
        )
        // When the transparent background drawable is missing, the sticker keeps its default
        // drawable.
        if (drawable != null) {
            textsticker.setDrawable(drawable)
        }

        textsticker.setText("Edit Me!")
        textsticker.setTextColor(Color.BLACK)
        textsticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        // This initial sticker is never added to the view here; it only acts as a placeholder
        // until add or update dialogs replace it.
        textsticker.resizeText()
        mainstickerview.setOnStickerOperationListener(
            object : StickerView.OnStickerOperationListener {
        override fun onStickerAdded(sticker: Sticker) {
        }

        override fun onStickerClicked(sticker: Sticker) {
            Log.d(TAG, "onStickerClicked")
        }

        override fun onStickerDeleted(sticker: Sticker) {
            Log.d(TAG, "onStickerDeleted")
        }

        override fun onStickerDragFinished(sticker: Sticker) {
            Log.d(TAG, "onStickerDragFinished")
        }

        override fun onStickerTouchedDown(sticker: Sticker) {
            Log.d(TAG, "onStickerTouchedDown")
        }

        override fun onStickerZoomFinished(sticker: Sticker) {
            Log.d(TAG, "onStickerZoomFinished")
        }

        override fun onStickerNotClicked() {
            // The view is redrawn only when the current sticker is a TextSticker.
            if (mainstickerview.currentSticker is TextSticker) {
                mainstickerview.invalidate()
                Log.d(TAG, "onStickerNotClicked")
            }

        }

        override fun onStickerFlipped(sticker: Sticker) {
            Log.d(TAG, "onStickerFlipped")
        }

        // Only a TextSticker can be edited here; other sticker types fall through to the log line.
        override fun onStickerDoubleTapped(stickker: Sticker) {
            if (mainstickerview.currentSticker is TextSticker) { //to avoid error.
                val textEntryView =
                    LayoutInflater.from(this@CollageActivity)
                        .inflate(R.layout.custom_dailog, null)

                val currentTextSticker : TextSticker = mainstickerview.currentSticker as TextSticker
                setString2(currentTextSticker.text)
                val builder : Builder = Builder(this@CollageActivity)
                builder.setView(textEntryView)
                val userInputDialogEditText : EditText = textEntryView.findViewById(R.id.dialogEditText)
                userInputDialogEditText.setText(getString2())
                userInputDialogEditText.requestFocus()
                builder.setCancelable(false)
                    // positive button
                    .setPositiveButton(
                        "Update Text"
                    ) { dialog, id ->
                        textsticker = TextSticker(applicationContext)
                        setString(
                            userInputDialogEditText.text
                                .toString()
                        )

                        // Empty input leaves the sticker text unchanged.
                        if (getString().length > 0){
                            (mainstickerview.currentSticker as TextSticker).setText(getString() + "")
                            (mainstickerview.currentSticker as TextSticker).resizeText()
                            mainstickerview.invalidate()
                            val i = textsticker.height
                            println("height of sticker $i")
                        }
                    }
                builder.setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
                val alert11 = builder.create()
                alert11.show()

            }
            Log.d(TAG, "onDoubleTapped: double tap will be with two click")
        }
    })

        // Code 0 matches no branch, so this call leaves every button as it is in the layout.
        setbuttonhighlight(0)
        loadStickers()
        loadOverlays()
        imageSelected()
        colorDeclaration()
        colorClick()

        // permitAll removes every StrictMode thread check for the main thread of the whole
        // process, not only for this activity, so work done later on the UI thread is not
        // reported.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        backgroundbtn.setOnClickListener{
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }
            // mProgressContainer visibility acts as the open/closed state shared by every toolbar
            // button: GONE means no panel is open, so this press opens one; otherwise it closes
            // whatever is open.
            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(1)
                // Backgrounds are loaded once, on the first open.
                if (bgarraylist.isEmpty()) {
                    fetchbgimg()
                }
                mProgressContainer.visibility = View.VISIBLE
                bgrecyclerview.visibility = View.VISIBLE
                bgbuttonscroll.visibility = View.VISIBLE
                backgroundimg.visibility = View.INVISIBLE
                backgroundtext.visibility = View.INVISIBLE
                line.visibility = View.INVISIBLE
            } else {
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                bgrecyclerview.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE

                mProgressContainer.visibility = View.GONE
                setbuttonhighlight(0)
            }
        }
        deletebg.setOnClickListener {
            backgroundimage.setImageBitmap(null)
            bgbuttonscroll.visibility = View.GONE
            mProgressContainer.visibility = View.GONE
            setbuttonhighlight(2)
            bgimage = null
            backgroundimg.visibility = View.VISIBLE
            backgroundtext.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
        }
        gallerybtn.setOnClickListener{
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            // Set before the picker opens, so bgimage points at the background view even when the
            // user cancels the picker.
            bgimage = backgroundimage
            // The picker opens only while no image has been selected, and on every press until one
            // is.
            if (selectedimages.size <= 0) {
                val intent2 = Intent()
                intent2.type = "image/*"
                intent2.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent2, "Select Picture"), PICK_IMAGE_MULTIPLE)
            }

            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(2)
                mProgressContainer.visibility = View.VISIBLE
                stickerGridView.visibility = View.GONE
                stickerGridViewCategory.visibility = View.GONE
                hide_view.visibility = View.GONE
                textbuttonscroll.visibility = View.GONE
                hidetextlayout.visibility = View.GONE
                colorlayout.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.INVISIBLE
                backgroundtext.visibility = View.INVISIBLE
                line.visibility = View.INVISIBLE
            } else {
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                mProgressContainer.visibility = View.GONE
                setbuttonhighlight(0)
            }
        }
        overlaybtn.setOnClickListener {
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(3)
                overlayGridView.visibility = View.VISIBLE
                overlayGridViewCategory.visibility = View.VISIBLE
                mProgressContainer.visibility = View.VISIBLE
                stickerGridView.visibility = View.GONE
                stickerGridViewCategory.visibility = View.GONE
                hide_view.visibility = View.GONE
                textbuttonscroll.visibility = View.GONE
                hidetextlayout.visibility = View.GONE
                colorlayout.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.INVISIBLE
                backgroundtext.visibility = View.INVISIBLE
                line.visibility = View.INVISIBLE
            } else {
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                mProgressContainer.visibility = View.GONE
                overlayGridViewCategory.visibility = View.GONE
                overlayGridView.visibility = View.GONE
                setbuttonhighlight(0)
            }
        }
        stickerbtn.setOnClickListener {
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(4)
                stickerGridView.visibility = View.VISIBLE
                stickerGridViewCategory.visibility = View.VISIBLE
                colorlayout.visibility = View.GONE
                // Preselects the second category, index 1.
                stickerGridViewCategory.setSelection(1)
                mProgressContainer.visibility = View.VISIBLE
                hide_view.visibility = View.GONE
                textbuttonscroll.visibility = View.GONE
                hidetextlayout.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.INVISIBLE
                backgroundtext.visibility = View.INVISIBLE
                line.visibility = View.INVISIBLE
            } else {
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                mProgressContainer.visibility = View.GONE
                setbuttonhighlight(0)
                stickerGridView.visibility = View.GONE
                stickerGridViewCategory.visibility = View.GONE
            }
        }
        textbtn.setOnClickListener {
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(5)
                mProgressContainer.visibility = View.VISIBLE
                hide_view.visibility = View.VISIBLE
                textbuttonscroll.visibility = View.VISIBLE
                hidetextlayout.visibility = View.VISIBLE
                stickerGridView.visibility = View.GONE
                stickerGridViewCategory.visibility = View.GONE
                colorlayout.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.INVISIBLE
                backgroundtext.visibility = View.INVISIBLE
                line.visibility = View.INVISIBLE
            } else {
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                mProgressContainer.visibility = View.GONE
                setbuttonhighlight(0)
                hide_view.visibility = View.GONE
                textbuttonscroll.visibility = View.GONE
            }
        }
        mBack.setOnClickListener {
            // Calls the parent's back handling directly, so any onBackPressed override in this
            // class is bypassed.
            super.onBackPressed()
            AppUtil.updateshowhideads()
        }
        mSave.setOnClickListener {
            backgroundimg.visibility = View.VISIBLE
            backgroundtext.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            bgbuttonscroll.visibility = View.GONE

            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            // When a background image was chosen, its drawable alone becomes the saved collage
            // bitmap; otherwise the background view is captured as a screenshot, after the color
            // layout is hidden so it does not appear in the capture.
            collage_bitmap = if (bgimage != null) {
                // bgimage is a companion-object field, so a value set by an earlier instance of
                // this activity is still present here; its drawable must be non-null for toBitmap
                // to succeed.
                bgimage!!.drawable.toBitmap()
            } else {
                colorlayout.visibility = View.GONE
                takecollageScreenShot(backgroundimage)
            }
            // The result is handed to SaveActivity through the static collage_bitmap rather than
            // the intent, because only the "from" extra is put on the intent.
            intent = Intent(this@CollageActivity, SaveActivity::class.java)
            intent.putExtra("from", "collage")
            startActivity(intent)
        }
        //text

        colorseekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // This dereferences mCurrentViewBorder with !!, so the color seek bar must only be
                // able to move after a border view has been set, or a NullPointerException is
                // thrown.
                mCurrentViewBorder!!.setWidthOfBorder(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        hide_view.setOnClickListener {
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

        }
        hidetextlayout.setOnClickListener {
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

        }

        addtext.setOnClickListener {

            val textEntryView = LayoutInflater.from(this@CollageActivity).inflate(
                R.layout.custom_dailog, null)
            val alert = Builder(this@CollageActivity)
            alert.setView(textEntryView)

            val userInputDialogEditText = textEntryView.findViewById<EditText>(R.id.dialogEditText)

            alert.setCancelable(false)
                // positive button
                .setPositiveButton(
                    "Add Text") { dialog, id ->
                    textsticker = TextSticker(applicationContext)
                    setString(
                        userInputDialogEditText.text
                            .toString()
                    )

                    textsticker!!.setText(getString() + "")
                    textsticker!!.setTextColor(Color.BLACK)
                    textsticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                    textsticker!!.resizeText()
                    mainstickerview.addSticker(textsticker)
                    val i = textsticker!!.height
                    println("height of sticker $i")
                }
                .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.cancel()
                    }
                })

            val dialog = alert.create()
            dialog.show()

        }
        italic.setOnClickListener {
            if (mainstickerview.currentSticker is TextSticker) {
                (mainstickerview.currentSticker as TextSticker).setItalic(true)
                mainstickerview.invalidate()
            } else {
                Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
        underline.setOnClickListener {
            if (mainstickerview.currentSticker is TextSticker) {
                (mainstickerview.currentSticker as TextSticker).setUnderline(true)
                mainstickerview.invalidate()
            } else {
                Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
        bold.setOnClickListener{
            if (mainstickerview.currentSticker is TextSticker) {
                (mainstickerview.currentSticker as TextSticker).setBold(true)
                mainstickerview.invalidate()
            } else {
                Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
            }

        }

        /**text effects**/

        textfont.setOnClickListener{


            if (mainstickerview.currentSticker is TextSticker) {
                val mFontList : List<String> = fontProvider.getFontNames()

                val fontsAdapter = FontsAdapter(
                    this@CollageActivity,
                    mFontList,
                    fontProvider
                )

                AlertDialog.Builder(
                    this@CollageActivity
                )
                    .setTitle("SELECT FONT")
                    .setAdapter(fontsAdapter,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                (mainstickerview.currentSticker as TextSticker)
                                    .setTypeface(fontProvider.getTypeface(mFontList[which]))
                                mainstickerview.invalidate()
                            }
                        }
                    )
                    .show()
            } else {
                Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }

        shadow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mainstickerview.currentSticker is TextSticker) {
                    // Only one of the shadow, opacity and size panels is shown at a time; opening
                    // one hides the other two.
                    shadowlayout.visibility = View.VISIBLE
                    opacitylayout.visibility = View.GONE
                    sizelayout.visibility = View.GONE
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })

        shadowok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shadowlayout.visibility = View.GONE
            }
        })

        txtopacity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mainstickerview.currentSticker is TextSticker) {
                    opacitylayout.visibility = View.VISIBLE
                    sizelayout.visibility = View.GONE
                    shadowlayout.visibility = View.GONE
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })

        opacityok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                opacitylayout.visibility = View.GONE
            }
        })
        size.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mainstickerview.currentSticker is TextSticker) {
                    sizelayout.visibility = View.VISIBLE
                    shadowlayout.visibility = View.GONE
                    opacitylayout.visibility = View.GONE
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })

        sizeok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sizelayout.visibility = View.GONE
            }
        })

        textcolor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mainstickerview.currentSticker is TextSticker) {
                    // The picker always opens at white, not at the sticker's current color.
                    ColorPickerDialogBuilder
                        .with(this@CollageActivity)
                        .setTitle("select color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(8)
                        .setPositiveButton(
                            "ok",
                            object : ColorPickerClickListener {
                                override fun onClick(dialog: DialogInterface?, selectedColor: Int, allColors: Array<Int>?) {
                                    (mainstickerview.currentSticker as TextSticker).setTextColor(selectedColor)
                                    mainstickerview.invalidate()
                                }
                            }
                        )
                        .setNegativeButton("cancel", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                            }
                        })
                        .build().show()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }

        })

        // The opacity bar starts at 255 so its thumb begins at the fully opaque end; the listener
        // is attached after this assignment, so the initial value is not applied to any sticker.
        opacitybar.progress = 255
        opacitybar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                if (mainstickerview.currentSticker is TextSticker) {
                    (mainstickerview.currentSticker as TextSticker).setAlpha((progress/1.2).toInt())
                    mainstickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        shadowbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                if (mainstickerview.currentSticker is TextSticker) {
                    (mainstickerview.currentSticker as TextSticker).setShadow(progress / 8)
                    mainstickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        sizebar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Size changes only apply while the bar is between 20 and 90 inclusive; outside
                // that range the current sticker keeps its last size, so the bar's own limits can
                // be wider than the usable range.
                if (progress in 20..90 && mainstickerview.currentSticker is TextSticker) {
                    val textSticker = mainstickerview.currentSticker as TextSticker
                    textSticker.setTextsize(progress)
                    mainstickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }


    /**
     * Lists the bundled backgrounds; tapping one sets it on the background view, records it in
     * bgimage so saving uses it, and closes the background panel.
     */
    inner class BgAdapter(private val arraylist: List<Bgpojo>) :
        RecyclerView.Adapter<BgAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return arraylist.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.rec_collage_frame, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            // Each Bgpojo must carry a drawable resource id, or !! throws while binding.
            holder.iv_bg.setImageResource(arraylist[i].drawable!!)
            holder.iv_bg.setOnClickListener{
                // The index captured at bind time is used; this is correct only while the list
                // does not change after binding.
                backgroundimage.setImageResource(arraylist[i].drawable!!)
                bgimage = backgroundimage
                // Highlight code 2 dims the background and save buttons after a choice.
                setbuttonhighlight(2)
                bgrecyclerview.visibility = View.GONE
                bgbuttonscroll.visibility = View.GONE
                backgroundimg.visibility = View.VISIBLE
                backgroundtext.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var iv_bg: ImageView =  view.findViewById(R.id.ivbg)
        }
    }


}
