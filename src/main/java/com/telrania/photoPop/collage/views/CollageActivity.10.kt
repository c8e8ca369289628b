package com.telrania.photoPop.collage.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.ProgressDialogWithNativeAd
import com.telrania.photoPop.collage.models.StickerCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerPojo
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    private var filenameOverlay: String? = null
    private lateinit var size: ImageView

    companion object {
        /**
         * Shared through the companion, so it outlives any single activity instance.
         */
        var receivedbitmap: Bitmap? = null


        /**
         * Returns null on any IOException, including a malformed URL; a response that is not a
         * decodable image also yields null from decodeStream. Must not be called on the main
         * thread, since it blocks on the network.
         */
        fun getBitmapFromURL(src: String?): Bitmap? {
            try {
                val url = URL(src)
                val connection = url
                    .openConnection() as HttpURLConnection
                connection.setDoInput(true)
                connection.connect()
                val input = connection.getInputStream()
                val myBitmap = BitmapFactory.decodeStream(input)
                return myBitmap
            } catch (e: IOException) {
                return null
            }

        }
    }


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
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is kept in the tag so findViewById runs once per row.
            if (row == null) {

                // The cast assumes the adapter's context is an Activity, which holds because it is
                // built with this CollageActivity.
                val inflater = (context as Activity).layoutInflater as LayoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.sticker_image) as ImageView

                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }
            // The click listener is set again on every bind, so a recycled row always reports its
            // current position.
            holder.appIcon!!.setImageBitmap(appGridData!![position])
            holder.appIcon!!
                .setOnClickListener(StickerClickListener(this@CollageActivity, this, position))

            return row
        }

        internal inner class ViewHolder {
            var appIcon: ImageView? = null
        }
    }


    inner class DownloadImage1 :
        AsyncTask<String, String, Bitmap>() {
        /**
         * The dialog is created with the task, so each DownloadImage1 instance is meant to run
         * once.
         */
        var overlayDownload = ProgressDialogWithNativeAd(this@CollageActivity)
        var bitmap: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
            overlayDownload.show()
            // Not cancelable, so the user cannot dismiss it while downloads run; only
            // onPostExecute closes it.
            overlayDownload.setCancelable(false)
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // RESULT_OK is set whether or not any overlay was saved.
            this@CollageActivity.setResult(AppCompatActivity.RESULT_OK)
            overlayDownload.dismiss()
            showServerOverlay(filenameOverlay)
        }

        override fun doInBackground(vararg params: String): Bitmap? {
            try {
                // Downloads run one after another on the background thread; only URLs whose bitmap
                // decodes are saved, under the name at the same index, so selectedNames1 must be
                // at least as long as selectedUrls1.
                for (in1 in 0 until selectedUrls1.size) {
                    bitmap = getBitmapFromURL(selectedUrls1[in1])
                    if (bitmap != null) {
                        saveImage1(
                            selectedNames1[in1],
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

            // Returns only the last bitmap fetched, which is null if the last download failed or
            // the list was empty; onPostExecute does not read it.
            return bitmap
        }
    }

    inner class SubcatgStickerGridViewAdapter(
        private val layoutResourceId: Int,
        appGridData: ArrayList<SubBannerPojo>?
    ) : ArrayAdapter<SubBannerPojo>(this@CollageActivity, layoutResourceId, appGridData!!) {
        private var appGridData: ArrayList<SubBannerPojo>? = appGridData

        fun setGridData(appGridData: ArrayList<SubBannerPojo>?) {
            this.appGridData = appGridData
            notifyDataSetChanged()
        }

        /**
         * Built fresh on each read from appGridData, so its order matches the grid positions; it
         * throws if appGridData is null.
         */
        val itemsUrls: ArrayList<String>
            get() {
                val sUrl = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sUrl.add(appGridData!![i].image)
                }
                return sUrl
            }

        /**
         * Same order as itemsUrls, so names and URLs can be paired by index.
         */
        val itemsNames: ArrayList<String>
            get() {
                val sUrl = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sUrl.add(appGridData!![i].name)
                }
                return sUrl
            }

        /**
         * Same order as itemsUrls, giving one product id per grid item.
         */
        val itemsProductId: ArrayList<String>
            get() {
                val sUrl = ArrayList<String>()
                for (i in appGridData!!.indices) {
                    sUrl.add(appGridData!![i].productId)
                }
                return sUrl
            }

        @SuppressLint("NewApi")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: View? = convertView
            val holder: ViewHolder
            if (row == null) {

                val inflater = (context as Activity).layoutInflater as LayoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.sticker_image = row!!.findViewById(R.id.sticker_image) as ImageView
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            val mItem = appGridData!![position]
            // The thumbnail and the full sticker come from the same image URL.
            Picasso.get().load(mItem.image).into(holder.sticker_image)
            holder.sticker_image!!.setOnClickListener {
                // Load the full sticker image and add it to the sticker panel
                Picasso.get().load(mItem.image).into(object : Target {

                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        val type = StickerDesignType.Simple(
                            bitmap,
                            IconType.FLIP,
                            IconType.OPACITY,
                            IconType.BRUSH,
                            IconType.REPLACE,
                            IconType.DELETE
                        )
                        val sticker = com.telrania.photoPop.collage.addstick.model.Sticker(type)

                        addSticker.setStickerPanel(
                            sticker, PlaceType.STICKER,
                            null, ResourceAdsHandler.showPurchasedAds()
                        )
                    }

                    override fun onBitmapFailed(e: java.lang.Exception, errorDrawable: Drawable?) {}

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                })
            }
            return row

        }

        internal inner class ViewHolder {
            var sticker_image: ImageView? = null
        }
    }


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

                val inflater = (context as Activity).layoutInflater as LayoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.overlay_image) as ImageView

                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }
            // The row's ImageView is rebound to the bitmap at this position and its listener
            // replaced, because convertView may carry another item's state.
            holder.appIcon!!.setImageBitmap(appGridData!![position])
            holder.appIcon!!
                .setOnClickListener(OverlayItemClickListener(this@CollageActivity, this, position))

            return row
        }

        internal inner class ViewHolder {
            var appIcon: ImageView? = null
        }
    }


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

                val inflater = (context as Activity).layoutInflater as LayoutInflater

                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.appIcon = row!!.findViewById(R.id.sticker_image) as ImageView
                holder.ivPro = row.findViewById(R.id.iv_pro)
                holder.sticker_image_text = row.findViewById(R.id.sticker_image_text) as TextView
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            // When purchase equals 1, the pro badge is hidden on every row.
            if (PhotoPopApplication.purchase == 1) {
                holder.ivPro!!.visibility = View.GONE
            }
            // The first three categories never show the pro badge. The badge is hidden but never
            // made visible again here, so a recycled row keeps GONE for later positions.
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
