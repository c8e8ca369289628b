package com.telrania.photoPop.collage.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.telrania.photoPop.R
import com.telrania.photoPop.collage.models.SubBannerPojo
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    //Color Picker
    private var colorImage1: ImageView? = null
    private var colorImage2: ImageView? = null
    private var colorImage3: ImageView? = null
    private var colorImage4: ImageView? = null
    private var colorImage5: ImageView? = null
    private var colorImage6: ImageView? = null
    private var colorImage7: ImageView? = null
    private var colorImage8: ImageView? = null
    private var colorImage9: ImageView? = null
    private var colorImage10: ImageView? = null
    private var colorImage11: ImageView? = null
    private var colorImage12: ImageView? = null
    private var colorImage13: ImageView? = null
    private var colorImage14: ImageView? = null
    private var colorImage15: ImageView? = null
    private var colorImage16: ImageView? = null
    private var colorImage17: ImageView? = null
    private var string: String? = null
    private var yourUri: Uri? = null
    private var subbannerGridData: ArrayList<SubBannerPojo>? = null
    private var subcategoryGridAdapter: SubcatgStickerGridViewAdapter? = null
    var filenameSticker: String? = null
    var stickerGridView: GridView? = null
    private var stickerGridData: ArrayList<Bitmap>? = null
    private var mCurrentViewBorder: StickerViewBorder? = null
    private var fileNames1: Array<String>? = null
    private var shareImageFileName: String? = null
    private var isfile: File? = null
    private var path: String? = null
    private val TAG = ""
    private fun makeJsonObjectRequestSubSticker(url: String) {

        val jsonObjReq = com.android.volley.toolbox.JsonObjectRequest(
                Request.Method.GET, url, null,
                com.android.volley.Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        val url = response.getString("imageUrl")
                        var replaceUrl: String

                        // The base URL's host segment is rewritten before being prefixed to each
                        // sticker's relative "image" path, so every image URL points at the
                        // rewritten host.
                        replaceUrl = url.replace("pixelforcepvtltd", "piccellsapp")

                        // This read has no use for its value; it throws JSONException when
                        // "stickers" is missing or null, skipping the loop and the adapter update.
                        response.getString("stickers")
                        val stickers = response.getJSONArray("stickers");
                        // For an empty "stickers" array the range 0..-1 is empty, so nothing is
                        // added but the adapter is still rebuilt.
                        for (i in 0..stickers.length() - 1) {
                            val subBannerPojo = SubBannerPojo()
                            val sticker = stickers.getJSONObject(i);
                            // Each field is set only when present, so a sticker entry missing a
                            // key keeps the SubBannerPojo default for that field.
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


                            // Requires subbannerGridData to be initialised before the request is
                            // made; a null list throws here, outside the JSONException catch.
                            subbannerGridData!!.add(subBannerPojo)

                            println("LISTTTTAPPSETTING" + subbannerGridData)
                        }
                        // Entries are appended to the existing list, so calling this twice without
                        // clearing shows the stickers twice.
                        runOnUiThread(Runnable { settingAdapterSubSticker(subbannerGridData!!) })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                com.android.volley.Response.ErrorListener { error ->
                    VolleyLog.d(TAG, "Error: " + error.message)
                })
        AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req")
        // The policy is set after the request is queued, so it only applies if Volley has not yet
        // dispatched the request; an initial timeout of 0 ms is passed.
        jsonObjReq.setRetryPolicy(com.android.volley.DefaultRetryPolicy(0, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    /**
     * Replaces the stored list with mData and builds a new adapter each call rather than updating
     * the existing one.
     */
    fun settingAdapterSubSticker(mData: ArrayList<SubBannerPojo>) {
        this.subbannerGridData = mData
        subcategoryGridAdapter = SubcatgStickerGridViewAdapter(R.layout.sub_banner_row_layout, subbannerGridData)
        subcategoryGridAdapter!!.setGridData(subbannerGridData!!)
        stickerGridView!!.setAdapter(subcategoryGridAdapter)

    }

    fun showServerSticker(foldername: String) {

        stickerGridView!!.setVisibility(View.VISIBLE)
        val scanBitmap: ArrayList<Bitmap> = java.util.ArrayList()


        // scanBitmap was just created, so this check is always false here.
        if (!scanBitmap.isEmpty()) {
            scanBitmap.clear()
        }

        // Stickers live in a hidden folder (leading dot) under external storage, one subfolder per
        // foldername.
        val myDir = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsStickers" + "/" + foldername)

        if (myDir.exists()) {
            // File.list() returns null on I/O error or when the path is not a directory; the null
            // check below then leaves the grid empty.
            fileNames1 = myDir.list()

            if (fileNames1 != null) {
                // Files are decoded from the last name to the first
                for (i in fileNames1!!.indices.reversed()) {

                    val pathh = myDir.path

                    // decodeFile returns null for files it cannot decode, so the list may hold
                    // null entries that the adapter must tolerate.
                    scanBitmap.add(BitmapFactory.decodeFile(pathh + "/" + fileNames1!![i]))


                }
            }

        }
        // Runs even when the folder is missing, so the grid is reset to an empty list in that
        // case.
        settingAdapter(scanBitmap)
    }

    fun settingAdapter(mData: ArrayList<Bitmap>) {
        this.stickerGridData = mData
        val adapter = StickerGridViewAdapter(R.layout.sub_banner_row_layout, stickerGridData)

        adapter.setGridData(stickerGridData!!)
        stickerGridView!!.setAdapter(adapter)
    }

    /**
     * Always returns true, including when writing fails with an IOException, so callers cannot use
     * the result to detect failure.
     */
    fun saveImage2(nameFile: String, quality: Int, myImage: Bitmap, filename: String): Boolean {

        // No separator is added between baseDir and nameFile in shareImageFileName, e.g.
        // ".../stickers" + "a" + ".png" gives ".../stickersa.png", whereas the File below resolves
        // to ".../stickers/a.png".
        val baseDir = Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsStickers/" + filenameSticker
        val fileBaseDir = File(baseDir)
        // mkdirs() returns false if the directory already exists; the result is ignored and a real
        // failure surfaces as an IOException when opening the stream.
        fileBaseDir.mkdirs()

        try {


            val bmOptions = BitmapFactory.Options()
            // These options are never passed to a decode call, so the sample size has no effect.
            bmOptions.inSampleSize = 5

            shareImageFileName = baseDir + nameFile + ".png"
            val file = File(baseDir, nameFile + ".png")
            isfile = file
            yourUri = Uri.fromFile(file)
            val fos = FileOutputStream(file)


            val bos = BufferedOutputStream(fos)
            try {
                // PNG is lossless, so the quality argument is ignored by the encoder.
                myImage.compress(Bitmap.CompressFormat.PNG, quality, bos)
                bos.flush()
            } catch (npe: NullPointerException) {
            }

            bos.close()
            path = file.getPath()

            // Scanning makes the new file visible to the media store; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null, object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                }
            })


        } catch (io: IOException) {

        }
        return true
    }

    /**
     * Must run after setContentView, since findViewById returns null before the layout is
     * inflated, and before colorClick, which dereferences these views with !!.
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

    fun colorClick() {
        // mCurrentViewBorder is read at click time, not when the listener is attached, so a swatch
        // tapped while no sticker is selected throws a NullPointerException.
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


}
