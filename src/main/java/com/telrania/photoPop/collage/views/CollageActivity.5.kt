package com.telrania.photoPop.collage.views

import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.Bgpojo
import com.telrania.photoPop.start.views.MainActivity
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import org.json.JSONException

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    private var bgbuttonscroll: HorizontalScrollView? = null
    private val TAG = ""
    private var activeColor: Int = 0
    private var deactiveColor: Int = 0

    var bgarraylist: ArrayList<Bgpojo>? = null
    private var bgadmode = false
    var bgAdapter: BgAdapter? = null
    private var gymtext: TextView? = null
    private var partytext: TextView? = null
    private var naturetext: TextView? = null
    private var movietext: TextView? = null
    private var lovetext: TextView? = null
    private var kidtext: TextView? = null
    private var fashiontext: TextView? = null
    private var cartext: TextView? = null
    private var buggytext: TextView? = null
    private var boattext: TextView? = null
    private var biketext: TextView? = null
    private var beachtext: TextView? = null
    private var animaltext: TextView? = null
    private var nonetxt: TextView? = null
    private var gymimg: ImageView? = null
    private var partyimg: ImageView? = null
    private var natureimg: ImageView? = null
    private var movieimg: ImageView? = null
    private var loveimg: ImageView? = null
    private var kidimg: ImageView? = null
    private var fashionimg: ImageView? = null
    private var carimg: ImageView? = null
    private var buggyimg: ImageView? = null
    private var boatimg: ImageView? = null
    private var bikeimg: ImageView? = null
    private var beachimg: ImageView? = null
    private var animalimg: ImageView? = null
    private var noneimg: ImageView? = null

    private var countb: Int = 0

    private var bgrefcode: Int = 0
    var string: String? = null
    private var line: TextView? = null

    /**
     * Every tap first hides the other panels and shows the background strip. A view id that
     * matches no branch keeps the previous bgrefcode and highlight, but the list is still cleared
     * and reloaded.
     */
    override fun onClick(v: View) {

        hideall()
        bgbuttonscroll!!.visibility = View.VISIBLE

        when (v.id) {

            R.id.bgbtnlove -> {
                // Each button pairs a refCode for the backend lookup with its index in
                // setbghighlight. The two numbers are independent and must be kept in step by
                // hand.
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

// Ad mode is reset before the list is cleared. It is switched back on only if a reload actually
// starts.
setadfalse()
        // The list is emptied before the online check, so with no network the strip stays empty
        // rather than showing the previous category.
        bgarraylist!!.clear()
        if (isNetworkAvailable()) {
            bgadmode = true
            loadbg().execute()

        } else {
            Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show()
        }
        line!!.visibility = View.VISIBLE
    }

    private fun jsonrequestbg(jsonUrl: String) {
        val req = JsonObjectRequest(Request.Method.GET, jsonUrl, null,
                Response.Listener { response ->
                    Log.d(TAG, response.toString())
                    // `!!` throws if Volley ever hands back a null body.
                    val jsonRes = response!!
                    try {
                        var url = jsonRes.getString("imageurl")
                        // The host segment "democorpold" is rewritten to "democorpnew" before any
                        // image path is built, so every item below gets the rewritten prefix.
                        url = url.replace("democorpold", "democorpnew")
                        val mosaicArray = jsonRes.getJSONArray("backgrounds")

                        for (i in 0 until mosaicArray.length()) {
                            val item = Bgpojo()
                            val obj = mosaicArray.getJSONObject(i)
                            if (obj.has("name")) item.setName(obj.getString("name"))
                            if (obj.has("version"))
                                item.setVersion(obj.getString("version"))
                            if (obj.has("image")) item.setImage(url + obj.getString("image"))

                            bgarraylist!!.add(item)
                            // The adapter is notified after each single add, so rows appear one by
                            // one as the array is walked.
                            bgAdapter!!.notifyDataSetChanged()
                            println("bgitemlistttt" + bgarraylist)

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error -> VolleyLog.d(TAG, "Error: " + error.message) })
        // The request goes through the application-wide queue, and its listener runs later, after
        // onClick has returned.
        PhotoPopApplication.getInstance().addToRequestQueue(req)
    }

    /**
     * Each entry in MainActivity.selectedItems is added as a bordered sticker and counted in
     * countb. The shared list is then cleared, so the same selection is never added twice.
     */
    fun imageSelected() {
        // Two GC passes with finalization in between are requested before the new bitmaps are
        // added. These are hints; the runtime may ignore them.
        Runtime.getRuntime().gc()
        Runtime.getRuntime().runFinalization()
        Runtime.getRuntime().gc()
        // `!!` requires MainActivity.selectedItems to be set before this runs, or it throws.
        for (i in 0 until MainActivity.selectedItems!!.size) {
            addStickerViewBorder(MainActivity.selectedItems!![i])
            countb++

        }
        MainActivity.selectedItems!!.clear()
    }

    /**
     * This looks up the first "AppXML" row whose refCode equals the current bgrefcode, fetching
     * only jsonFile and jsonChangeTag. It must run after onClick has set bgrefcode.
     */
    fun loadbackgrounds() {
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppXML")
            query.selectKeys(listOf("jsonFile", "jsonChangeTag"))
            query.whereEqualTo("refCode", bgrefcode)
            query.getFirstInBackground(object : GetCallback<ParseObject> {
                override fun done(`object`: ParseObject?, e: ParseException?) {
                    // The query result is not used.
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The id picks which category is drawn in activeColor. The numbering follows the alphabetical
     * order of the categories, not the order of the cases in onClick, e.g. love is 9 and gym is
     * 13.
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





        // Every icon and label was reset to deactiveColor just above, so each numbered case only
        // has to tint its own pair. Case 0 repeats that reset and leaves nothing active, and 14
        // lights the "none" pair. A number outside 0..14 leaves everything deactivated.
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

}
