package com.telrania.photoPop.collage.views

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.Bgpojo
import com.telrania.photoPop.collage.models.OverlayCategoryPojo
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.telrania.photoPop.start.views.PurchaseActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    var mProgressContainer: LinearLayout? = null

    private var mCurrentView: StickerView? = null
    private var mCurrentViewBorder: StickerViewBorder? = null
    private var mContentRootView: RelativeLayout? = null

    internal var mainstickerview: com.TextSticker.StickerView? = null

    internal var overlayGridView: GridView? = null
    private var overlayGridViewCategory: GridView? = null

     private var size: ImageView? = null

    private var filenameOverlay : String? = null

     var deletebg : ImageButton? = null
     var bgbuttonscroll: HorizontalScrollView? = null
     var bgrecyclerview: RecyclerView? = null
    var bgarraylist : ArrayList<Bgpojo>? = null

    var hide_view: ImageButton? = null

    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressContainer!!.visibility = View.VISIBLE

            // Editing chrome is hidden and stickers leave edit mode before the snapshot, so
            // handles and borders do not end up in the saved bitmap.
            hideall()

            setbuttonhighlight(8)
            // mCurrentViewBorder is only dereferenced when stickerborderset is true; the flag must
            // stay in step with that field or this throws.
            if (stickerborderset) {
               mCurrentViewBorder!!.setInEdit(false)
            }
            // Same pairing as above: sticker_set guards the non-null mCurrentView.
            if (sticker_set) {
                mCurrentView!!.setInEdit(false)
            }
            // Locking the text sticker view keeps touches from moving stickers while the capture
            // runs.
            mainstickerview!!.setLocked(true)
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): Void? {
            // This touches the view hierarchy from the background thread; the capture depends on
            // the layout having finished drawing before execute.
            mContentRootView!!.isDrawingCacheEnabled = true
            // The copy is taken before destroyDrawingCache, which releases the cached bitmap;
            // reading drawingCache after that would capture nothing usable.
            frame1shot_save = Bitmap.createBitmap(mContentRootView!!.drawingCache)
            markedImage = frame1shot_save
            mContentRootView!!.destroyDrawingCache()
             // The result is handed to NewEffectsActivity through a static field rather than the
             // Intent, so it must be set before onPostExecute starts that activity.
             NewEffectsActivity.effectsBitmap=markedImage
            return null
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            mProgressContainer!!.visibility = View.GONE

            val intent = Intent(this@CollageActivity, NewEffectsActivity::class.java)
             startActivity(intent)
             // finish() removes the collage screen, so returning from effects does not come back
             // here.
             finish()
        }
    }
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

            // The list is cleared here on the worker thread while the adapter may read it on the
            // UI thread; loadbackgrounds refills it.
            bgarraylist!!.clear()
            loadbackgrounds()
            return null
        }

        override fun onPostExecute(aVoid: Void?) {

            super.onPostExecute(aVoid)

        }

    }
    internal inner class BgAdapter(private val arrayList: ArrayList<*>) : RecyclerView.Adapter<BgAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.bgitem, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            // Binding reads bgarraylist, while getItemCount uses the list passed to the
            // constructor; both must refer to the same list or indexes go out of range.
            Picasso.get().load(bgarraylist!![i].image).into(holder.bgitemimg, object : Callback {
                override fun onSuccess() {
                    // The progress overlay shown by loadbg is dismissed after any row's image
                    // load, whether it succeeds or fails.
                    mProgressContainer!!.visibility = View.GONE
                }

                override fun onError(e: Exception?) {
                    mProgressContainer!!.visibility = View.GONE
                }
            })
            holder.bgitemimg.setOnClickListener {
                // Uses the tapped background image as the collage background
                mContentRootView!!.background = holder.bgitemimg.drawable?.constantState?.newDrawable()
            }
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var bgitemimg: ImageView

            init {

                bgitemimg = itemView.findViewById(R.id.bgitemimg)

            }

        }
    }

     /**
      * appGridData must be non-null at construction because ArrayAdapter is given it with !!;
      * setGridData only changes the field getView reads, not the adapter's own count.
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

            // The pro badge is hidden for purchasers and for the first three categories, which are
            // free. It is never set back to visible, so a recycled row can keep it hidden.
            if(PhotoPopApplication.purchase==1){
                holder.ivPro!!.visibility=View.GONE
            }
            if(position<3){
                holder.ivPro!!.visibility=View.GONE

            }

            val poji = appGridData!![position]
            Picasso.get().load(poji.image).into(holder.appIcon)

            holder.overlay_image_text!!.text = poji.name
            holder.overlay_image_text!!.typeface = typeface
            holder.appIcon!!.setOnClickListener {

            // The first three categories open for everyone; others open only when purchase is 1
            // and otherwise go to PurchaseActivity.
            if(position<3){
                val refCode = poji.id
                println("REFFFFFCODEEEE$refCode")
                // toInt throws NumberFormatException if the category id is not numeric.
                refCodee2 = refCode.toInt()
                filePath2 = poji.packageId


                    filenameOverlay = filePath2
                    val dir = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filePath2)
                    overlayGridViewCategory!!.visibility = View.GONE
                    overlayGridView!!.visibility = View.VISIBLE
                    // The subcategory grid is emptied before loading so tiles from the previous
                    // category are not shown meanwhile.
                    setSubbanneroverlayGridData(ArrayList())
                    LoadSubCategoryOverlay(refCodee2)

            }else if(PhotoPopApplication.purchase==1){
                val refCode = poji.id
                println("REFFFFFCODEEEE$refCode")
                refCodee2 = refCode.toInt()
                filePath2 = poji.packageId


                    filenameOverlay = filePath2
                    val dir = File(Environment.getExternalStorageDirectory().toString() + "/.PixelReflectionsOverlays/" + filePath2)
                    overlayGridViewCategory!!.visibility = View.GONE
                    overlayGridView!!.visibility = View.VISIBLE
                    setSubbanneroverlayGridData(ArrayList())
                    LoadSubCategoryOverlay(refCodee2)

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
     * As with the category adapter, the list must be non-null when constructed; the getItems
     * methods build parallel lists in the same order as the grid.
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
            var itemsUrls = ArrayList<String>()
            (0 until appGridData!!.size).forEach {
                itemsUrls.add(appGridData!![it].name)
            }
            return itemsUrls
        }
        fun getItemsProductId():ArrayList<String>{
            var itemsUrls = ArrayList<String>()
            (0 until appGridData!!.size).forEach {
                itemsUrls.add(appGridData!![it].productId)
            }
            return itemsUrls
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
                holder.overlay_image = convertView.findViewById<View>(R.id.overlay_image) as ImageView

                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }

            val poji = appGridData!![position]

            Picasso.get().load(poji.image).into(holder.overlay_image)

            holder.overlay_image!!.setOnClickListener {
                // Tapping any overlay tile only hides the grid; the chosen item is not used here.
                overlayGridView!!.visibility = View.GONE
            }

            return convertView!!
        }

        inner class ViewHolder {
            var overlay_image: ImageView? = null

        }
    }

}
