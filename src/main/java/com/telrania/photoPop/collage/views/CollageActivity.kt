package com.telrania.photoPop.collage.views

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.TextSticker
import com.telrania.photoPop.collage.models.Bgpojo
import com.telrania.photoPop.collage.models.FontProvider
import com.telrania.photoPop.collage.models.OverlayCategoryPojo
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.telrania.photoPop.collage.models.SubBannerPojo
import com.telrania.photoPop.utils.ResizeImage
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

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
    private lateinit var subbannerGridData: ArrayList<SubBannerPojo>

    lateinit var stickerGridView: GridView
    lateinit var overlayGridView: GridView



    /**
     * Nullable rather than lateinit so it can be checked and dismissed only when a dialog was
     * actually shown.
     */
    private  var dlg: ProgressDialog?=null
    private lateinit var overlayGridData: ArrayList<Bitmap>
    private lateinit var stickerGridData: ArrayList<Bitmap>
    lateinit var mainstickerview: com.TextSticker.StickerView
    var sticker_set=false
    var stickerborderset=false
    /**
     * Stays null until a snapshot of the frame is taken, and code reading it must allow for that.
     */
    private  var frame1shot_save: Bitmap? =null
    private var markedImage: Bitmap? = null
    private var filenameOverlay: String? =null
    var filenameSticker: String? =null
    private var overlay_set=false

    private lateinit var subcategoryGridAdapter: SubcatgStickerGridViewAdapter
    private lateinit var fontProvider: FontProvider


    private var overlayadmode1: Boolean=false
    private var stickeradmode1: Boolean=false
    private var overlayadmode2: Boolean=false
    private var stickeradmode2: Boolean=false
    private var bgadmode: Boolean=false


    lateinit var bgarraylist: ArrayList<Bgpojo>
    lateinit var bgAdapter: BgAdapter
    var bglistpos = 0
    lateinit var bgrecyclerview: RecyclerView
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
    private  var textsticker: TextSticker?=null
    /**
     * Counts images added through the picker; it is never reset here, so it accumulates across
     * picks.
     */
    var countb = 0;



    private var selectedImagePath: String? = null
    private lateinit var mViews: ArrayList<View>
    private lateinit var mViewsBorder: ArrayList<View>
    private lateinit var mCurrentView: StickerView
    private lateinit var mCurrentViewBorder: StickerViewBorder
    private lateinit var mContentRootView: RelativeLayout
    private lateinit var mProgressContainer: LinearLayout
    private lateinit var overlayGridViewCategory: GridView
    private lateinit var overlayGridDataCategory: ArrayList<OverlayCategoryPojo>
    private lateinit var subcategoryGridAdapteroverlay: SubcatgOverlayGridViewAdapter
    private lateinit var subbanneroverlayGridData: ArrayList<SubBannerOverlaypojo>
    lateinit var stickerGridViewCategory: GridView
    private lateinit var stickerGridDataCategory: ArrayList<StickerCategoryPojo>

    private  var isfile: File?=null
    private var yourUri: Uri? = null

    private var string: String? = null
    private var string2: String? = null



    var i2=0;
    private var i3=0
    private var i4=0
    private var activeColor=0
    private var deactiveColor=0
    private var typeface: Typeface?=null
    private lateinit var underline: ImageView
    private lateinit var shadow: ImageView
    private lateinit var italic: ImageView
    private lateinit var bold: ImageView

    private var filePath1: String?=null
    private var fileNames2: Array<String>?=null
    private var refCodee1: Int =0
    private var refCodee2: Int =0
    private var fileNames1: Array<String>?=null
    private var filePath2: String?=null
    /**
     * Initialized eagerly and never reassigned, so the same list instances are kept for the whole
     * activity and must be cleared by whoever reuses them.
     */
    private  val selectedUrls1 = ArrayList<String>()
    private  val selectedNames1 = ArrayList<String>()

    private lateinit var hidetextlayout: ImageButton
    private lateinit var hide_view: ImageButton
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
    private lateinit var backgroundimage: ImageView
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



    private var shareImageFileName: String? = null
    private var path: String? = null
    companion object {
        /**
         * Shared through the companion object, so the bitmap outlives any single activity instance
         * and keeps its memory until it is reassigned.
         */
        var receivedbitmap: Bitmap? = null

        /**
         * Blocking download of a bitmap. It opens a network connection and waits on it, so it must
         * be called off the main thread; Android throws NetworkOnMainThreadException otherwise.
         */
        fun getBitmapFromURL(src: String?): Bitmap? {
            // A null or malformed `src` makes `URL` throw MalformedURLException, which is an
            // IOException, so it returns null too.
            return try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                // `decodeStream` returns null when the bytes are not a decodable image, so callers
                // must handle null on a successful connection as well as on a failed one.
                BitmapFactory.decodeStream(input)
            } catch (e: IOException) {
                // Only IOException is caught; other runtime exceptions from the connection reach
                // the caller.
                null
            }
        }
    }


    private val TAG = "CollageActivity"
    private lateinit var selectedimages: ArrayList<Bitmap>




    val images = arrayListOf<Image>()
    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED; Activity Result registration made after that point throws. The callback receives
     * every image picked in one session.
     */
    private val imagePickerLauncher = registerImagePicker { result: List<Image> ->
        images.clear()
        images.addAll(result)
        // Each picked image is handled on its own, so one bad file only skips that image and the
        // rest are still added.
        for (image in this@CollageActivity.images) {
            try {
                selectedImagePath = image.path
                // The image is scaled against the screen width before it becomes a view, which
                // bounds the bitmap's memory for large camera photos.
                val bmp = ResizeImage(this@CollageActivity).getBitmap(
                    selectedImagePath,
                    getScreenWidth()
                )
                // Counted before the view is added, so `countb` also includes an image whose view
                // creation throws afterwards; a decode failure inside `getBitmap` throws first and
                // leaves the count unchanged.
                countb++
                addStickerViewBorder(bmp)
            } catch (e: Exception) {
                // Any failure while decoding or adding an image ends up here, so a missing path,
                // an unreadable format or an out-of-range size all show the same short message.
                Toast.makeText(this@CollageActivity, "Unsupported image", Toast.LENGTH_SHORT).show()
            }


        }

    }

}
