/*
 * Exercises the splash-shape screen under Robolectric and checks rendered pixels. openSplash
 * builds home, image-select and splash in turn, each from the intent the one before it started.
 * The tests then capture the main image view with shot and check which points show the picked
 * photo's colour and which show grey, after shape taps, blur changes, drags and new picks.
 * BlurringRenderScript is the RenderScript shadow for the whole class, so the blur bar really
 * changes pixels. It keeps each allocation's bitmap under a handle, records the radius and input
 * set on the script, and on forEach writes a two-pass box blur of the input into the output
 * bitmap.
 */
package com.telrania.photoPop.splash

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.renderscript.RenderScript
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.TestHost.started
import com.telrania.photoPop.share.views.FinalActivity
import com.telrania.photoPop.splash.views.SplashShapeActivity
import com.telrania.photoPop.splash.views.TouchMeImageView
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowRenderScript
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer

/**
 * The qualifiers fix the screen size and density, so the pixel coordinates probed below fall at
 * the same places in every run; the shadows entry swaps in the box blur defined at the end of this
 * file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [BlurringRenderScript::class])
class SplashShapeTest {
    /**
     * Holds the photos and broken files the tests write, so each test starts with an empty folder.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Runs before every test, so the providers are in place before any activity is built.
     */
    @Before fun host() { TestHost.installProviders(); TestHost.installMediaProvider() }

    /**
     * Alpha is ignored, so 0xFF808080 counts as grey and Color.RED does not.
     */
    private fun grey(c: Int) = Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c)

    /**
     * Scrolling first is needed because findViewHolderForAdapterPosition returns null for a
     * position that is not laid out, and the !! would then throw; each idle lets the pending
     * layout, and then the click's posted work, run.
     */
    private fun tapShape(splash: Activity, position: Int) {
        val list = splash.findViewById<RecyclerView>(R.id.rvTemplates)
        list.scrollToPosition(position); shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivRvThumbnailsGrid).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The assertions expect the picked photo to show red at x 70 and blue at x 130.
     */
    private fun openSplash(): SplashShapeActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_splash).performClick()
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, started(home, SelectImageActivity::class.java)).setup().get()
        select.findViewById<View>(R.id.gal).performClick()
        TestHost.pick(select, TestHost.photo(tmp.root, "p.png", Color.RED, Color.BLUE))
        return Robolectric.buildActivity(SplashShapeActivity::class.java, started(select, SplashShapeActivity::class.java)).setup().get()
    }

    private fun red(c: Int) = Color.red(c) > 200 && Color.green(c) < 40 && Color.blue(c) < 40

    @Test
    fun splashFromHomeShowsColourThroughTheShapeAndSaves() {
        val splash = openSplash()
        val view = splash.findViewById<TouchMeImageView>(R.id.ivTemplateMainImage)
        LaunchApp.saveScreen(splash, "splash_shape")
        // The first shape (a circle of 120 px round the middle) lets the colour photo through; grey outside.
        val shown = shot(view)
        // Both points lie inside the first shape, one on each half of the photo, so both keep
        // their exact colour.
        assertEquals(Color.RED, shown.getPixel(70, 150)); assertEquals(Color.BLUE, shown.getPixel(130, 150))
        // The corner and the point (50, 100) fall outside the first shape.
        assertTrue(grey(shown.getPixel(5, 5)) && grey(shown.getPixel(50, 100)))
        tapShape(splash, 1)
        val other = shot(view)
        // The second shape covers (50, 100), so that point now shows colour.
        assertEquals(Color.RED, other.getPixel(50, 100))
        tapShape(splash, 3)
        // The shape at position 3 is not free, so tapping it opens the purchase screen instead.
        assertNotNull(started(splash, PurchaseActivity::class.java))
        // The blur bar blurs the grey background (the red and blue halves' greys run into each other at the
        // middle) and keeps the shape and mode.
        val bar = splash.findViewById<SeekBar>(R.id.sbBlurriness)
        // The listener is called by hand around the progress change, as a finger dragging the bar
        // would trigger it.
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        bar.progress = 10
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        val blurred = shot(view)
        assertTrue(grey(blurred.getPixel(5, 5)) && grey(blurred.getPixel(97, 5)))
        // The red channel can only drop here if the other half's grey is darker than the red
        // half's grey.
        assertTrue(Color.red(blurred.getPixel(97, 5)) < Color.red(shown.getPixel(97, 5)))
        // With a radius of 10, the box round x 5 spans x 0 to 15 once clamped at the edge, all
        // inside the red half's grey, so that pixel is unchanged.
        assertEquals(shown.getPixel(5, 5), blurred.getPixel(5, 5))
        assertEquals(Color.RED, blurred.getPixel(70, 150))
        LaunchApp.saveScreen(splash, "splash_blur")
        splash.findViewById<View>(R.id.iv_save_template).performClick()
        assertNotNull(started(splash, FinalActivity::class.java))
        // The saved picture is read from the static sharebitmap, and it keeps the unblurred colour
        // in the shape and grey outside.
        assertEquals(Color.RED, FinalActivity.sharebitmap!!.getPixel(70, 150))
        assertTrue(grey(FinalActivity.sharebitmap!!.getPixel(5, 5)))
    }

    @Test
    fun startedWithoutItsPhotoSaysSoAndCloses() {
        // As when the system restores the screen in a new process: the photo handed over in memory is gone.
        SplashShapeActivity.sReciveBitmap = null
        val splash = Robolectric.buildActivity(SplashShapeActivity::class.java).setup().get()
        assertEquals("invalid image...", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun undecodableGalleryPickKeepsThePhotoAndTheBarWorks() {
        val splash = openSplash()
        val view = splash.findViewById<TouchMeImageView>(R.id.ivTemplateMainImage)
        val before = shot(view)
        splash.findViewById<View>(R.id.ivGallery).performClick()
        // A text file with an image extension makes the decode fail.
        TestHost.pick(splash, File(tmp.root, "broken.jpg").apply { writeText("not a picture") })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast())
        // sameAs compares every pixel, so the failed pick must leave the view exactly as it was.
        assertTrue(before.sameAs(shot(view)))
        val bar = splash.findViewById<SeekBar>(R.id.sbBlurriness)
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        bar.progress = 10
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // The blur still applies after the failed pick, and the shape region stays unblurred.
        assertEquals(Color.RED, shot(view).getPixel(70, 150))
        assertTrue(grey(shot(view).getPixel(5, 5)))
    }

    @Test
    fun shadeModeMoveNewPhotoAnimalsAndBlurBounds() {
        val splash = openSplash()
        val view = splash.findViewById<TouchMeImageView>(R.id.ivTemplateMainImage)
        // Blur in swaps the layers: colour outside the shape, grey inside.
        splash.findViewById<View>(R.id.ivBlurIn).performClick()
        val inverse = shot(view)
        // Swapped: the corner now shows red and the shape's inside is grey.
        assertEquals(Color.RED, inverse.getPixel(5, 5)); assertTrue(grey(inverse.getPixel(70, 150)))
        splash.findViewById<View>(R.id.ivBlurOut).performClick()
        assertEquals(Color.RED, shot(view).getPixel(70, 150))
        // One finger drags the shape 60 px to the right.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160f, 150f, 0))
        val moved = shot(view)
        // After the drag, x 60 is outside the moved shape and x 190 is inside it, on the blue
        // half.
        assertTrue(grey(moved.getPixel(60, 150))); assertEquals(Color.BLUE, moved.getPixel(190, 150))
        // The gallery button swaps in another photo and keeps the mode.
        splash.findViewById<View>(R.id.ivGallery).performClick()
        TestHost.pick(splash, TestHost.photo(tmp.root, "q.png", Color.GREEN, Color.YELLOW))
        shadowOf(Looper.getMainLooper()).idle()
        // The new photo's right half shows through the shape, and the mode is still blur-out.
        assertEquals(Color.YELLOW, shot(view).getPixel(130, 150))
        assertTrue(grey(shot(view).getPixel(5, 5)))
        // Animals: the first three are free, the rest open the purchase screen.
        splash.findViewById<View>(R.id.ivAnimalImage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tapShape(splash, 2)
        // Position 2 is the third animal and still free, so the view switches to it.
        assertTrue(view.isAnimal && view.pos == 2)
        tapShape(splash, 4)
        assertNotNull(started(splash, PurchaseActivity::class.java))
        // The locked animal leaves the selected position unchanged.
        assertEquals(2, view.pos)
        // The blur radius never reaches 0 (RenderScript takes 1..25).
        val bar = splash.findViewById<SeekBar>(R.id.sbBlurriness)
        // The screen raises a progress of 0 back to 1, and the label shows the raised value.
        bar.progress = 0
        assertEquals(1, bar.progress)
        assertEquals("Popness: 1", splash.findViewById<android.widget.TextView>(R.id.tvBlurValue).text.toString())
        assertEquals(25, bar.max)
    }
}

/**
 * The device's blur for these tests. Robolectric's RenderScript creates contexts and allocations but runs no
 * script, so the blur came back unchanged. Here the blur intrinsic's calls (radius, input, forEach) are run as a
 * box blur of that radius on the allocations' bitmaps, which is enough to tell whether the bar blurs the background.
 */
@Implements(value = RenderScript::class, isInAndroidSdk = false)
class BlurringRenderScript : ShadowRenderScript() {
    /**
     * Maps each handle returned by keep to the bitmap it was created from.
     */
    private val bitmaps = HashMap<Long, Bitmap>()
    /**
     * Set by the last float written to the script, truncated: 10.0f gives 10, and 0 makes each
     * pass a plain copy, since the box is then one pixel wide.
     */
    private var radius = 0
    private var input = 0L

    /**
     * The handle is the map's size plus one, so handles run 1, 2, 3 in creation order, and a
     * bitmap passed twice gets two handles.
     */
    private fun keep(bitmap: Bitmap): Long = (bitmaps.size + 1L).also { bitmaps[it] = bitmap }

    @Implementation override fun rsnAllocationCreateFromBitmap(con: Long, type: Long, mip: Int, bitmap: Bitmap, usage: Int) = keep(bitmap)

    @Implementation override fun rsnAllocationCreateBitmapBackedAllocation(con: Long, type: Long, mip: Int, bitmap: Bitmap, usage: Int) = keep(bitmap)

    /**
     * Every float variable is taken as the radius, whatever its slot.
     */
    @Implementation fun rsnScriptSetVarF(con: Long, script: Long, slot: Int, value: Float) { radius = value.toInt() }

    /**
     * Every object variable is taken as the input allocation, whatever its slot.
     */
    @Implementation fun rsnScriptSetVarObj(con: Long, script: Long, slot: Int, allocation: Long) { input = allocation }

    /**
     * ins, params and limits are not read; the source is the last allocation set through
     * rsnScriptSetVarObj.
     */
    @Implementation fun rsnScriptForEach(con: Long, script: Long, slot: Int, ins: LongArray?, out: Long, params: ByteArray?, limits: IntArray?) {
        val source = bitmaps.getValue(input)
        // The raw bytes are read as four channels per pixel, alpha included, and every channel is
        // blurred alike.
        val pixels = ByteBuffer.allocate(source.byteCount).also { source.copyPixelsToBuffer(it) }.array()
        val w = source.width; val h = source.height
        fun pass(from: ByteArray, dx: Int, dy: Int) = ByteArray(from.size).also { to ->
            for (y in 0 until h) for (x in 0 until w) for (c in 0 until 4) {
                var sum = 0
                for (d in -radius..radius) {
                    // Out-of-range neighbours are clamped to the edge pixel, so at x 0 with radius
                    // 2 the samples are x 0, 0, 0, 1 and 2; and 0xFF reads each byte as 0 to 255.
                    sum += from[(((y + d * dy).coerceIn(0, h - 1)) * w + (x + d * dx).coerceIn(0, w - 1)) * 4 + c].toInt() and 0xFF
                }
                // Integer division truncates: with radius 1, the values 10, 20 and 40 give 70 / 3
                // = 23.
                to[(y * w + x) * 4 + c] = (sum / (2 * radius + 1)).toByte()
            }
        }
        // The horizontal pass runs, then the vertical pass on its result, both into new arrays, so
        // the output is correct even when it is the same bitmap as the input.
        bitmaps.getValue(out).copyPixelsFromBuffer(ByteBuffer.wrap(pass(pass(pixels, 1, 0), 0, 1)))
    }

    @Implementation fun rsnAllocationCopyToBitmap(con: Long, allocation: Long, bitmap: Bitmap) {
        val from = bitmaps.getValue(allocation)
        // A bitmap-backed allocation already holds the result in the target bitmap, so it is
        // skipped; rewind is needed because copyPixelsToBuffer leaves the position at the end, and
        // copyPixelsFromBuffer reads from that position.
        if (from !== bitmap) bitmap.copyPixelsFromBuffer(ByteBuffer.allocate(from.byteCount).also { from.copyPixelsToBuffer(it); it.rewind() })
    }
}
