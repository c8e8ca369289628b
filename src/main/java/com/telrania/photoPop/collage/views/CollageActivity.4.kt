package com.telrania.photoPop.collage.views

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Layout
import android.view.View
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.StickerView
import com.TextSticker.TextSticker
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.start.views.PurchaseActivity
import com.squareup.picasso.Picasso

class CollageActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var line: TextView
    private lateinit var backgroundimage: ImageView

    lateinit var overlayGridView: GridView
    private lateinit var overlayGridViewCategory: GridView


    lateinit var stickerGridView: GridView

    lateinit var stickerGridViewCategory: GridView


    private lateinit var sizelayout: LinearLayout
    lateinit var mainstickerview: StickerView
    private lateinit var hidetextlayout: ImageButton
    private lateinit var opacitylayout: LinearLayout
    private lateinit var shadowlayout: LinearLayout
    private lateinit var hide_view: ImageButton
    private lateinit var colorlayout: LinearLayout
    private lateinit var textbuttonscroll: HorizontalScrollView

    //overlay variables
    private var overlayadmode1 = false
    private var overlayadmode2 = false

    //sticker variables
    private var stickeradmode1 = false
    private var stickeradmode2 = false

    //bg variables
    private var bgadmode = false
    private lateinit var bgrecyclerview: RecyclerView

    private lateinit var bgbuttonscroll: HorizontalScrollView
    private lateinit var noneimg: ImageView
    private lateinit var animalimg: ImageView
    private lateinit var beachimg: ImageView
    private lateinit var bikeimg: ImageView
    private lateinit var boatimg: ImageView
    private lateinit var buggyimg: ImageView
    private lateinit var carimg: ImageView
    private lateinit var fashionimg: ImageView
    private lateinit var kidimg: ImageView
    private lateinit var loveimg: ImageView
    private lateinit var movieimg: ImageView
    private lateinit var natureimg: ImageView
    private lateinit var partyimg: ImageView
    private lateinit var gymimg: ImageView

    private lateinit var nonetxt: TextView
    private lateinit var animaltext: TextView
    private lateinit var beachtext: TextView
    private lateinit var biketext: TextView
    private lateinit var boattext: TextView
    private lateinit var buggytext: TextView
    private lateinit var cartext: TextView
    private lateinit var fashiontext: TextView
    private lateinit var kidtext: TextView
    private lateinit var lovetext: TextView
    private lateinit var movietext: TextView
    private lateinit var naturetext: TextView
    private lateinit var partytext: TextView
    private lateinit var gymtext: TextView
    private lateinit var deletebg: ImageButton

    private lateinit var bgnone: LinearLayout
    private lateinit var bgparty: LinearLayout
    private lateinit var bggym: LinearLayout
    private lateinit var bganimal: LinearLayout
    private lateinit var bgbeach: LinearLayout
    private lateinit var bgbike: LinearLayout
    private lateinit var bgboat: LinearLayout
    private lateinit var bgbuggy: LinearLayout
    private lateinit var bgcar: LinearLayout
    private lateinit var bgfashion: LinearLayout
    private lateinit var bgkid: LinearLayout
    private lateinit var bglove: LinearLayout
    private lateinit var bgmovie: LinearLayout
    private lateinit var bgnature: LinearLayout


    // Background button: only available after purchase
    private fun onBackgroundButtonClick(view: View) {
        // Purchase state is read from a static field on PhotoPopApplication; any value other than
        // 1 sends the user to PurchaseActivity instead of opening the background picker.
        if (PhotoPopApplication.purchase == 1) {
            // hideall() also calls setbuttonhighlight(0), so the highlight must be set after it or
            // it would be cleared straight away.
            hideall()
            line.visibility = View.VISIBLE
            // Clearing every ad-mode flag here means a background pick never inherits an overlay
            // or sticker mode left from an earlier panel.
            setadfalse()
            setbuttonhighlight(1)
            bgbuttonscroll.visibility = View.VISIBLE
        } else {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
    }

    private fun onResetBackgroundClick(view: View) {
        // Loading backgroundframe0 puts back the same default frame that the "none" background
        // button uses in initbg().
        Picasso.get().load(R.drawable.backgroundframe0).into(backgroundimage)
        hideall()
        // hideall() hides bgbuttonscroll too, so it is shown again to keep the picker open after
        // the reset.
        bgbuttonscroll.visibility = View.VISIBLE
    }

    private fun onGalleryClick(view: View) {
        hideall()
        setbuttonhighlight(3)
        // The highlight index is 3, not 2; the numbers passed to setbuttonhighlight are button
        // positions, not a running count of panels.
        previewGallery1()
    }

    private fun onOverlayClick(view: View) {
        hideall()
        setbuttonhighlight(5)
        setadfalse()
        // The grids for overlays and stickers are only revealed when a network is present;
        // offline, the panels stay hidden after hideall() and only a toast is shown.
        if (isNetworkAvailable()) {
            overlayGridViewCategory.visibility = View.VISIBLE
            // The category grid is shown first and the item grid kept hidden, so the user picks a
            // category before seeing items.
            overlayGridView.visibility = View.GONE
            line.visibility = View.VISIBLE
            hide_view.visibility = View.VISIBLE
        } else {
            Toast.makeText(this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show()
        }
    }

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
        // Saving runs on a SaveTask rather than inline in the click handler.
        SaveTask().execute()
    }

    private fun onHideViewClick(view: View) {
        hideall()
    }

    private fun onHideTextLayoutClick(view: View) {
        hideall()
    }

    private fun onAddTextClick(view: View) {
        val sticker = TextSticker(this)
        sticker.setText("Hello, world!")
        // The double-bang throws if the drawable resource cannot be resolved; the text sticker
        // needs a background drawable to draw against.
        val drawable: Drawable = ContextCompat.getDrawable(applicationContext, R.drawable.sticker_transparent_background)!!
        sticker.setDrawable(drawable)
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        // resizeText() runs after the text, drawable and alignment are set, so the size is worked
        // out from the final content.
        sticker.resizeText()
        mainstickerview.addSticker(sticker)
        Toast.makeText(this, "Double tap text to edit text", Toast.LENGTH_LONG).show()
    }

    private fun onItalicClick(view: View) {
        // The current sticker may be null or a non-text sticker; both cases fall through to the
        // toast.
        if (mainstickerview.currentSticker is TextSticker) {
            val currentSticker = mainstickerview.currentSticker as TextSticker
            // A negative skew of -0.25 slants the text to imitate italics; other values would
            // change the slant.
            currentSticker.setStyle(-0.25f)
            // The view is invalidated because changing the sticker's style does not redraw the
            // StickerView by itself.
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
     * All five ad-mode flags are reset together, so only one panel's mode can be active after a
     * panel switch.
     */
    fun setadfalse() {
        overlayadmode1 = false
        overlayadmode2 = false
        stickeradmode1 = false
        stickeradmode2 = false
        bgadmode = false
    }

    /**
     * Closes every tool panel and the divider line; callers show the one panel they need after
     * calling this.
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

        // Passing 0 clears the toolbar highlight, which is why callers set their own highlight
        // after hideall().
        setbuttonhighlight(0)

    }

   /**
    * Must run after the layout is set, since every field here comes from findViewById and the
    * lateinit fields throw if they are read first.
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


        // The "none" button has its own handler instead of going through onClick, because it
        // resets to the default frame rather than opening a category.
        bgnone.setOnClickListener {
            // Index 14 marks the "none" button in setbghighlight, while 0 is used at the end of
            // initbg() as the starting state.
            setbghighlight(14)
            Picasso.get().load(R.drawable.backgroundframe0).into(backgroundimage)
            hideall()
            // The picker row is shown again after hideall() so the user can keep choosing
            // backgrounds.
            bgbuttonscroll.visibility = View.VISIBLE


        }

        // Every category button goes to this activity's onClick, which has to tell them apart by
        // view.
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

        // Sets the starting highlight state once all the background views have been bound.
        setbghighlight(0)


    }

}
