/*
 * Builds a photo collage on one screen. Photos from MainActivity.selectedItems at start, and
 * photos from the multi-image picker, become movable StickerViewBorder views inside
 * mainstickerview, with text, sticker and overlay images layered over them. The sticker, overlay
 * and background catalogues each come from a Parse query on the AppXML class by refCode; its
 * jsonFile URL is fetched with Volley and parsed into pojo lists that feed the grid adapters.
 * Overlay images are downloaded and cached as PNG files in hidden folders on external storage,
 * then read back into bitmap grids. The bottom buttons share one toggle: the visibility of
 * mProgressContainer decides whether a click opens a panel or closes it. SaveTask takes the edited
 * views out of edit mode, snapshots the container into NewEffectsActivity.effectsBitmap and starts
 * that screen.
 */
package com.telrania.photoPop.collage.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.text.Layout
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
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
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.BitmapStickerIcon
import com.TextSticker.DeleteIconEvent
import com.TextSticker.FlipHorizontallyEvent
import com.TextSticker.FlipVerticallyEvent
import com.TextSticker.Sticker
import com.TextSticker.TextSticker
import com.TextSticker.ZoomIconEvent
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.telrania.photoPop.R
import com.telrania.photoPop.admobAds.loadInterstitial
import com.telrania.photoPop.admobAds.showInterstitial
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.Bgpojo
import com.telrania.photoPop.collage.models.FontProvider
import com.telrania.photoPop.collage.models.FontsAdapter
import com.telrania.photoPop.collage.models.OverlayCategoryPojo
import com.telrania.photoPop.collage.models.ProgressDialogWithNativeAd
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.telrania.photoPop.collage.models.SubBannerPojo
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.utils.CustomImagePickerComponents
import com.telrania.photoPop.utils.ResizeImage
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

/**
 * Collage editor screen. Stickers and border stickers go into one container. Only one of each kind
 * is in edit mode at a time.
 *
 * Implements View.OnClickListener itself, so one onClick override can serve every view that
 * registers this activity as its listener.
 */
class CollageActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var gallerybtn: LinearLayout
    lateinit var overlaybtn: LinearLayout
    lateinit var stickerbtn: LinearLayout
    lateinit var textbtn: LinearLayout
    lateinit var savebtn: LinearLayout
    lateinit var backgroundimg: ImageView
    lateinit var galleryimg: ImageView
    lateinit var overlayimg: ImageView
    lateinit var stickerimg: ImageView
    lateinit var textimg: ImageView
    lateinit var saveimg: ImageView

    lateinit var backgroundtext: TextView
    lateinit var overlaytext: TextView
    lateinit var stickertext: TextView
    lateinit var texttext: TextView
    lateinit var savetext: TextView
    lateinit var gallerytext: TextView
    private lateinit var textbuttonscroll: HorizontalScrollView

    lateinit var bgbuttonscroll: HorizontalScrollView
    lateinit var subbannerGridData: ArrayList<SubBannerPojo>

    lateinit var stickerGridView: GridView
    lateinit var overlayGridView: GridView


    private  var dlg: ProgressDialog?=null
    private var overlayGridData: ArrayList<Bitmap>? = null
    private lateinit var stickerGridData: ArrayList<Bitmap>
    lateinit var mainstickerview: com.TextSticker.StickerView
    /**
     * Set to true once addStickerViewBitmap has run. SaveTask dereferences mCurrentView only when
     * this is true, so it must never be true while mCurrentView is null.
     */
    var sticker_set=false
    /**
     * Set to true by addStickerViewBorder. SaveTask reads it before calling setInEdit(false) on
     * mCurrentViewBorder, which is assigned in the same call.
     */
    var stickerborderset=false
    /**
     * The container snapshot made in SaveTask.doInBackground. markedImage points to the same
     * bitmap and is the one handed to NewEffectsActivity.
     */
    private  var frame1shot_save: Bitmap? =null
    private var markedImage: Bitmap? = null
    /**
     * Holds the package id of the overlay category last tapped. It names the subfolder under
     * .PixelReflectionsOverlays that saveOverlayImage writes to and that DownloadImage1 passes to
     * showServerOverlay when it finishes.
     */
    private var filenameOverlay: String? =null
    /**
     * Names the subfolder under .PixelReflectionsStickers that saveStickerImage writes into. It
     * stays null until assigned, which would make the folder name the text "null".
     */
    var filenameSticker: String? =null
    var overlay_set: Boolean = false
    /** The overlay or sticker being loaded: Picasso holds its targets weakly. */
    var stickerTarget: Target? = null

    private lateinit var subcategoryGridAdapter: SubcatgStickerGridViewAdapter
    private lateinit var fontProvider: FontProvider


    /**
     * All five flags are cleared together by setadfalse. Only bgadmode is set true in this class,
     * when a background category is reloaded.
     */
    private var overlayadmode1: Boolean=false
    private var stickeradmode1: Boolean=false
    private var overlayadmode2: Boolean=false
    private var stickeradmode2: Boolean=false
    private var bgadmode: Boolean=false


    lateinit var bgarraylist: ArrayList<Bgpojo>
    lateinit var bgAdapter: BgAdapter
    var bglistpos = 0
    lateinit var bgrecyclerview: RecyclerView
    /**
     * The Parse refCode of the background category that loadbackgrounds queries. onCreate starts
     * it at 299, the same value the animal button sets, and onClick replaces it with the code of
     * the category tapped.
     */
    var bgrefcode = 0

    lateinit var bganimal: LinearLayout
    lateinit var bggym: LinearLayout
    lateinit var bgbeach: LinearLayout
    lateinit var bgbike: LinearLayout
    lateinit var bgboat: LinearLayout
    lateinit var bgbuggy: LinearLayout
    lateinit var bgcar: LinearLayout
    lateinit var bgfashion: LinearLayout
    lateinit var bgkid: LinearLayout
    lateinit var bglove: LinearLayout
    lateinit var bgmovie: LinearLayout
    lateinit var bgnature: LinearLayout
    lateinit var bgnone: LinearLayout
    lateinit var bgparty: LinearLayout

    lateinit var noneimg: ImageView
    lateinit var animalimg: ImageView
    lateinit var beachimg: ImageView
    lateinit var bikeimg: ImageView
    lateinit var boatimg: ImageView
    lateinit var buggyimg: ImageView
    lateinit var carimg: ImageView
    lateinit var fashionimg: ImageView
    lateinit var kidimg: ImageView
    lateinit var loveimg: ImageView
    lateinit var movieimg: ImageView
    lateinit var natureimg: ImageView
    lateinit var partyimg: ImageView
    lateinit var gymimg: ImageView

    lateinit var nonetxt: TextView
    lateinit var animaltext: TextView
    lateinit var beachtext: TextView
    lateinit var biketext: TextView
    lateinit var boattext: TextView
    lateinit var buggytext: TextView
    lateinit var cartext: TextView
    lateinit var fashiontext: TextView
    lateinit var kidtext: TextView
    lateinit var lovetext: TextView
    lateinit var movietext: TextView
    lateinit var naturetext: TextView
    lateinit var partytext: TextView
    lateinit var gymtext: TextView

    private  var inflater: LayoutInflater?=null


    lateinit var deletebg: ImageButton
    lateinit var mBack: AppCompatImageView
    lateinit var mSave: AppCompatImageView
    private var screenHeight: Int = 0

    //text sticker
    private lateinit var addtext: ImageView
    internal lateinit var textsticker: TextSticker
    /**
     * Counts the border stickers added so far and sets the cascade offset in addStickerViewBorder.
     * Two start photos are placed at offsets 0 and 50, because imageSelected adds before it
     * increments; countb is then 2. One more picked photo raises it to 3 before adding, so that
     * photo lands at 150.
     */
    var countb = 0;


    private var selectedImagePath: String? = null
    /**
     * StickerView instances in stacking order. onTop moves an item to the end, and onDeleteClick
     * removes it along with its view.
     */
    private lateinit var mViews: ArrayList<View>
    private lateinit var mViewsBorder: ArrayList<View>
    /**
     * The plain sticker now in edit mode; null until the first one is added. The onEdit callbacks
     * dereference it without a null check.
     */
    private var mCurrentView: StickerView? = null
    /**
     * The border sticker now in edit mode. The colour swatches and colorseekbar dereference it
     * with !!, so at least one border sticker must exist before those controls are used.
     */
    private var mCurrentViewBorder: StickerViewBorder? = null
    /**
     * The R.id.container view. SaveTask snapshots it through its drawing cache, so whatever is
     * drawn inside it ends up in the saved collage.
     */
    private lateinit var mContentRootView: RelativeLayout
    /**
     * The host of the bottom tool panels. The button handlers treat GONE as closed and VISIBLE as
     * open. SaveTask, loadbg and the background thumbnails also show and hide it as a loading
     * indicator, and onBackPressed only offers to leave while it is GONE.
     */
    lateinit var mProgressContainer: LinearLayout
    private lateinit var overlayGridViewCategory: GridView
    private var overlayGridDataCategory: ArrayList<OverlayCategoryPojo>? = null
    private lateinit var subcategoryGridAdapteroverlay: SubcatgOverlayGridViewAdapter
    /**
     * Must hold a list before makeJsonObjectRequestSubOverlay appends to it with !!. The overlay
     * category click sets a fresh ArrayList just before it loads the subcategory.
     */
    var subbanneroverlayGridData: ArrayList<SubBannerOverlaypojo>? = null
    lateinit var stickerGridViewCategory: GridView
    var stickerGridDataCategory: ArrayList<StickerCategoryPojo>? = null

    private  var savedFile: File?=null
    private var yourUri: Uri? = null

    /**
     * These buffers are filled from the text dialogs. getString and getString2 use !!, so each one
     * must be set before it is read.
     */
    private var string: String? = null
    private var string2: String? = null


    var i2=0;
    private var i3=0
    private var i4=0
    /**
     * Tint colours for setbghighlight, set in onCreate before initbg runs. initbg calls
     * setbghighlight at once, so the colours must be ready first.
     */
    private var activeColor=0
    private var deactiveColor=0
    private var typeface: Typeface?=null
    private lateinit var underline: ImageView
    private lateinit var shadow: ImageView
    private lateinit var italic: ImageView
    private lateinit var bold: ImageView

    var stickerPackageId: String? = null
    private var overlayFileNames: Array<String>?=null
    var stickerRefCode: Int = 0
    private var overlayRefCode: Int =0
    private var stickerFileNames: Array<String>?=null
    private var overlayPackageId: String?=null
    /**
     * DownloadImage1 reads these two lists in step: the URL at index i is saved under the name at
     * index i. Both lists must therefore have the same length.
     */
    private  val selectedUrls1 = ArrayList<String>()
    private  val selectedNames1 = ArrayList<String>()

    private lateinit var hidetextlayout: ImageButton
    lateinit var hide_view: ImageButton
    private lateinit var colorlayout: LinearLayout
    private lateinit var colorImage1: ImageView
    private lateinit var colorImage2: ImageView
    private lateinit var colorImage3: ImageView
    private lateinit var colorImage4: ImageView
    private lateinit var colorImage5: ImageView
    private lateinit var colorImage6: ImageView
    private lateinit var colorImage7: ImageView
    private lateinit var colorImage8: ImageView
    private lateinit var colorImage9: ImageView
    private lateinit var colorImage10: ImageView
    private lateinit var colorImage11: ImageView
    private lateinit var colorImage12: ImageView
    private lateinit var colorImage13: ImageView
    private lateinit var colorImage14: ImageView
    private lateinit var colorImage15: ImageView
    private lateinit var colorImage16: ImageView
    private lateinit var colorImage17: ImageView

    private lateinit var textfont: ImageView
    private lateinit var textcolor: ImageView
    private lateinit var line: TextView

    private lateinit var backgroundbtn: LinearLayout
    lateinit var backgroundimage: ImageView
    private  var screenWidth: Int = 0


    private lateinit var opacitylayout: LinearLayout
    private lateinit var sizelayout: LinearLayout
    private lateinit var shadowlayout: LinearLayout


    private lateinit var  opacitybar: SeekBar
    private lateinit var  sizebar: SeekBar
    private lateinit var  shadowbar: SeekBar

    private lateinit var  opacityok: ImageView
    private lateinit var  sizeok: ImageView
    private lateinit var  shadowok: ImageView
    private lateinit var  colorseekbar: SeekBar

    private lateinit var  txtopacity: ImageView
    private lateinit var  size: ImageView


    /**
     * Record the last file written by saveOverlayImage or saveStickerImage.
     */
    private var shareImageFileName: String? = null
    private var path: String? = null
    /**
     * Pixel offsets given to the newest border sticker, each equal to countb times 50.
     */
    private var stickerOffsetX = 0
    private var stickerOffsetY = 0
    companion object {
        var receivedbitmap: Bitmap? = null

        /**
         * Blocking HTTP GET that decodes the response body into a bitmap. An IOException gives
         * null, and BitmapFactory also returns null when the body is not an image. DownloadImage1
         * calls it from its background thread.
         */
        fun getBitmapFromURL(src: String?): Bitmap? {
            return try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { input: InputStream -> BitmapFactory.decodeStream(input) }
                    .also { connection.disconnect() }
            } catch (e: IOException) {
                null
            }
        }
        /**
         * Set to the background view when a gallery or bundled background is chosen and cleared by
         * deletebg.
         */
        var bgimage: ImageView? = null
        /**
         * Request code for the gallery chooser opened by gallerybtn. onActivityResult acts only on
         * results that carry this code.
         */
        private val PICK_IMAGE_MULTIPLE = 101
        val RESULT_OK_IMAGES = 9732
        /**
         * No class reads it: the save goes on to NewEffectsActivity through SaveTask.
         */
        internal var collage_bitmap: Bitmap? = null
    }


    private val TAG = "CollageActivity"
    /**
     * Background photos picked through the chooser. gallerybtn opens the chooser only while this
     * list is empty, so after one photo is picked, later taps just toggle the panel.
     */
    private lateinit var selectedimages: ArrayList<Bitmap>


    /**
     * Holds the picker's last result. It is cleared and refilled on each return.
     */
    val images = arrayListOf<Image>()
    /**
     * Created as a property initializer, so the launcher exists before onCreate runs. Each
     * returned image is scaled by ResizeImage to the screen width captured in onCreate and added
     * as a border sticker. An image that fails to load shows a toast, and the loop goes on with
     * the rest.
     */
    private val imagePickerLauncher = registerImagePicker { result: List<Image> ->
        images.clear()
        images.addAll(result)
        for (image in this@CollageActivity.images) {
            try {
                selectedImagePath = image.path
                val bmp = ResizeImage(this@CollageActivity).getBitmap(
                    selectedImagePath,
                    getScreenWidth()
                )
                // Incremented before the add, so the first picked photo already sits one step (50
                // px) past the last existing one.
                countb++
                addStickerViewBorder(bmp)
            } catch (e: Exception) {
                Toast.makeText(this@CollageActivity, "Unsupported image", Toast.LENGTH_SHORT).show()
            }


        }

    }

    /**
     * Takes no arguments, so calls such as getString(R.string.admob_full_ad) still resolve to the
     * Context method with a resource id.
     */
    fun setString(string: String) {
        this.string = string
    }

    fun getString(): String {
        return string!!
    }

    fun setString2(string2: String) {
        this.string2 = string2
    }

    fun getString2(): String {
        return string2!!
    }

    private var shader: Shader? = null
    private lateinit var texturebitmap: Bitmap
    fun getShader2(): Shader? {
        return shader
    }


    /**
     * The first block switches the chosen button (1 background, 2 gallery, 3 overlay, 4 sticker, 5
     * text, 6 save) to its highlight icon and colour. The second block sets other buttons back to
     * their light icons and white text.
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


        // For 2 to 5, only the background and save buttons are reset, so a button highlighted
        // earlier keeps its colour until another call resets it. For 1, every other button is
        // reset.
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
    /**
     * Accessors for the three text-effect panels. Their visibility is also toggled by the shadow,
     * opacity and size buttons in onCreate.
     */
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
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setContentView(R.layout.activity_collage)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Stored for getScreenWidth, which sizes each picked photo in the image picker callback.
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // The interstitial is loaded only for users without a purchase; showInterstitial later
        // relies on it for the exit flow.
        if (PhotoPopApplication.purchase != 1) {
            loadInterstitial(this, getString(R.string.admob_full_ad)) { }
        }

        // Sets a static flag on NewEffectsActivity, before any save, marking that the collage
        // screen is the one in use.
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
        // Must run after activeColor and deactiveColor are set above, since it calls
        // setbghighlight(0) to tint every category button with deactiveColor.
        initbg()
        bgbuttonscroll = findViewById(R.id.bgbtnscroll)
        bgrefcode = 299
        bglistpos = 0
        bgrecyclerview = findViewById(R.id.bgrecyclerview)
        bgarraylist = ArrayList()
        // The adapter holds the same list object as bgarraylist. jsonrequestbg only adds to that
        // list and notifies, so bgarraylist must not be reassigned later: getItemCount reads the
        // adapter's reference, while onBindViewHolder reads the field.
        bgAdapter = BgAdapter(bgarraylist)
        bgrecyclerview.adapter = bgAdapter
        // Background thumbnails are laid out in two columns.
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

        // Each BitmapStickerIcon gets a drawable, a position number and an event that runs when it
        // is touched. All four are attached to mainstickerview below.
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


        mainstickerview.icons = listOf(deleteIcon, zoomIcon, flipHorizontallyIcon, flipVerticallyIcon)
        // Stickers can be moved while editing. SaveTask locks the view just before the snapshot so
        // no sticker moves during capture.
        mainstickerview.setLocked(false)
        mainstickerview.setConstrained(true)

        textsticker = TextSticker(this)
        val drawable = ContextCompat.getDrawable(
            applicationContext,
            R.drawable.sticker_transparent_background
        )
        if (drawable != null) {
            textsticker.setDrawable(drawable)
        }

        textsticker.setText("Edit Me!")
        textsticker.setTextColor(Color.BLACK)
        textsticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        textsticker.resizeText()
        // Only the not-clicked and double-tap callbacks act on stickers; the others just log.
        mainstickerview.setOnStickerOperationListener(
            object : com.TextSticker.StickerView.OnStickerOperationListener {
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
            if (mainstickerview.currentSticker is TextSticker) {
                mainstickerview.invalidate()
                Log.d(TAG, "onStickerNotClicked")
            }

        }

        override fun onStickerFlipped(sticker: Sticker) {
            Log.d(TAG, "onStickerFlipped")
        }

        // Opens an edit dialog prefilled with the current text sticker's text. Non-text stickers
        // only log.
        override fun onStickerDoubleTapped(sticker: Sticker) {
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

                        // An empty entry leaves the old text unchanged. Any other entry replaces
                        // the text, and resizeText refits the sticker around it.
                        if (getString().length > 0){
                            (mainstickerview.currentSticker as TextSticker).setText(getString() + "")
                            (mainstickerview.currentSticker as TextSticker).resizeText()
                            mainstickerview.invalidate()
                            val i = textsticker.height
                            println("height of sticker $i")
                        }
                    }
                builder.setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
                val dialog = builder.create()
                dialog.show()

            }
            Log.d(TAG, "onDoubleTapped: double tap will be with two click")
        }
    })

        setbuttonhighlight(0)
        // Starts the background lookups for the sticker and overlay catalogues, then turns the
        // photos chosen earlier into border stickers.
        loadStickers()
        loadOverlays()
        imageSelected()
        // colorDeclaration must run first, because colorClick dereferences the seventeen swatch
        // fields it binds.
        colorDeclaration()
        colorClick()

        // Lifts StrictMode checks for the main thread, so disk and network calls made there are
        // not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Toggles the background panel. On first opening, the empty list triggers fetchbgimg,
        // which loads category bgrefcode (299 at start). A second tap, made while the panel host
        // is visible, closes everything and restores the button row.
        backgroundbtn.setOnClickListener{
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }
            if (mProgressContainer.visibility == View.GONE) {
                setbuttonhighlight(1)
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
        // Clears the background picture and drops the bgimage reference, so a later chooser result
        // has nowhere to go until gallerybtn sets it again.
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
        // Points bgimage at the background view so the photo that onActivityResult receives is
        // shown there.
        gallerybtn.setOnClickListener{
            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            bgimage = backgroundimage
            if (selectedimages.size <= 0) {
                val pickIntent = Intent()
                pickIntent.type = "image/*"
                pickIntent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), PICK_IMAGE_MULTIPLE)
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
        // Toggles the overlay panel, showing the category grid and the overlay grid together.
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
        // Toggles the sticker panel and moves the category grid to the item at index 1.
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
        // Toggles the text tools, showing the text button strip and the two hide buttons.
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
        // Calls the superclass method directly, so the exit dialog in this class's onBackPressed
        // is skipped and the activity closes at once.
        mBack.setOnClickListener {
            super.onBackPressed()
            AppUtil.updateshowhideads()
        }
        // Restores the button row and closes every panel before SaveTask runs, so no panel is
        // drawn over the collage during the snapshot.
        mSave.setOnClickListener {
            backgroundimg.visibility = View.VISIBLE
            backgroundtext.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            bgbuttonscroll.visibility = View.GONE

            gridallgone()
            if (mCurrentViewBorder != null) {
                mCurrentViewBorder!!.setBorderVisibility(false)
            }

            // The collage (container with background, photos, overlays, stickers and text) goes
            // on to NewEffectsActivity through SaveTask.
            SaveTask().execute()
        }
        //text

        colorseekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Sets the border width of the border sticker in edit mode from the seekbar progress.
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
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

        // Adds a new black, centred text sticker with the entered text to mainstickerview. Cancel
        // adds nothing.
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
        // Each of these style buttons needs a TextSticker as the current sticker. If there is
        // none, a toast asks the user to add one.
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


            // Lists FontProvider's font names; the index of the tapped row picks the name whose
            // typeface is applied to the current text sticker.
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

        // The shadow, opacity and size panels are exclusive: opening one hides the other two, and
        // each one's ok button hides only its own panel.
        shadow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mainstickerview.currentSticker is TextSticker) {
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
                    // The colour wheel opens on white. The colour confirmed with ok is applied to
                    // whichever text sticker is current when the dialog closes.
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

        // Starts at full opacity. Progress is divided by 1.2 before it reaches setAlpha, so 255
        // gives 212 and 120 gives 100.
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
            // Integer division by 8 gives the shadow value: 40 gives 5, and anything below 8 gives
            // 0.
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
                // Only progress from 20 to 90 is applied. At 95 the text keeps the last size set
                // inside that range.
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

    // Background button: only available after purchase
    private fun onBackgroundButtonClick(view: View) {
        if (PhotoPopApplication.purchase == 1) {
            hideall()
            line.visibility = View.VISIBLE
            setadfalse()
            setbuttonhighlight(1)
            bgbuttonscroll.visibility = View.VISIBLE
        } else {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    /**
     * Shows the bundled backgroundframe0 image as the background and leaves the category strip
     * open.
     */
    private fun onResetBackgroundClick(view: View) {
        Picasso.get().load(R.drawable.backgroundframe0).into(backgroundimage)
        hideall()
        bgbuttonscroll.visibility = View.VISIBLE
    }

    /**
     * Closes the panels and opens the multi-image picker through previewGallery.
     */
    private fun onGalleryClick(view: View) {
        hideall()
        setbuttonhighlight(3)
        previewGallery()
    }

    /**
     * Shows the overlay category grid only when a network is connected. Otherwise it shows a toast
     * and leaves the panels closed.
     */
    private fun onOverlayClick(view: View) {
        hideall()
        setbuttonhighlight(5)
        setadfalse()
        if (isNetworkAvailable()) {
            overlayGridViewCategory.visibility = View.VISIBLE
            overlayGridView.visibility = View.GONE
            line.visibility = View.VISIBLE
            hide_view.visibility = View.VISIBLE
        } else {
            Toast.makeText(this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the sticker category grid only when a network is connected. Otherwise it shows a
     * toast.
     */
    private fun onStickerClick(view: View) {
        hideall()
        setbuttonhighlight(6)
        setadfalse()
        if (isNetworkAvailable()) {
            stickerGridView.visibility = View.GONE
            line.visibility = View.VISIBLE
            stickerGridViewCategory.visibility = View.VISIBLE
            hide_view.visibility = View.VISIBLE
        } else {
            Toast.makeText(this, "Enable internet for more stickers", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onTextClick(view: View) {
        hideall()
        setbuttonhighlight(7)
        line.visibility = View.VISIBLE
        textbuttonscroll.visibility = View.VISIBLE
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    private fun onSaveClick(view: View) {
        SaveTask().execute()
    }

    private fun onHideViewClick(view: View) {
        hideall()
    }

    private fun onHideTextLayoutClick(view: View) {
        hideall()
    }

    /**
     * Adds a text sticker reading "Hello, world!" on a transparent background. The !! means the
     * drawable resource must resolve.
     */
    private fun onAddTextClick(view: View) {
        val sticker = TextSticker(this)
        sticker.setText("Hello, world!")
        val drawable: Drawable = ContextCompat.getDrawable(applicationContext, R.drawable.sticker_transparent_background)!!
        sticker.setDrawable(drawable)
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        sticker.resizeText()
        mainstickerview.addSticker(sticker)
        Toast.makeText(this, "Double tap text to edit text", Toast.LENGTH_LONG).show()
    }

    /**
     * Passes -0.25f to setStyle on the current text sticker instead of calling setItalic.
     */
    private fun onItalicClick(view: View) {
        if (mainstickerview.currentSticker is TextSticker) {
            val currentSticker = mainstickerview.currentSticker as TextSticker
            currentSticker.setStyle(-0.25f)
            mainstickerview.invalidate()
        } else {
            Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onUnderlineClick(view: View) {
        if (mainstickerview.currentSticker is TextSticker) {
            val currentSticker = mainstickerview.currentSticker as TextSticker
            currentSticker.setUnderline(true)
            mainstickerview.invalidate()
        } else {
            Toast.makeText(this, "please add text sticker", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resets every ad-mode flag at once; onClick then sets only bgadmode again when it reloads a
     * category.
     */
    fun setadfalse() {
        overlayadmode1 = false
        overlayadmode2 = false
        stickeradmode1 = false
        stickeradmode2 = false
        bgadmode = false
    }

    /**
     * Closes every tool panel, the background list, the delete button, the colour strip and the
     * divider. It leaves mProgressContainer unchanged, so the open/closed toggle read by the
     * button handlers is not reset here.
     */
    fun hideall() {
        textbuttonscroll.visibility = View.GONE

        stickerGridView.visibility = View.GONE
        stickerGridViewCategory.visibility = View.GONE
        opacitylayout.visibility = View.GONE
        shadowlayout.visibility = View.GONE
        stickerGridViewCategory.visibility = View.GONE
        stickerGridView.visibility = View.GONE

        sizelayout.visibility = View.GONE
        hide_view.visibility = View.GONE
        hidetextlayout.visibility = View.GONE

        overlayGridView.visibility = View.GONE
        overlayGridViewCategory.visibility = View.GONE

        bgrecyclerview.visibility = View.GONE
        deletebg.visibility = View.GONE
        bgbuttonscroll.visibility = View.GONE
        colorlayout.visibility = View.GONE

        line.visibility = View.GONE

        setbuttonhighlight(0)

    }

    /** Closes the tool panels, as hideall does. */
    fun gridallgone() = hideall()

    /** Loads the current background category (bgrefcode) from the content server into the list. */
    fun fetchbgimg() {
        // A new loadbg is created on each call, since an AsyncTask instance can be executed only
        // once.
        loadbg().execute()
    }

    /**
     * Returns 0 if called before onCreate has read the display metrics.
     */
    fun getScreenWidth(): Int = screenWidth

   /**
    * Binds the fourteen background category buttons with their icons and labels. The "none" button
    * has its own listener; the other thirteen share this activity's onClick.
    */
   fun initbg()
    {
        bgnone = findViewById(R.id.bgnone)
        bganimal = findViewById(R.id.bgbtnanimal)
        bgbeach = findViewById(R.id.bgbtnbeach)
        bgbike = findViewById(R.id.bgbtnbike)
        bgboat = findViewById(R.id.bgbtnboat)
        bgbuggy = findViewById(R.id.bgbtnbuggy)
        bgcar = findViewById(R.id.bgbtncar)
        bgfashion = findViewById(R.id.bgbtnfashion)
        bgkid = findViewById(R.id.bgbtnkid)
        bglove = findViewById(R.id.bgbtnlove)
        bgmovie = findViewById(R.id.bgbtnmovie)
        bgnature = findViewById(R.id.bgbtnnature)
        bgparty = findViewById(R.id.bgbtnparty)
        bggym = findViewById(R.id.bgbtngym)

        noneimg = findViewById(R.id.noneimg)
        animalimg = findViewById(R.id.animalimg)
        beachimg = findViewById(R.id.beachimg)
        bikeimg = findViewById(R.id.bikeimg)
        boatimg = findViewById(R.id.boatimg)
        buggyimg = findViewById(R.id.buggyimg)
        carimg = findViewById(R.id.carimg)
        fashionimg = findViewById(R.id.fashionimg)
        kidimg = findViewById(R.id.kidimg)
        loveimg = findViewById(R.id.loveimg)
        movieimg = findViewById(R.id.movieimg)
        natureimg = findViewById(R.id.natureimg)
        partyimg = findViewById(R.id.partyimg)
        gymimg = findViewById(R.id.gymimg)

        nonetxt = findViewById(R.id.nonetxt)
        animaltext = findViewById(R.id.animaltext)
        beachtext = findViewById(R.id.beachtext)
        biketext = findViewById(R.id.biketext)
        boattext = findViewById(R.id.boattext)
        buggytext = findViewById(R.id.buggytext)
        cartext = findViewById(R.id.cartext)
        fashiontext = findViewById(R.id.fashiontext)
        kidtext = findViewById(R.id.kidtext)
        lovetext = findViewById(R.id.lovetext)
        movietext = findViewById(R.id.movietext)
        naturetext = findViewById(R.id.naturetext)
        partytext = findViewById(R.id.partytext)
        gymtext = findViewById(R.id.gymtext)


        bgnone.setOnClickListener {
            setbghighlight(14)
            Picasso.get().load(R.drawable.backgroundframe0).into(backgroundimage)
            hideall()
            bgbuttonscroll.visibility = View.VISIBLE


        }

        bganimal.setOnClickListener(this)
        bgbeach.setOnClickListener(this)
        bgbike.setOnClickListener(this)
        bgboat.setOnClickListener(this)
        bgbuggy.setOnClickListener(this)
        bgcar.setOnClickListener(this)
        bgfashion.setOnClickListener(this)
        bgkid.setOnClickListener(this)
        bglove.setOnClickListener(this)
        bgmovie.setOnClickListener(this)
        bgnature.setOnClickListener(this)
        bgparty.setOnClickListener(this)
        bggym.setOnClickListener(this)

        // No case lights any button for 0, so every category button starts dimmed.
        setbghighlight(0)


    }

    /**
     * Maps the tapped category button to its Parse refCode and highlight index, for example beach
     * to 300 and 2. It then clears the loaded list and reloads it when a network is connected. An
     * id outside the cases keeps the previous bgrefcode and reloads that category.
     */
    override fun onClick(v: View) {

        hideall()
        bgbuttonscroll!!.visibility = View.VISIBLE

        when (v.id) {

            R.id.bgbtnlove -> {
                bgrefcode = 298
                setbghighlight(9)
            }

            R.id.bgbtnanimal -> {
                bgrefcode = 299

                setbghighlight(1)
            }

            R.id.bgbtnbeach -> {
                bgrefcode = 300
                setbghighlight(2)
            }

            R.id.bgbtnnature -> {
                bgrefcode = 305
                setbghighlight(11)
            }

            R.id.bgbtnparty -> {
                bgrefcode = 306
                setbghighlight(12)
            }

            R.id.bgbtnfashion -> {
                bgrefcode = 566
                setbghighlight(7)
            }

            R.id.bgbtncar -> {
                bgrefcode = 563
                setbghighlight(6)
            }

            R.id.bgbtnkid -> {
                bgrefcode = 565
                setbghighlight(8)
            }

            R.id.bgbtnbuggy -> {
                bgrefcode = 564
                setbghighlight(5)
            }
            R.id.bgbtnboat -> {
                bgrefcode = 570
                setbghighlight(4)
            }
            R.id.bgbtnbike -> {
                bgrefcode = 569
                setbghighlight(3)
            }
            R.id.bgbtngym -> {
                bgrefcode = 575
                setbghighlight(13)
            }
            R.id.bgbtnmovie -> {
                bgrefcode = 571
                setbghighlight(10)
            }
        }

setadfalse()
        // Cleared first so thumbnails from the previous category do not mix with the new ones.
        bgarraylist!!.clear()
        if (isNetworkAvailable()) {
            bgadmode = true
            loadbg().execute()

        } else {
            Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show()
        }
        line!!.visibility = View.VISIBLE
    }

    /**
     * Parses the background JSON. The base address is read from "imageurl" (all lower case), one
     * substring in it is replaced, and each entry's "image" is appended to it. Entries are added
     * and the adapter is notified one by one. A JSONException stops the loop, and the entries
     * added before it stay.
     */
    private fun jsonrequestbg(jsonUrl: String) {
        val req = JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    val jsonRes = response!!
                    try {
                        var url = jsonRes.getString("imageurl")
                        url = url.replace("democorpold", "democorpnew")
                        val backgroundArray = jsonRes.getJSONArray("backgrounds")

                        for (i in 0 until backgroundArray.length()) {
                            val item = Bgpojo()
                            val obj = backgroundArray.getJSONObject(i)
                            if (obj.has("name")) item.setName(obj.getString("name"))
                            if (obj.has("version"))
                                item.setVersion(obj.getString("version"))
                            if (obj.has("image")) item.setImage(url + obj.getString("image"))

                            bgarraylist!!.add(item)
                            bgAdapter!!.notifyDataSetChanged()
                            println("bgitemlistttt" + bgarraylist)

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error -> VolleyLog.d(TAG, "Error: " + error.message) })
        PhotoPopApplication.getInstance().addToRequestQueue(req)
    }

    /**
     * Requests two garbage collections around a finalization pass before the bitmaps are added.
     * Each bitmap in MainActivity.selectedItems becomes a border sticker, and the shared list is
     * then emptied. The list must not be null here, or the !! throws.
     */
    fun imageSelected() {
        Runtime.getRuntime().gc()
        Runtime.getRuntime().runFinalization()
        Runtime.getRuntime().gc()
        for (i in 0 until MainActivity.selectedItems!!.size) {
            addStickerViewBorder(MainActivity.selectedItems!![i])
            countb++

        }
        MainActivity.selectedItems!!.clear()
    }

    /**
     * Fetches the first AppXML row whose refCode equals bgrefcode. Only the jsonFile and
     * jsonChangeTag keys are requested, and the jsonFile URL goes to jsonrequestbg. A Parse error
     * leaves the list as it was.
     */
    fun loadbackgrounds() {
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            query.selectKeys(listOf("jsonFile", "jsonChangeTag"))
            query.whereEqualTo("refCode", bgrefcode)
            query.getFirstInBackground(object : GetCallback<ParseObject> {
                override fun done(`object`: ParseObject?, e: ParseException?) {
                    if (e == null) jsonrequestbg((`object`!!.get("jsonFile") as ParseFile).url)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dims all fourteen icons and labels, then lights only the button for the given index: 1
     * animal, 2 beach, 3 bike, 4 boat, 5 buggy, 6 car, 7 fashion, 8 kid, 9 love, 10 movie, 11
     * nature, 12 party, 13 gym, 14 none.
     */
    fun setbghighlight(id: Int) {
        noneimg!!.setColorFilter(deactiveColor)
        animalimg!!.setColorFilter(deactiveColor)
        beachimg!!.setColorFilter(deactiveColor)
        bikeimg!!.setColorFilter(deactiveColor)
        boatimg!!.setColorFilter(deactiveColor)
        buggyimg!!.setColorFilter(deactiveColor)
        carimg!!.setColorFilter(deactiveColor)
        fashionimg!!.setColorFilter(deactiveColor)
        kidimg!!.setColorFilter(deactiveColor)
        loveimg!!.setColorFilter(deactiveColor)
        movieimg!!.setColorFilter(deactiveColor)
        natureimg!!.setColorFilter(deactiveColor)
        partyimg!!.setColorFilter(deactiveColor)
        gymimg!!.setColorFilter(deactiveColor)
        nonetxt!!.setTextColor(deactiveColor)
        animaltext!!.setTextColor(deactiveColor)
        beachtext!!.setTextColor(deactiveColor)
        biketext!!.setTextColor(deactiveColor)
        boattext!!.setTextColor(deactiveColor)
        buggytext!!.setTextColor(deactiveColor)
        cartext!!.setTextColor(deactiveColor)
        fashiontext!!.setTextColor(deactiveColor)
        kidtext!!.setTextColor(deactiveColor)
        lovetext!!.setTextColor(deactiveColor)
        movietext!!.setTextColor(deactiveColor)
        naturetext!!.setTextColor(deactiveColor)
        partytext!!.setTextColor(deactiveColor)
        gymtext!!.setTextColor(deactiveColor)


        when (id) {
            0-> {


                noneimg!!.setColorFilter(deactiveColor)
                animalimg!!.setColorFilter(deactiveColor)
                beachimg!!.setColorFilter(deactiveColor)
                bikeimg!!.setColorFilter(deactiveColor)
                boatimg!!.setColorFilter(deactiveColor)
                buggyimg!!.setColorFilter(deactiveColor)
                carimg!!.setColorFilter(deactiveColor)
                fashionimg!!.setColorFilter(deactiveColor)
                kidimg!!.setColorFilter(deactiveColor)
                loveimg!!.setColorFilter(deactiveColor)
                movieimg!!.setColorFilter(deactiveColor)
                natureimg!!.setColorFilter(deactiveColor)
                partyimg!!.setColorFilter(deactiveColor)
                gymimg!!.setColorFilter(deactiveColor)
                nonetxt!!.setTextColor(deactiveColor)
                animaltext!!.setTextColor(deactiveColor)
                beachtext!!.setTextColor(deactiveColor)
                biketext!!.setTextColor(deactiveColor)
                boattext!!.setTextColor(deactiveColor)
                buggytext!!.setTextColor(deactiveColor)
                cartext!!.setTextColor(deactiveColor)
                fashiontext!!.setTextColor(deactiveColor)
                kidtext!!.setTextColor(deactiveColor)
                lovetext!!.setTextColor(deactiveColor)
                movietext!!.setTextColor(deactiveColor)
                naturetext!!.setTextColor(deactiveColor)
                partytext!!.setTextColor(deactiveColor)
                gymtext!!.setTextColor(deactiveColor)


            }
            1 -> {

                animalimg!!.setColorFilter(activeColor)
                animaltext!!.setTextColor(activeColor)

            }
            2 -> {

                beachimg!!.setColorFilter(activeColor)
                beachtext!!.setTextColor(activeColor)


            }
            3 -> {

                bikeimg!!.setColorFilter(activeColor)
                biketext!!.setTextColor(activeColor)


            }
            4 -> {

                boatimg!!.setColorFilter(activeColor)
                boattext!!.setTextColor(activeColor)


            }
            5 -> {

                buggyimg!!.setColorFilter(activeColor)
                buggytext!!.setTextColor(activeColor)


            }
            6 -> {
                carimg!!.setColorFilter(activeColor)
                cartext!!.setTextColor(activeColor)


            }
            7 -> {

                fashionimg!!.setColorFilter(activeColor)
                fashiontext!!.setTextColor(activeColor)


            }
            8 -> {

                kidimg!!.setColorFilter(activeColor)
                kidtext!!.setTextColor(activeColor)


            }
            9 -> {

                loveimg!!.setColorFilter(activeColor)
                lovetext!!.setTextColor(activeColor)


            }
            10 -> {

                movieimg!!.setColorFilter(activeColor)
                movietext!!.setTextColor(activeColor)


            }
            11 -> {

                natureimg!!.setColorFilter(activeColor)
                naturetext!!.setTextColor(activeColor)


            }
            12 -> {

                partyimg!!.setColorFilter(activeColor)
                partytext!!.setTextColor(activeColor)


            }
            13 -> {

                gymimg!!.setColorFilter(activeColor)
                gymtext!!.setTextColor(activeColor)


            }
            14 -> {
                noneimg!!.setColorFilter(activeColor)
                nonetxt!!.setTextColor(activeColor)

            }
        }
    }

    /**
     * The whole picked stream is decoded at full size. A result that does not decode returns early
     * and changes nothing. Otherwise the bitmap is recorded in selectedimages, which stops
     * gallerybtn from opening the chooser again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gallery button's pick becomes the collage's background photo.
        if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK && data?.data != null) {
            val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(data.data!!)) ?: return
            selectedimages.add(bitmap)
            bgimage?.setImageBitmap(bitmap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The picker result arrives in the imagePickerLauncher callback.
     */
    fun previewGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Installs the custom picker components globally before building the config. Multiple
     * selection is on and folder view is off, and ReturnMode.NONE keeps the picker open until the
     * user confirms.
     */
    private fun createConfig(): ImagePickerConfig {
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig {
            mode = ImagePickerMode.MULTIPLE
            language = "en"
            returnMode = ReturnMode.NONE
            isFolderMode = false
            imageTitle = "Tap to select"
            folderTitle = "Gallery"
        }
    }

    /**
     * Takes the previous plain sticker out of edit mode before the new one enters it.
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


    /**
     * Places the bitmap at the cascade offset from countb, adds the view to mainstickerview,
     * appends it to mViewsBorder and makes it the one in edit mode.
     */
    private fun addStickerViewBorder(bitmap: Bitmap) {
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
                // The colour panel is shown once the finger lifts from a border sticker.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_UP) {
                    colorlayout!!.visibility = View.VISIBLE
                }
                // Returning false leaves the touch event unconsumed, so StickerViewBorder still
                // handles its own dragging and icons.
                return false
            }

        })
        view.setOperationListener(object : StickerViewBorder.OperationListener {
            override fun onDeleteClick() {
                mViewsBorder.remove(view)
                mainstickerview!!.removeView(view)
            }

            override fun onEdit(stickerviewborder: StickerViewBorder) {
                // Dereferences the previous border sticker with !!; this is set by
                // setCurrentEditBorder when each border sticker is added.
                mCurrentViewBorder!!.setInEdit(false)
                mCurrentViewBorder = stickerviewborder
                mCurrentViewBorder!!.setInEdit(true)
            }

            override fun onProgress(stickerView: StickerViewBorder) {
            }

            // Moves the sticker to the end of mViewsBorder. A sticker that is already last is left
            // as it is; the view's position in mainstickerview is not touched here.
            override fun onTop(stickerviewborder: StickerViewBorder) {
                val position = mViewsBorder.indexOf(stickerviewborder)
                if (position == mViewsBorder.size - 1) {
                    return
                }
                val sticker = mViewsBorder.removeAt(position)
                mViewsBorder.add(mViewsBorder.size, sticker)
            }
        })
        // Each sticker view fills the container and draws its bitmap at its own offset inside it.
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        mViewsBorder.add(view)
        setCurrentEditBorder(view)
    }

    /**
     * Builds a plain sticker from a drawable resource, with the same delete, edit and move-to-top
     * handling as addStickerViewBitmap.
     */
    private fun addStickerView(resId: Int) {
        val view = StickerView(this)
        view.setImageResource(resId)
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
                val sticker = mViews.removeAt(position)
                mViews.add(mViews.size, sticker)
            }
        })
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        mViews.add(view)
        setCurrentEdit(view)
    }

    /**
     * Passes finish() as the callback to the shared showInterstitial helper, so leaving this
     * screen goes through the ad flow.
     */
    private fun showInterstitial() {
        showInterstitial(this@CollageActivity, getString(R.string.admob_full_ad)) {
            finish()
        }
    }

    /**
     * Back does nothing while a panel is open (mProgressContainer visible). Otherwise it shows a
     * custom yes/no dialog that cannot be dismissed by tapping outside; yes goes through the
     * interstitial and finishes, and no just closes the dialog.
     */
    override fun onBackPressed() {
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
            alertDialog.setCancelable(false)
            // Makes the dialog window transparent so only the custom layout's card shapes show.
            Objects.requireNonNull(alertDialog.window)!!.setBackgroundDrawableResource(android.R.color.transparent)
            alertDialog.show()
            yes.setOnClickListener {
                showInterstitial()
                alertDialog.cancel()
            }
            no.setOnClickListener { alertDialog.cancel() }
        }
    }

    /**
     * Adds a bitmap as a plain sticker and marks sticker_set, so SaveTask knows mCurrentView
     * exists.
     */
    fun addStickerViewBitmap(bitmap: Bitmap?) {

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
                val sticker = mViews.removeAt(position)
                mViews.add(mViews.size, sticker)
            }
        })
        mainstickerview!!.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        mViews.add(view)
        setCurrentEdit(view)
    }

    /**
     * Reports only that a network is connected, not that the internet can actually be reached.
     */
    fun isNetworkAvailable(): Boolean {
        val systemService = getSystemService(CONNECTIVITY_SERVICE)
        val activeNetworkInfo = (systemService as ConnectivityManager).activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Blocks the calling thread with a request that has a 1.5 second connect timeout. It returns
     * true only for an HTTP 204 reply with zero length; any IOException counts as no access.
     */
    fun hasInternetAccess(): Boolean {
        var urlc: HttpURLConnection? = null
        return if (!isNetworkAvailable()) {
            false
        } else {
            try {
                urlc =
                    URL("http://clients3.google.com/generate_204").openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                urlc.connectTimeout = 1500
                urlc.connect()
                urlc.responseCode == HttpURLConnection.HTTP_NO_CONTENT && urlc.contentLength == 0
            } catch (ignored: IOException) {
                false
            }
        }
    }

    /**
     * Starts the overlay category load: it asks Parse for the AppXML row with refCode 270 and,
     * when a network is connected, fetches its jsonFile with makeJsonObjectRequestOverlay. The
     * category list is replaced first, so a repeated call does not duplicate entries.
     */
    fun loadOverlays() {
        overlayGridDataCategory = ArrayList()
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            val keys = listOf("jsonFile", "jsonChangeTag")
            query.selectKeys(keys)
            query.whereEqualTo("refCode", 270)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, e ->
                if (e == null) {

                    try {
                        println("XML FILE:" + parseObject.get("jsonFile"))
                        println("changeTag:" + parseObject.get("jsonChangeTag"))

                        val file: ParseFile?
                        try {
                            file = parseObject.get("jsonFile") as ParseFile
                            if (isNetworkAvailable()) {
                                val jsonUrl = file.url
                                makeJsonObjectRequestOverlay(jsonUrl)
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    } catch (e1: IllegalStateException) {
                        e1.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses "imageUrl", rewrites one substring of it, and prefixes it to each category's "image".
     * The "categories" key is read first as a string, so a missing key throws JSONException before
     * any item is parsed. The adapter is set only when at least one category was read.
     */
    private fun makeJsonObjectRequestOverlay(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        val imageUrl = response.getString("imageUrl")
                        val url = imageUrl.replace("legacyvendor", "currentvendor")
                        val categories = response.getString("categories")

                        val categoryArray = response.getJSONArray("categories")
                        val count = categoryArray.length()

                        for (i in 0 until count) {

                            val overlayCategoryPojo = OverlayCategoryPojo()
                            val categoryData = categoryArray.getJSONObject(i)
                            if (categoryData.has("name")) {
                                overlayCategoryPojo.setName(categoryData.getString("name"))
                            }
                            if (categoryData.has("version")) {
                                overlayCategoryPojo.setVersion(categoryData.getString("version"))
                            }
                            if (categoryData.has("packageId")) {
                                overlayCategoryPojo.setPackageId(categoryData.getString("packageId"))
                            }
                            if (categoryData.has("id")) {
                                overlayCategoryPojo.setId(categoryData.getString("id"))
                            }
                            if (categoryData.has("image")) {
                                overlayCategoryPojo.setImage(url + categoryData.getString("image"))
                            }
                            overlayGridDataCategory!!.add(overlayCategoryPojo)
                            println("LISTTTTAPPSETTING" + overlayGridDataCategory)
                        }

                        runOnUiThread {
                            if (overlayGridDataCategory!!.size != 0) {
                                settingoverlayAdapterCategory(overlayGridDataCategory)
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> VolleyLog.d(TAG, "Error: " + error.message) })

        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
    }

    /**
     * Builds a fresh category adapter around the list and puts it on the category grid.
     */
    fun settingoverlayAdapterCategory(mData: ArrayList<OverlayCategoryPojo>?) {
        this.overlayGridDataCategory = mData
        val categoryGridAdapter = OverlayGridViewAdapterCategory(R.layout.category_overlay_layout, overlayGridDataCategory)
        categoryGridAdapter.setGridData(overlayGridDataCategory)
        overlayGridViewCategory!!.adapter = categoryGridAdapter
    }

    /**
     * Same Parse lookup as loadOverlays, but for the refCode of the tapped category; the result
     * goes to makeJsonObjectRequestSubOverlay.
     */
    fun LoadSubCategoryOverlay(refCode: Int) {

        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            val keys = listOf("jsonFile", "jsonChangeTag")
            query.selectKeys(keys)
            query.whereEqualTo("refCode", refCode)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, e ->
                if (e == null) {

                    try {
                        println("XML FILE:" + parseObject.get("jsonFile"))
                        println("changeTag:" + parseObject.get("jsonChangeTag"))

                        val file: ParseFile?
                        try {
                            file = parseObject.get("jsonFile") as ParseFile
                            if (isNetworkAvailable()) {
                                val jsonUrl = file.url
                                makeJsonObjectRequestSubOverlay(jsonUrl)
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    } catch (e1: IllegalStateException) {
                        e1.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Appends each entry of "overlays" to subbanneroverlayGridData, which must already hold a
     * list. Each entry's name, changeTag, productId and full image URL are read, and a new adapter
     * is built on the overlay grid afterwards.
     */
    private fun makeJsonObjectRequestSubOverlay(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        val imageUrl = response.getString("imageUrl")
                        val url = imageUrl.replace("legacyvendor", "currentvendor")
                        val overlays = response.getString("overlays")

                        val overlayArray = response.getJSONArray("overlays")
                        val count = overlayArray.length()

                        for (i in 0 until count) {

                            val subbanneroverlaypojo = SubBannerOverlaypojo()
                            val packageData = overlayArray.getJSONObject(i)
                            if (packageData.has("name")) {
                                subbanneroverlaypojo.setName(packageData.getString("name"))
                            }
                            if (packageData.has("changeTag")) {
                                subbanneroverlaypojo.setChangeTag(packageData.getString("changeTag"))
                            }
                            if (packageData.has("image")) {
                                subbanneroverlaypojo.setImage(url + packageData.getString("image"))
                            }
                            if (packageData.has("productId")) {
                                subbanneroverlaypojo.setProductId(packageData.getString("productId"))
                            }
                            subbanneroverlayGridData!!.add(subbanneroverlaypojo)
                        }
                        runOnUiThread {
                            val subCategoryGridAdapter = SubcatgOverlayGridViewAdapter(R.layout.sub_overlay_row_layout, subbanneroverlayGridData!!)
                            subCategoryGridAdapter.setGridData(subbanneroverlayGridData!!)
                            overlayGridView!!.adapter = subCategoryGridAdapter
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> VolleyLog.d(TAG, "Error: " + error.message) })

        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
    }

    /**
     * Replaces the overlay grid's adapter with one built on the given list and keeps that adapter
     * in subcategoryGridAdapteroverlay.
     */
    fun settingAdapterSubOverlay(mData: ArrayList<SubBannerOverlaypojo>?) {
        this.subbanneroverlayGridData = mData
        subcategoryGridAdapteroverlay = SubcatgOverlayGridViewAdapter(R.layout.sub_overlay_row_layout, subbanneroverlayGridData)
        subcategoryGridAdapteroverlay!!.setGridData(subbanneroverlayGridData)
        overlayGridView!!.adapter = subcategoryGridAdapteroverlay
    }

    /**
     * Shows the cached overlays of one package. Every file in the folder is decoded, in the
     * reverse of the order File.list returns. A missing folder gives an empty grid.
     */
    fun showServerOverlay(filename: String?) {
        overlayGridView!!.visibility = View.VISIBLE
        val overlayBitmaps = ArrayList<Bitmap>()
        if (!overlayBitmaps.isEmpty()) {
            overlayBitmaps.clear()
        }

        // This folder must match the one saveOverlayImage writes to, or saved overlays will not be
        // listed here.
        val f = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filename)
        if (f.exists()) {
            overlayFileNames = f.list()
            if (overlayFileNames != null)
                for (m in overlayFileNames!!.indices.reversed()) {
                    overlayBitmaps.add(BitmapFactory.decodeFile(f.path + "/" + overlayFileNames!![m]))
                }
        }

        settingAdapterOverlay(overlayBitmaps)

    }

    /**
     * Stores the list in overlayGridData and builds a bitmap grid adapter for the overlay grid.
     */
    fun settingAdapterOverlay(mData: ArrayList<Bitmap>?) {
        this.overlayGridData = mData
        val categoryGridAdapter = OverlayGridViewAdapter(R.layout.sub_overlay_row_layout, overlayGridData)
        categoryGridAdapter.setGridData(overlayGridData)
        overlayGridView!!.adapter = categoryGridAdapter
    }

    /**
     * Writes the bitmap as a PNG into the folder named by filenameOverlay, creating the folder
     * first. PNG is lossless, so the quality value does not change the output. It records
     * savedFile, yourUri and path, then asks the media scanner to index the file.
     */
    fun saveOverlayImage(nameFile: String, quality: Int, myImage: Bitmap, filename: String?): Boolean {
        var outStream: FileOutputStream?
        val dir = Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filenameOverlay
        File(dir).mkdirs()

        try {
            val options = BitmapFactory.Options()
            options.inSampleSize = 5
            // No separator is placed between dir and nameFile here, while savedFile below joins
            // them as parent and child. The two paths can therefore differ.
            shareImageFileName = dir + nameFile + ".png"
            savedFile = File(dir, "$nameFile.png")
            yourUri = Uri.fromFile(savedFile)


            outStream = FileOutputStream(savedFile)

            val bos = BufferedOutputStream(outStream)
            try {
                myImage.compress(Bitmap.CompressFormat.PNG, quality, bos)


                bos.flush()

            } catch (e: NullPointerException) {

            }

            bos.close()

            val files = arrayOf<String>(savedFile.toString())

            path = savedFile!!.path
            MediaScannerConnection.scanFile(this, files, null, object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                }
            })

        } catch (ex: IOException) {

        }

        return true
    }

    /**
     * Starts the sticker category load: it asks Parse for the AppXML row with refCode 201 and,
     * when a network is connected, fetches its jsonFile with makeJsonObjectRequest.
     */
    fun loadStickers() {

        stickerGridDataCategory = ArrayList()
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            val keys = Arrays.asList("jsonFile", "jsonChangeTag")
            query.selectKeys(keys)

            query.whereEqualTo("refCode", 201)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, e ->
                if (e == null) {

                    try {
                        val file: ParseFile?
                        try {
                            file = parseObject.get("jsonFile") as ParseFile
                            if (isNetworkAvailable()) {
                                val jsonUrl = file.url
                                //sticker

                                makeJsonObjectRequest(jsonUrl)
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    } catch (e1: IllegalStateException) {
                        e1.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses sticker categories like makeJsonObjectRequestOverlay, but here the adapter is set
     * even when no category was read.
     */
    private fun makeJsonObjectRequest(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {

                        val imageUrl = response.getString("imageUrl")
                        val url = imageUrl.replace("legacyvendor", "currentvendor")
                        val categories = response.getString("categories")

                        val categoryArray = response.getJSONArray("categories")
                        val count = categoryArray.length()

                        for (i in 0 until count) {

                            val stickerCategoryPojo = StickerCategoryPojo()
                            val packageData = categoryArray.getJSONObject(i)
                            if (packageData.has("name")) {
                                stickerCategoryPojo.setName(packageData.getString("name"))
                            }
                            if (packageData.has("version")) {
                                stickerCategoryPojo.setVersion(packageData.getString("version"))
                            }
                            if (packageData.has("image")) {
                                stickerCategoryPojo.setImage(url + packageData.getString("image"))
                            }
                            if (packageData.has("packageId")) {
                                stickerCategoryPojo.setPackageId(packageData.getString("packageId"))
                            }
                            if (packageData.has("id")) {
                                stickerCategoryPojo.setId(packageData.getString("id"))
                            }
                            stickerGridDataCategory!!.add(stickerCategoryPojo)
                        }
                        runOnUiThread {
                            // Runs after the whole array is parsed, so the grid receives all
                            // categories at once.
                            settingAdapterCategory(stickerGridDataCategory)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error -> VolleyLog.d(TAG, "Error: " + error.message) })

        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
    }

    fun settingAdapterCategory(mData: ArrayList<StickerCategoryPojo>?) {
        this.stickerGridDataCategory = mData
        val categoryGridAdapter = StickerGridViewAdapterCategory(R.layout.category_sticker_layout, stickerGridDataCategory)
        categoryGridAdapter.setGridData(stickerGridDataCategory)
        stickerGridViewCategory!!.adapter = categoryGridAdapter
    }

    /**
     * Parse lookup for a sticker subcategory by refCode; the jsonFile URL goes to
     * makeJsonObjectRequestSubSticker.
     */
    fun LoadSubCategorySticker(refCode: Int) {

        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            val keys = Arrays.asList("jsonFile", "jsonChangeTag")
            query.selectKeys(keys)
            query.whereEqualTo("refCode", refCode)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, e ->
                if (e == null) {

                    try {
                        println("XML FILE:" + parseObject.get("jsonFile"))
                        println("changeTag:" + parseObject.get("jsonChangeTag"))

                        val file: ParseFile?
                        try {
                            file = parseObject.get("jsonFile") as ParseFile
                            if (isNetworkAvailable()) {
                                val jsonUrl = file.url
                                makeJsonObjectRequestSubSticker(jsonUrl)
                            }
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    } catch (e1: IllegalStateException) {
                        e1.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Appends each entry of "stickers" to subbannerGridData. That lateinit list must have been
     * assigned before the response arrives, or reading it throws. Each image URL is the rewritten
     * "imageUrl" base followed by the entry's "image".
     */
    private fun makeJsonObjectRequestSubSticker(jsonUrl: String) {

        val jsonObjReq = com.android.volley.toolbox.JsonObjectRequest(
                Request.Method.GET, jsonUrl, null,
                com.android.volley.Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        val url = response.getString("imageUrl")
                        var replaceUrl: String

                        replaceUrl = url.replace("pixelforcepvtltd", "piccellsapp")

                        response.getString("stickers")
                        val stickers = response.getJSONArray("stickers");
                        for (i in 0..stickers.length() - 1) {
                            val subBannerPojo = SubBannerPojo()
                            val sticker = stickers.getJSONObject(i);
                            if (sticker.has("name")) {
                                subBannerPojo.setName(sticker.getString("name"))
                            }
                            if (sticker.has("changeTag")) {
                                subBannerPojo.setChangeTag(sticker.getString("changeTag"))
                            }
                            if (sticker.has("image")) {
                                subBannerPojo.setImage(replaceUrl + sticker.getString("image"))
                            }
                            if (sticker.has("productId")) {
                                subBannerPojo.setProductId(sticker.getString("productId"))
                            }


                            subbannerGridData!!.add(subBannerPojo)

                            println("LISTTTTAPPSETTING" + subbannerGridData)
                        }
                        runOnUiThread(Runnable { settingAdapterSubSticker(subbannerGridData!!) })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                com.android.volley.Response.ErrorListener { error ->
                    VolleyLog.d(TAG, "Error: " + error.message)
                })
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
        jsonObjReq.setRetryPolicy(com.android.volley.DefaultRetryPolicy(0, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    /**
     * Replaces the list and builds a new sticker subcategory adapter on stickerGridView.
     */
    fun settingAdapterSubSticker(mData: ArrayList<SubBannerPojo>) {
        this.subbannerGridData = mData
        subcategoryGridAdapter = SubcatgStickerGridViewAdapter(R.layout.sub_banner_row_layout, subbannerGridData)
        subcategoryGridAdapter!!.setGridData(subbannerGridData!!)
        stickerGridView!!.setAdapter(subcategoryGridAdapter)

    }

    /**
     * Decodes every file in the given folder under .PixelReflectionsStickers and shows the bitmaps
     * in stickerGridView. A missing folder gives an empty grid.
     */
    fun showServerSticker(foldername: String) {

        stickerGridView!!.setVisibility(View.VISIBLE)
        val scanBitmap: ArrayList<Bitmap> = java.util.ArrayList()


        if (!scanBitmap.isEmpty()) {
            scanBitmap.clear()
        }

        val myDir = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsStickers" + "/" + foldername)

        if (myDir.exists()) {
            stickerFileNames = myDir.list()

            if (stickerFileNames != null) {
                // Files are decoded from the last name to the first
                for (i in stickerFileNames!!.indices.reversed()) {

                    val dirPath = myDir.path

                    scanBitmap.add(BitmapFactory.decodeFile(dirPath + "/" + stickerFileNames!![i]))


                }
            }

        }
        settingAdapter(scanBitmap)
    }

    /**
     * Keeps the bitmap list in stickerGridData and builds a StickerGridViewAdapter on it for
     * stickerGridView.
     */
    fun settingAdapter(mData: ArrayList<Bitmap>) {
        this.stickerGridData = mData
        val adapter = StickerGridViewAdapter(R.layout.sub_banner_row_layout, stickerGridData)

        adapter.setGridData(stickerGridData!!)
        stickerGridView!!.setAdapter(adapter)
    }

    /**
     * Writes a PNG into the folder named by filenameSticker, in the same way saveOverlayImage does
     * for overlays. The file is recorded in savedFile, yourUri and path, and then scanned.
     */
    fun saveStickerImage(nameFile: String, quality: Int, myImage: Bitmap, filename: String): Boolean {

        val baseDir = Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsStickers/" + filenameSticker
        val fileBaseDir = File(baseDir)
        fileBaseDir.mkdirs()

        try {


            val bmOptions = BitmapFactory.Options()
            bmOptions.inSampleSize = 5

            shareImageFileName = baseDir + nameFile + ".png"
            val file = File(baseDir, nameFile + ".png")
            savedFile = file
            yourUri = Uri.fromFile(file)
            val fos = FileOutputStream(file)


            val bos = BufferedOutputStream(fos)
            try {
                myImage.compress(Bitmap.CompressFormat.PNG, quality, bos)
                bos.flush()
            } catch (npe: NullPointerException) {
            }

            bos.close()
            path = file.getPath()

            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null, object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                }
            })


        } catch (io: IOException) {

        }
        return true
    }

    /**
     * Binds the seventeen colour swatches used by colorClick.
     */
    fun colorDeclaration() {

        colorImage1 = findViewById(R.id.colorone)
        colorImage2 = findViewById(R.id.colortwo)
        colorImage3 = findViewById(R.id.colorthree)
        colorImage4 = findViewById(R.id.colorfour)
        colorImage5 = findViewById(R.id.colorfive)
        colorImage6 = findViewById(R.id.colorsix)
        colorImage7 = findViewById(R.id.colorseven)
        colorImage8 = findViewById(R.id.coloreight)
        colorImage9 = findViewById(R.id.colornine)
        colorImage10 = findViewById(R.id.colorten)
        colorImage11 = findViewById(R.id.coloreleven)
        colorImage12 = findViewById(R.id.colortwelve)
        colorImage13 = findViewById(R.id.colorthirteen)
        colorImage14 = findViewById(R.id.colorfourteen)
        colorImage15 = findViewById(R.id.colorfifteen)
        colorImage16 = findViewById(R.id.colorsixteen)
        colorImage17 = findViewById(R.id.colorseventeen)


    }

    /**
     * Each swatch gives its colour resource to the border sticker now in edit mode. Nothing checks
     * that one exists before mCurrentViewBorder is dereferenced.
     */
    fun colorClick() {
        colorImage1!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.black)) }
        colorImage2!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.blue)) }
        colorImage3!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.nyellow)) }

        colorImage4!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.colorAccent)) }
        colorImage5!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.red_e73a3d)) }
        colorImage6!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.magenta)) }
        colorImage7!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.browon)) }

        colorImage8!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.deepblue)) }
        colorImage9!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.magentagreen)) }
        colorImage10!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.yellow)) }

        colorImage11!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.pink)) }
        colorImage12!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.orange)) }
        colorImage13!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.pinky)) }

        colorImage14!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.deeporange)) }
        colorImage15!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.fadeyellow)) }
        colorImage16!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.colorPrimaryDark)) }

        colorImage17!!.setOnClickListener { mCurrentViewBorder!!.setColorSticker(resources.getColor(R.color.white)) }
    }

    /**
     * Saves the collage in three steps. On the main thread it prepares the views, then takes the
     * snapshot, then hands the bitmap to NewEffectsActivity through a static field and starts that
     * activity.
     */
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressContainer!!.visibility = View.VISIBLE

            hideall()

            setbuttonhighlight(8)
            // The flags guard the !! calls: each one is set only by the method that also assigns
            // the matching current-view field.
            if (stickerborderset) {
               mCurrentViewBorder!!.setInEdit(false)
            }
            if (sticker_set) {
                mCurrentView!!.setInEdit(false)
            }
            // Locked so the sticker view stops taking touch input until the capture is done.
            mainstickerview!!.setLocked(true)
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): Void? {
            mContentRootView!!.isDrawingCacheEnabled = true
            // Copies the drawing cache into its own bitmap before the cache is destroyed, so the
            // snapshot stays valid afterwards.
            frame1shot_save = Bitmap.createBitmap(mContentRootView!!.drawingCache)
            markedImage = frame1shot_save
            mContentRootView!!.destroyDrawingCache()
             NewEffectsActivity.effectsBitmap=markedImage
            return null
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            mProgressContainer!!.visibility = View.GONE

            val intent = Intent(this@CollageActivity, NewEffectsActivity::class.java)
             startActivity(intent)
             // Finishes this screen after starting the next one; the collage now exists only as
             // effectsBitmap.
             finish()
        }
    }
    /**
     * Opens the background panel with its list, hide button and delete button, then starts the
     * Parse lookup. loadbackgrounds returns at once, so the task finishes before the results
     * arrive through jsonrequestbg.
     */
    internal inner class loadbg : AsyncTask<Void, Int, Void>() {

        override fun onPreExecute() {
            mProgressContainer!!.visibility = View.VISIBLE

            bgbuttonscroll!!.visibility = View.VISIBLE

            bgrecyclerview!!.visibility = View.VISIBLE
            hide_view!!.visibility = View.VISIBLE
            deletebg!!.visibility = View.VISIBLE

            super.onPreExecute()
        }

        override fun doInBackground(vararg voids: Void): Void? {

            // Cleared off the main thread without notifying the adapter; the list is refilled as
            // jsonrequestbg adds items.
            bgarraylist!!.clear()
            loadbackgrounds()
            return null
        }

        override fun onPostExecute(aVoid: Void?) {

            super.onPostExecute(aVoid)

        }

    }
    /**
     * Shows background thumbnails in the two-column RecyclerView. Item count comes from the list
     * passed in, and binding reads bgarraylist, which is the same object.
     */
    inner class BgAdapter(private val arrayList: ArrayList<*>) : RecyclerView.Adapter<BgAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.bgitem, parent, false)
            return ViewHolder(view)
        }

        /**
         * Hides the panel host when each thumbnail finishes loading or fails, which ends the
         * loading indicator that loadbg showed.
         */
        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            Picasso.get().load(bgarraylist!![i].image).into(holder.bgitemimg, object : Callback {
                override fun onSuccess() {
                    mProgressContainer!!.visibility = View.GONE
                }

                override fun onError(e: Exception?) {
                    mProgressContainer!!.visibility = View.GONE
                }
            })
            // Loads the tapped background into the background view and closes the list
            holder.bgitemimg.setOnClickListener(BgItemClickListener(this@CollageActivity, holder))
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var bgitemimg: ImageView

            init {

                bgitemimg = itemView.findViewById(R.id.bgitemimg)

            }

        }
    }

     /**
      * Overlay category grid. The pro badge is hidden for buyers and for the first three
      * positions. Tapping one of those, or any item once purchased, loads that category's
      * overlays; any other item opens PurchaseActivity.
      */
     inner class OverlayGridViewAdapterCategory(private val layoutResourceId: Int, private var appGridData: ArrayList<OverlayCategoryPojo>?) : ArrayAdapter<OverlayCategoryPojo>(this@CollageActivity, layoutResourceId, appGridData!!) {

        fun setGridData(appGridData: ArrayList<OverlayCategoryPojo>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            val inflater: LayoutInflater

            if (convertView == null) {
                // Sets up the root View of ListItems
                inflater = (context as Activity).layoutInflater
                convertView = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = convertView.findViewById(R.id.overlay_image)
                holder.ivPro = convertView.findViewById(R.id.iv_pro)
                holder.overlay_image_text = convertView.findViewById(R.id.overlay_image_text)

                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }

            // A recycled row keeps the badge visibility it was given before, since nothing here
            // sets it back to visible.
            if(PhotoPopApplication.purchase==1){
                holder.ivPro!!.visibility=View.GONE
            }
            if(position<3){
                holder.ivPro!!.visibility=View.GONE

            }

            val category = appGridData!![position]
            Picasso.get().load(category.image).into(holder.appIcon)

            holder.overlay_image_text!!.text = category.name
            holder.overlay_image_text!!.typeface = typeface
            holder.appIcon!!.setOnClickListener {

            if(position<3){
                val refCode = category.id
                println("REFFFFFCODEEEE$refCode")
                // The category id must be numeric text, or toInt throws NumberFormatException.
                overlayRefCode = refCode.toInt()
                overlayPackageId = category.packageId


                    // The package id also becomes the cache folder name used by saveOverlayImage
                    // and showServerOverlay.
                    filenameOverlay = overlayPackageId
                    overlayGridViewCategory!!.visibility = View.GONE
                    overlayGridView!!.visibility = View.VISIBLE
                    subbanneroverlayGridData = ArrayList()
                    LoadSubCategoryOverlay(overlayRefCode)

            }else if(PhotoPopApplication.purchase==1){
                val refCode = category.id
                println("REFFFFFCODEEEE$refCode")
                overlayRefCode = refCode.toInt()
                overlayPackageId = category.packageId


                    filenameOverlay = overlayPackageId
                    overlayGridViewCategory!!.visibility = View.GONE
                    overlayGridView!!.visibility = View.VISIBLE
                    subbanneroverlayGridData = ArrayList()
                    LoadSubCategoryOverlay(overlayRefCode)

            }else {
                val intent = Intent(this@CollageActivity, PurchaseActivity::class.java)
                startActivity(intent)

            }


            }
            return convertView!!
        }

         inner class ViewHolder {
             var appIcon: ImageView? = null
            var overlay_image_text: TextView? = null
             var ivPro: ImageView? = null
        }
    }

    /**
     * Grid of overlays from one online subcategory. The three list accessors return URLs, names
     * and product ids in grid order, so the same index refers to the same overlay in each list.
     */
    inner class SubcatgOverlayGridViewAdapter(private val layoutResourceId: Int, private var appGridData: ArrayList<SubBannerOverlaypojo>?) : ArrayAdapter<SubBannerOverlaypojo>(this@CollageActivity, layoutResourceId, appGridData!!) {

        fun setGridData(appGridData: ArrayList<SubBannerOverlaypojo>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }
        fun getItemsUrls():ArrayList<String>{
            var itemsUrls = ArrayList<String>()
            (0 until appGridData!!.size).forEach {
                itemsUrls.add(appGridData!![it].image)
            }
            return itemsUrls
        }
        fun getItemsNames():ArrayList<String>{
            var itemsNames = ArrayList<String>()
            (0 until appGridData!!.size).forEach {
                itemsNames.add(appGridData!![it].name)
            }
            return itemsNames
        }
        fun getItemsProductId():ArrayList<String>{
            var itemsProductIds = ArrayList<String>()
            (0 until appGridData!!.size).forEach {
                itemsProductIds.add(appGridData!![it].productId)
            }
            return itemsProductIds
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            val inflater: LayoutInflater

            if (convertView == null) {
                // Sets up the root View of ListItems
                inflater = (context as Activity).layoutInflater
                convertView = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.overlay_image = convertView.findViewById(R.id.overlay_image)

                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }

            val overlay = appGridData!![position]

            Picasso.get().load(overlay.image).into(holder.overlay_image)

            // The chosen overlay is laid over the collage and the grid hidden once it has loaded.
            holder.overlay_image!!.setOnClickListener(SubcatgOverlayClickListener(overlay, this@CollageActivity))

            return convertView!!
        }

        inner class ViewHolder {
            var overlay_image: ImageView? = null

        }
    }

    /**
     * Grid of sticker bitmaps already decoded from storage. StickerItemClickListener receives this
     * adapter and the row position.
     */
    inner class StickerGridViewAdapter(
        private val layoutResourceId: Int,
        appGridData: ArrayList<Bitmap>?
    ) :
        ArrayAdapter<Bitmap>(this@CollageActivity, layoutResourceId, appGridData!!) {
        var appGridData: ArrayList<Bitmap>? = appGridData

        fun setGridData(appGridData: ArrayList<Bitmap>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            val holder: ViewHolder
            if (row == null) {

                val inflater = (context as Activity).layoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.sticker_image)

                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }
            holder.appIcon!!.setImageBitmap(appGridData!![position])
            holder.appIcon!!
                .setOnClickListener(StickerItemClickListener(this@CollageActivity, this, position))

            return row
        }

        internal inner class ViewHolder {
            var appIcon: ImageView? = null
        }
    }


    /**
     * Downloads every URL in selectedUrls1 in order and saves each one under the name at the same
     * index in selectedNames1. A URL that yields no bitmap is skipped. An exception stops the
     * loop, and the files saved so far stay. It finishes by showing the cached folder for
     * filenameOverlay.
     */
    inner class DownloadImage1 :
        AsyncTask<String, String, Bitmap>() {
        var overlayDownload = ProgressDialogWithNativeAd(this@CollageActivity)
        var bitmap: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog is made non-cancelable so it stays up until onPostExecute dismisses it.
            overlayDownload.show()
            overlayDownload.setCancelable(false)
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            this@CollageActivity.setResult(AppCompatActivity.RESULT_OK)
            overlayDownload.dismiss()
            showServerOverlay(filenameOverlay)
        }

        override fun doInBackground(vararg params: String): Bitmap? {
            try {
                for (index in 0 until selectedUrls1.size) {
                    bitmap = getBitmapFromURL(selectedUrls1[index])
                    if (bitmap != null) {
                        saveOverlayImage(
                            selectedNames1[index],
                            100,
                            bitmap!!,
                            filenameOverlay
                        )
                    }
                    println("BITMAP =" + bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returns the last bitmap fetched, which may be null. onPostExecute does not use it.
            return bitmap
        }
    }

    /**
     * Grid of stickers from one online subcategory. The three getters rebuild their lists on each
     * read, in grid order, so the same index refers to the same sticker in each list.
     */
    inner class SubcatgStickerGridViewAdapter(
        private val layoutResourceId: Int,
        appGridData: ArrayList<SubBannerPojo>?
    ) : ArrayAdapter<SubBannerPojo>(this@CollageActivity, layoutResourceId, appGridData!!) {
        private var appGridData: ArrayList<SubBannerPojo>? = appGridData

        fun setGridData(appGridData: ArrayList<SubBannerPojo>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }

        val itemsUrls: ArrayList<String>
            get() {
                val sUrl = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sUrl.add(appGridData!![i].image)
                }
                return sUrl
            }

        val itemsNames: ArrayList<String>
            get() {
                val sNames = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sNames.add(appGridData!![i].name)
                }
                return sNames
            }

        val itemsProductId: ArrayList<String>
            get() {
                val sProductIds = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sProductIds.add(appGridData!![i].productId)
                }
                return sProductIds
            }

        @SuppressLint("NewApi")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            val holder: ViewHolder
            if (row == null) {

                val inflater = (context as Activity).layoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.sticker_image = row!!.findViewById(R.id.sticker_image)
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            val mItem = appGridData!![position]
            Picasso.get().load(mItem.image).into(holder.sticker_image)
            holder.sticker_image!!.setOnClickListener {
                // Load the full sticker image and add it to the sticker panel
                Picasso.get().load(mItem.image).into(SubcatgStickerBitmapTarget(this@CollageActivity).also { stickerTarget = it })
            }
            return row

        }

        internal inner class ViewHolder {
            var sticker_image: ImageView? = null
        }
    }


    /**
     * Grid of overlay bitmaps read from the cache folder. OverlayItemClickListener receives this
     * adapter and the row position.
     */
    inner class OverlayGridViewAdapter(
        private val layoutResourceId: Int,
        appGridData: ArrayList<Bitmap>?
    ) :
        ArrayAdapter<Bitmap>(this@CollageActivity, layoutResourceId, appGridData!!) {
        var appGridData: ArrayList<Bitmap>? = appGridData

        fun setGridData(appGridData: ArrayList<Bitmap>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            val holder: ViewHolder
            if (row == null) {

                val inflater = (context as Activity).layoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.overlay_image)

                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }
            holder.appIcon!!.setImageBitmap(appGridData!![position])
            holder.appIcon!!
                .setOnClickListener(OverlayItemClickListener(this@CollageActivity, this, position))

            return row
        }

        internal inner class ViewHolder {
            var appIcon: ImageView? = null
        }
    }


    /**
     * Sticker category grid with the same pro badge rule as the overlay categories: hidden for
     * buyers and for the first three positions. A tap is handed to StickerCategoryClickListener
     * with the position and the category item.
     */
    inner class StickerGridViewAdapterCategory(
        private val layoutResourceId: Int,
        appGridData: ArrayList<StickerCategoryPojo>?
    ) :
        ArrayAdapter<StickerCategoryPojo>(this@CollageActivity, layoutResourceId, appGridData!!) {
        private var appGridData: ArrayList<StickerCategoryPojo>? = appGridData

        fun setGridData(appGridData: ArrayList<StickerCategoryPojo>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            val holder: ViewHolder
            if (row == null) {

                val inflater = (context as Activity).layoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.sticker_image)
                holder.ivPro = row.findViewById(R.id.iv_pro)
                holder.sticker_image_text = row.findViewById(R.id.sticker_image_text)
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            if (PhotoPopApplication.purchase == 1) {
                holder.ivPro!!.visibility = View.GONE
            }
            if (position < 3)
                holder.ivPro!!.visibility = View.GONE

            val mItem = appGridData!![position]
            Picasso.get().load(mItem.image).into(holder.appIcon)
            holder.sticker_image_text!!.text = mItem.name
            holder.sticker_image_text!!.typeface = this@CollageActivity.typeface
            holder.appIcon!!
                .setOnClickListener(
                    StickerCategoryClickListener(
                        position,
                        mItem,
                        this@CollageActivity
                    )
                )

            return row
        }

        internal inner class ViewHolder {
            var appIcon: ImageView? = null
            var ivPro: ImageView? = null
            var sticker_image_text: TextView? = null
        }
    }

}
