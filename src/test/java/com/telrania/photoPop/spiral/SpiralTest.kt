package com.telrania.photoPop.spiral

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.android.volley.toolbox.StringRequest
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.TestHost.started
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.cutdemo.view.NoRecycleImageView
import com.telrania.photoPop.cutdemo.view.SplashView
import com.telrania.photoPop.share.views.FinalActivity
import com.telrania.photoPop.spiral.views.SpiralActivity
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SpiralTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun host() {
        TestHost.installProviders(); TestHost.installMediaProvider()
        // A fresh process: the effect lists live in SpiralActivity's companion (its onDestroy clears them).
        listOf(SpiralActivity.mAlSpiral, SpiralActivity.mAlBorder, SpiralActivity.mAlWing, SpiralActivity.mAlStroke).forEach { it.clear() }
        picked.setInt(null, firstPicked) // and no colour picked yet
    }

    private companion object {
        /** SpiralActivity's picked colour (companion, private), and its value in a new process. */
        val picked = SpiralActivity::class.java.getDeclaredField("mSelectedColor").apply { isAccessible = true }
        /**
         * Read once, on the companion's first use in the first setup, before any test sets it.
         */
        val firstPicked = picked.getInt(null)
    }

    /** The photo went through JPEG on its way to the segmentation: colours within a few steps. */
    private fun near(a: Int, b: Int) = listOf(Color::red, Color::green, Color::blue, Color::alpha).all { Math.abs(it(a) - it(b)) < 12 }

    private fun tapItem(spiral: SpiralActivity, position: Int, tab: Class<*> = SpiralActivity.PlaceholderOverLayFragment::class.java) {
        // The list of the tab fragment of class tab, the overlay tab by default.
        val list = spiral.supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Laid out at 720 × 300 by hand, so view holders exist for the tapped position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 300)
        // Scrolled and then idled, so the holder at position is bound before it is looked up.
        list.scrollToPosition(position); shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.itemeffect).performClick()
    }

    private val stroke = SpiralActivity.PlaceholderStrokeFragment::class.java

    /** Spiral on its Stroke tab, once the server's strokes are listed. */
    private fun openStrokeTab() = openSpiral().also {
        // Three built-in strokes and two from the server.
        assertTrue(TestHost.idleUntil { SpiralActivity.mAlStroke.size == 5 })
        // The tabs run spiral, border, wing, stroke, so page 3 is Stroke.
        it.findViewById<ViewPager>(R.id.containerpager).currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home → Spiral → picked photo → SpiralActivity, whose segmentation opens the mask adjuster; the user marks a band and OKs. */
    private fun openSpiral(): SpiralActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_spiral).performClick()
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, started(home, SelectImageActivity::class.java)).setup().get()
        select.findViewById<View>(R.id.gal).performClick()
        TestHost.pick(select, TestHost.photo(tmp.root, "p.png", Color.RED, Color.BLUE))
        val spiral = Robolectric.buildActivity(SpiralActivity::class.java, started(select, SpiralActivity::class.java)).setup().get()
        // Spiral's segmentation opens the mask adjuster on its own.
        val toAdjust = started(spiral, FaruckAdjustMaskActivity::class.java)!!
        assertEquals("fromSpiral", toAdjust.getStringExtra("From"))
        val adjust = Robolectric.buildActivity(FaruckAdjustMaskActivity::class.java, toAdjust).setup().get()
        val brush = adjust.findViewById<SplashView>(R.id.splashView)
        shot(brush)
        val t = SystemClock.uptimeMillis()
        // Marks a band at row 450 from x 60 to 660, in ten 60-pixel moves.
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60f, 450f, 0))
        for (i in 1..10) { brush.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 60f + 60 * i, 450f, 0)); shot(brush) }
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 660f, 450f, 0))
        adjust.findViewById<View>(R.id.top_ok_container).performClick()
        // The adjuster's result is fed back to Spiral by hand, with the result code the adjuster
        // set.
        shadowOf(spiral).receiveResult(toAdjust, shadowOf(adjust).resultCode, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)) // the mask is shown blinking for 2 s
        return spiral
    }

    /**
     * The local parse server's file base, the prefix of each server item's images.
     */
    private val files = "http://127.0.0.1:1337/parse/files/photoPopAppId/"

    @Test
    fun spiralFromHomeDrawsTheEffectAroundTheSubjectAndSaves() {
        val spiral = openSpiral()
        // Each tab lists its three own effects, then the server's (refCode 1859, 1862, 1861, 1860; key = tab name).
        val tabs = listOf(SpiralActivity.mAlSpiral, SpiralActivity.mAlBorder, SpiralActivity.mAlWing, SpiralActivity.mAlStroke)
        assertTrue(TestHost.idleUntil { tabs.all { it.size == 5 } })
        // Index 3 is the first server item and 4 the second.
        assertEquals(files + "spiral_1859_1_front.png", SpiralActivity.mAlSpiral[3].getmFrontImage())
        assertEquals(files + "border_1862_2_back.png", SpiralActivity.mAlBorder[4].getmBackImage())
        assertEquals(files + "wing_1861_1_thumb.png", SpiralActivity.mAlWing[3].getmThumbNail())
        assertEquals(files + "stroke_1860_2_front.png", SpiralActivity.mAlStroke[4].getmFrontImage())

        // The adjusted mask comes back: the cut-out subject is the band the user marked (photo rows ~150).
        val subject = (spiral.findViewById<NoRecycleImageView>(R.id.setimg).drawable as BitmapDrawable).bitmap
        assertTrue(near(Color.RED, subject.getPixel(50, 150))); assertTrue(near(Color.BLUE, subject.getPixel(150, 150)))
        // Row 20 lies outside the marked band, so it is transparent.
        assertEquals(0, Color.alpha(subject.getPixel(50, 20)))
        // The first item is none: the plain photo.
        val layout = spiral.findViewById<View>(R.id.setimageLayout)
        tapItem(spiral, 0)
        val plain = shot(layout)
        assertTrue(near(Color.RED, plain.getPixel(50, 20))); assertTrue(near(Color.BLUE, plain.getPixel(150, 150)))
        tapItem(spiral, 2)
        // Back layer, then the subject, then the front layer's band across the lower quarter (once Picasso's
        // fade from its full-size placeholder has ended).
        assertTrue(TestHost.idleUntil { shot(layout).let { near(Color.parseColor("#ce93d8"), it.getPixel(50, 290)) && near(Color.RED, it.getPixel(50, 150)) } })
        val composed = shot(layout)
        // Above the subject, the back layer now covers the photo.
        assertTrue(!near(Color.RED, composed.getPixel(50, 20)))
        assertTrue(near(Color.RED, composed.getPixel(50, 150))); assertTrue(near(Color.BLUE, composed.getPixel(150, 150)))

        // The colour bar tints the effect.
        val bar = spiral.findViewById<ColorSeekBar>(R.id.colorseekbar)
        val t = SystemClock.uptimeMillis()
        // A touch 60% along the bar picks a colour.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width * 0.6f, bar.height / 2f, 0))
        val tinted = shot(layout)
        assertNotEquals(composed.getPixel(50, 290), tinted.getPixel(50, 290))
        LaunchApp.saveScreen(spiral, "spiral")

        // Item 3, the first server effect, is premium.
        tapItem(spiral, 3)
        assertNotNull(started(spiral, PurchaseActivity::class.java))

        spiral.findViewById<View>(R.id.ok_action).performClick()
        assertNotNull(started(spiral, FinalActivity::class.java))
        val saved = FinalActivity.sharebitmap!!
        assertEquals(200, saved.width)
        // The saved picture matches the layout pixel for pixel, tint included.
        assertEquals(tinted.getPixel(50, 290), saved.getPixel(50, 290))
    }

    @Test
    fun strokeTabRulesCutAndBack() {
        val spiral = openStrokeTab()
        // The colour buttons are shown on the stroke tab.
        assertEquals(View.VISIBLE, spiral.findViewById<View>(R.id.color_white).visibility)
        // A free stroke clears the spiral layers and loads the stroke layers; black tints them.
        tapItem(spiral, 2, stroke)
        val front = spiral.findViewById<NoRecycleImageView>(R.id.setfrontstroke)
        assertTrue(TestHost.idleUntil { front.drawable is BitmapDrawable })
        // A stroke clears the spiral front layer.
        assertEquals(null, spiral.findViewById<NoRecycleImageView>(R.id.setfront).drawable)
        spiral.findViewById<View>(R.id.color_black).performClick()
        assertTrue(near(Color.BLACK, shot(spiral.findViewById(R.id.setimageLayout)).getPixel(100, 290)))
        // The server's strokes (position 3 on) are premium; the first item is none.
        tapItem(spiral, 4, stroke)
        assertNotNull(started(spiral, PurchaseActivity::class.java))
        tapItem(spiral, 0, stroke)
        // Item 0, none, clears the stroke layer.
        assertEquals(null, front.drawable)
        // Cut reopens the adjuster with the current photo and mask.
        spiral.findViewById<View>(R.id.cutBtn).performClick()
        val cut = started(spiral, FaruckAdjustMaskActivity::class.java)!!
        assertEquals("fromSpiral", cut.getStringExtra("From"))
        // The mask reaches the adjuster through its static field.
        assertEquals(SpiralActivity.mMask, FaruckAdjustMaskActivity.mMask)
        // Back asks first: No stays, Yes leaves.
        spiral.onBackPressed()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.cv_no).performClick()
        assertTrue(!spiral.isFinishing)
        spiral.onBackPressed()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.cv_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(spiral.isFinishing)
    }

    @Test
    fun strokeShowsUntintedUntilAColourIsPickedThenInThatColour() {
        val spiral = openStrokeTab()
        val layout = spiral.findViewById<View>(R.id.setimageLayout)
        val front = spiral.findViewById<NoRecycleImageView>(R.id.setfrontstroke)
        tapItem(spiral, 0, stroke)
        // Item 0 is none, so this is the pixel without any stroke.
        val plain = shot(layout).getPixel(100, 290)
        // Loaded: Picasso's own drawable in place of the placeholder, and its fade over.
        fun loaded() = assertTrue(TestHost.idleUntil { front.drawable?.javaClass?.simpleName == "PicassoDrawable" })
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        tapItem(spiral, 2, stroke)
        loaded()
        val shown = shot(layout).getPixel(100, 290)
        // The stroke changed the pixel.
        assertTrue(!near(plain, shown))
        // Picked again (now from Picasso's memory): no colour was picked, so it shows as before.
        tapItem(spiral, 2, stroke)
        // Exactly equal: the same cached stroke, untinted both times.
        assertEquals(shown, shot(layout).getPixel(100, 290))
        // Black picked first: the stroke loaded afterwards is black.
        spiral.findViewById<View>(R.id.color_black).performClick()
        tapItem(spiral, 1, stroke)
        loaded()
        // A colour picked before loading applies to the stroke loaded after it.
        assertTrue(near(Color.BLACK, shot(layout).getPixel(100, 290)))
    }

    @Test
    fun restoredFromItsSavedStateShowsItsTabsAgain() {
        val spiral = openSpiral()
        val saved = Bundle()
        // Saved the way the system saves the screen's state.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(spiral, saved)
        // The system brings the screen back from its saved state (its fragments are rebuilt by class).
        val restored = Robolectric.buildActivity(SpiralActivity::class.java, spiral.intent).setup(saved).get()
        // Idled so the rebuilt fragments reach their views.
        shadowOf(Looper.getMainLooper()).idle()
        val page = restored.supportFragmentManager.fragments.first { it is SpiralActivity.PlaceholderOverLayFragment }
        // The rebuilt page shows the companion's adapter.
        assertEquals(SpiralActivity.mOverLayAdapter, page.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter)
    }

    /** Spiral's server requests and its segmentation run together: the queue's cache keeps to its own folder and deletes none of the app's files beside it. */
    @Test
    fun serverRequestsLeaveTheAppsOtherCacheFilesAlone() {
        val app = PhotoPopApplication.getInstance()
        // A file beside the queue's cache folder, in the same cacheDir.
        val picture = File(app.cacheDir, "segmented.jpg").apply { writeText("the segmentation's picture") }
        var answered = false
        // Either answer, success or error, ends the wait, so the test does not depend on the
        // server answering well.
        app.addToRequestQueue(StringRequest(app.getString(R.string.parse_server_url) + "health", { answered = true }, { answered = true }))
        assertTrue(TestHost.idleUntil(10000) { answered })
        // The file survives the queue's cache work.
        assertTrue(picture.exists())
        // The queue's cache lives in cacheDir/volley.
        assertTrue(File(app.cacheDir, "volley").isDirectory)
    }
}
