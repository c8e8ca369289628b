package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telrania.photoPop.collage.models.OverlayCategoryPojo
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.telrania.photoPop.collage.models.SubBannerPojo
import java.io.File
import java.util.ArrayList

/**
 * Implements View.OnClickListener itself, so one onClick override can serve every view that
 * registers this activity as its listener.
 */
class CollageActivity : AppCompatActivity(), View.OnClickListener {
    var path: String? = null
    var string: String? = null
    var string2: String? = null
    var refCodee1: Int = 0
    var refCodee2: Int = 0
    var activeColor: Int = 0
    var deactiveColor: Int = 0
    var overlay_set: Boolean = false
    var stickeradmode1: Boolean = false
    var stickeradmode2: Boolean = false
    var overlayadmode1: Boolean = false
    var overlayadmode2: Boolean = false
    var filePath1: String? = null
    var fileNames1: Array<String>? = null
    var filePath2: String? = null
    var fileNames2: Array<String>? = null
    /**
     * Unlike most list fields here, these two start as empty lists rather than null, so they can
     * be added to or iterated before any setup runs.
     */
    var selectedUrls1: ArrayList<String> = arrayListOf()
    var selectedNames1: ArrayList<String> = arrayListOf()
    /**
     * Null until a list is assigned; callers must check for null first, or an access here throws.
     */
    var subbannerGridData: ArrayList<SubBannerPojo>? = null
    /**
     * Both start at 0, so any size computed from them is zero until real values are stored.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var inflater: LayoutInflater? = null
    /**
     * Holds a whole Bitmap, which stays in memory for as long as this field refers to it.
     */
    var frame1shot_save: Bitmap? = null

    var i3: Int = 0
    var i4: Int = 0

    var overlayGridData: ArrayList<Bitmap>? = null
    var overlayGridDataCategory: ArrayList<OverlayCategoryPojo>? = null
    var subbanneroverlayGridData: ArrayList<SubBannerOverlaypojo>? = null
    var stickerGridData: ArrayList<Bitmap>? = null
    var stickerGridDataCategory: ArrayList<StickerCategoryPojo>? = null

    var selectedimages: ArrayList<Bitmap>? = null
    var bgadmode: Boolean = false
    var isfile: File? = null
    var shareImageFileName: String? = null
    var yourUri: Uri? = null

    /**
     * Every view reference below is null until it is assigned, so touching one earlier throws on a
     * non-null assertion or is skipped by a safe call.
     */
    var backgroundimage: ImageView? = null
    var markedImage: Bitmap? = null
    var addtext: ImageView? = null

    var txtopacity: ImageView? = null
    var textcolor: ImageView? = null
    var textfont: ImageView? = null

    var typeface: Typeface? = null

    var textbuttonscroll: HorizontalScrollView? = null

    var line: TextView? = null

    var mProgressContainer: LinearLayout? = null

    var bold: ImageView? = null
    var shadow: ImageView? = null
    var italic: ImageView? = null
    var size: ImageView? = null
    var underline: ImageView? = null



    var colorlayout: LinearLayout? = null

    var shadowlayout: LinearLayout? = null
    var shadowok: ImageView? = null
    var shadowbar: SeekBar? = null

    var opacitylayout: LinearLayout? = null
    var opacityok: ImageView? = null
    var opacitybar: SeekBar? = null

    var sizelayout: LinearLayout? = null
    var sizeok: ImageView? = null
    var sizebar: SeekBar? = null


    var colorseekbar: SeekBar? = null
    var hidetextlayout: ImageButton? = null


    var colorImage1: ImageView? = null
    var colorImage2: ImageView? = null
    var colorImage3: ImageView? = null
    var colorImage4: ImageView? = null
    var colorImage5: ImageView? = null
    var colorImage6: ImageView? = null
    var colorImage7: ImageView? = null
    var colorImage8: ImageView? = null
    var colorImage9: ImageView? = null
    var colorImage10: ImageView? = null
    var colorImage11: ImageView? = null
    var colorImage12: ImageView? = null
    var colorImage13: ImageView? = null
    var colorImage14: ImageView? = null
    var colorImage15: ImageView? = null
    var colorImage16: ImageView? = null
    var colorImage17: ImageView? = null


    var hide_view: ImageButton? = null

}
