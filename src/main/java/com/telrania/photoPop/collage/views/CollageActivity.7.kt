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
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.OverlayCategoryPojo
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.parse.GetCallback
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import org.json.JSONException
import org.json.JSONObject

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = ""

    private var size: ImageView? = null

    private var path: String? = ""

    var overlayGridView: GridView? = null
    private var overlayGridViewCategory: GridView? = null
    var stickerGridViewCategory: GridView? = null

    private var overlayGridData: ArrayList<Bitmap>? = null
    private var overlayGridDataCategory: ArrayList<OverlayCategoryPojo>? = null
    private var stickerGridDataCategory: ArrayList<StickerCategoryPojo>? = null
    private var subbanneroverlayGridData: ArrayList<SubBannerOverlaypojo>? = null
    private var subcategoryGridAdapteroverlay: SubcatgOverlayGridViewAdapter? = null
    private var filenameOverlay = ""

    private var isfile: File? = null
    private var shareImageFileName: String? = null
    private var fileNames2: Array<String>? = null
    private var yourUri: Uri? = null

    fun loadOverlays() {
        // The list is replaced before the query starts, so each call drops categories from an
        // earlier load even if the new request fails.
        overlayGridDataCategory = ArrayList()
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            val keys = listOf("jsonFile", "jsonChangeTag")
            query.selectKeys(keys)
            // Only the first matching AppXML row is used, and only its jsonFile and jsonChangeTag
            // fields are fetched.
            query.whereEqualTo("refCode", 270)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, e ->
                if (e == null) {

                    try {
                        println("XML FILE:" + parseObject.get("jsonFile"))
                        println("changeTag:" + parseObject.get("jsonChangeTag"))

                        val file: ParseFile?
                        try {
                            // A jsonFile that is missing or not a ParseFile throws here. The
                            // exception is caught below, so no request is made.
                            file = parseObject.get("jsonFile") as ParseFile
                            // When offline the request is skipped and nothing retries it later.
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

    private fun makeJsonObjectRequestOverlay(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        // A missing imageUrl or categories key throws JSONException. The whole
                        // response is then dropped, not just one entry.
                        val getImageUrl = response.getString("imageUrl")
                        // The replacement applies to every occurrence of the text anywhere in the
                        // base URL, not only the host. Each image path is then appended to this
                        // base with no separator added, e.g. base "x/img/" plus image "c1.png"
                        // gives "x/img/c1.png".
                        val url = getImageUrl.replace("legacyvendor", "currentvendor")
                        val categories = response.getString("categories")

                        val moviesObj = response.getJSONArray("categories")
                        val count = moviesObj.length()

                        for (i in 0 until count) {

                            val overlayCategoryPojo = OverlayCategoryPojo()
                            val categoryData = moviesObj.getJSONObject(i)
                            // Every key is optional. An entry missing some keys is still added
                            // with those fields left unset.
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

                        // Volley delivers responses on the main thread, so this runs right away.
                        // The empty check keeps the current adapter when the response has no
                        // categories.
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
     * This stores the passed list as the activity's list, so later changes to either one affect
     * both.
     */
    fun settingoverlayAdapterCategory(mData: ArrayList<OverlayCategoryPojo>?) {
        this.overlayGridDataCategory = mData
        val categoryGridAdapter = OverlayGridViewAdapterCategory(R.layout.category_overlay_layout, overlayGridDataCategory)
        categoryGridAdapter.setGridData(overlayGridDataCategory)
        // overlayGridViewCategory must be assigned before this runs or the !! throws.
        overlayGridViewCategory!!.adapter = categoryGridAdapter
    }

    /**
     * This is the same flow as loadOverlays, but it uses the caller's refCode and feeds the
     * overlay sub-grid.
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
     * The response must hold imageUrl and an overlays array. Each entry supplies name, changeTag,
     * image and productId, and any of these may be absent.
     */
    private fun makeJsonObjectRequestSubOverlay(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {
                        val getImageUrl = response.getString("imageUrl")
                        val url = getImageUrl.replace("legacyvendor", "currentvendor")
                        val overlays = response.getString("overlays")

                        val moviesObj = response.getJSONArray("overlays")
                        val count = moviesObj.length()

                        for (i in 0 until count) {

                            val subbanneroverlaypojo = SubBannerOverlaypojo()
                            val packageData = moviesObj.getJSONObject(i)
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
                            // Items are appended to whatever list is already held, never to a
                            // fresh one. settingAdapterSubOverlay must have set this list before
                            // the response arrives or the !! throws. Repeated loads keep adding to
                            // the same list.
                            subbanneroverlayGridData!!.add(subbanneroverlaypojo)
                        }
                        runOnUiThread {
                            // This always builds a new adapter over the shared list, replacing any
                            // adapter set by settingAdapterSubOverlay.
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
     * The list passed in becomes the target that makeJsonObjectRequestSubOverlay later appends to.
     */
    fun settingAdapterSubOverlay(mData: ArrayList<SubBannerOverlaypojo>?) {
        this.subbanneroverlayGridData = mData
        subcategoryGridAdapteroverlay = SubcatgOverlayGridViewAdapter(R.layout.sub_overlay_row_layout, subbanneroverlayGridData)
        subcategoryGridAdapteroverlay!!.setGridData(subbanneroverlayGridData)
        overlayGridView!!.adapter = subcategoryGridAdapteroverlay
    }

    fun showServerOverlay(filename: String?) {
        // The grid is made visible before the folder is read, so an empty or missing folder shows
        // an empty grid.
        overlayGridView!!.visibility = View.VISIBLE
        val myStrings = ArrayList<Bitmap>()
        if (!myStrings.isEmpty()) {
            myStrings.clear()
        }

        // This folder must match the one saveImage1 writes to, or saved overlays will not be
        // listed here.
        val f = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filename)
        if (f.exists()) {
            fileNames2 = f.list()
            if (fileNames2 != null)
                // The listing is walked from the end, so the last name returned by File.list() is
                // shown first. File.list() promises no particular order.
                for (m in fileNames2!!.indices.reversed()) {
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, and that
                    // null is still added to the list.
                    myStrings.add(BitmapFactory.decodeFile(f.path + "/" + fileNames2!![m]))
                }
        }

        settingAdapter1(myStrings)

    }

    /**
     * overlayGridView must already be assigned, and the grid gets a new adapter on each call.
     */
    fun settingAdapter1(mData: ArrayList<Bitmap>?) {
        this.overlayGridData = mData
        val categoryGridAdapter = OverlayGridViewAdapter(R.layout.sub_overlay_row_layout, overlayGridData)
        categoryGridAdapter.setGridData(overlayGridData)
        overlayGridView!!.adapter = categoryGridAdapter
    }

    fun saveImage1(nameFile: String, quality: Int, myImage: Bitmap, filename: String?): Boolean {
        var outStream: FileOutputStream?
        val dir = Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filenameOverlay
        // mkdirs returns false when the folder already exists, and its result is not checked. A
        // failure shows up only as an IOException from the stream below.
        File(dir).mkdirs()

        try {
            val options = BitmapFactory.Options()
            options.inSampleSize = 5
            // No separator is placed between dir and nameFile here, while isfile below joins them
            // as parent and child. The two paths can therefore differ.
            shareImageFileName = dir + nameFile + ".png"
            isfile = File(dir, "$nameFile.png")
            // The Uri is taken before the write, so it is set even when the write then fails.
            yourUri = Uri.fromFile(isfile)


            outStream = FileOutputStream(isfile)

            val fOut = outStream
            val bos = BufferedOutputStream(fOut)
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value for this format.
                myImage.compress(Bitmap.CompressFormat.PNG, quality, bos)


                bos.flush()

            } catch (e: NullPointerException) {

            }

            // Closing also closes the FileOutputStream wrapped by bos.
            bos.close()

            val files = arrayOf<String>(isfile.toString())

            // This path is recorded only if no IOException happened before this point.
            path = isfile!!.path
            // The scan makes the file visible to media queries. The completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, files, null, object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
                }
            })

        } catch (ex: IOException) {

        }

        // This returns true on every path, including when an IOException was caught, so it does
        // not report whether the file was written.
        return true
    }

    fun loadStickers() {

        // As with overlays, the category list is reset before the query runs.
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

    private fun makeJsonObjectRequest(jsonUrl: String) {

        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    try {

                        val getImageUrl = response.getString("imageUrl")
                        val url = getImageUrl.replace("legacyvendor", "currentvendor")
                        val categories = response.getString("categories")

                        val moviesObj = response.getJSONArray("categories")
                        val count = moviesObj.length()

                        for (i in 0 until count) {

                            val stickerCategoryPojo = StickerCategoryPojo()
                            val packageData = moviesObj.getJSONObject(i)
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
                            // Entries are always added in server order, with no check for
                            // duplicates.
                            stickerGridDataCategory!!.add(stickerCategoryPojo)
                        }
                        runOnUiThread {
                            // Unlike the overlay path, there is no empty check here. An empty
                            // response installs an adapter with no items.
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
        // stickerGridViewCategory must be assigned before this runs or the !! throws.
        stickerGridViewCategory!!.adapter = categoryGridAdapter
    }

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

    private fun makeJsonObjectRequestSubSticker(jsonUrl: String) {

        // Parsing and error handling for this response are passed to onSubStickerResponse and
        // onSubStickerError, which receive this activity.
        val jsonObjReq = JsonObjectRequest(Request.Method.GET,
                jsonUrl, null,
                Response.Listener<JSONObject> { response -> onSubStickerResponse(this@CollageActivity, response) },
                Response.ErrorListener { error -> onSubStickerError(this@CollageActivity, error) })

        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq)
    }
}
