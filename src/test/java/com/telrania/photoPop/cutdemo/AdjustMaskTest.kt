/*
 * Exercises the mask editor and its helpers in Robolectric: brush strokes, undo and redo, brush
 * width, pinch zoom, the preview view and the asynchronous bitmap loader. Each editor test puts a
 * red 200 x 300 original and a mask into the activity's statics, then draws with touch events on
 * the SplashView. It reads the opacity of the mask pixels through resultBitmap, where a mask pixel
 * counts as set only when its alpha is 255. Stroke positions are worked out from the 3x mapping:
 * view row 400 becomes mask row about 133, and view row 700 becomes about 233. The loader tests
 * read what the callback received and check that the pool instance is released once a load has
 * failed.
 */
package com.telrania.photoPop.cutdemo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost.idleUntil
import com.telrania.photoPop.TestHost.photo
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.cutdemo.manual.AsyncBitmapCropPool
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.cutdemo.view.NoRecycleImageView
import com.telrania.photoPop.cutdemo.view.SplashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The mask adjuster as SpiralActivity opens it: a 200x300 photo shown at 3x (view x = 60 + 3 * mask x). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdjustMaskTest {

    /**
     * The mask defaults to a new transparent bitmap of the original's size. Passing null tests how
     * the editor replaces a missing mask.
     */
    private fun open(mask: Bitmap? = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)): FaruckAdjustMaskActivity {
        FaruckAdjustMaskActivity.mOriginal = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        FaruckAdjustMaskActivity.mMask = mask
        // The extra marks the start as coming from the spiral screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), FaruckAdjustMaskActivity::class.java).putExtra("From", "fromSpiral")
        return Robolectric.buildActivity(FaruckAdjustMaskActivity::class.java, intent).setup().get()
    }

    /** A finger drawn along view row [y] from [x0] to [x1]. */
    private fun drag(activity: Activity, x0: Float, x1: Float, y: Float) {
        val view = activity.findViewById<SplashView>(R.id.splashView)
        shot(view) // the screen is shown before the finger comes down
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (i in 1..10) {
            // Ten moves at evenly spaced x values reach x1 on the last step. From 100 to 500 the x
            // values are 140, 180, up to 500. Each move is followed by an idle and a shot, so the
            // view both handles and draws every step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            shot(view)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0))
    }

    /**
     * The bitmap the view draws into. The tests keep this reference and see later strokes in it
     * without fetching it again.
     */
    private fun mask(activity: Activity) = activity.findViewById<SplashView>(R.id.splashView).resultBitmap
    private fun opaque(mask: Bitmap, x: Int, y: Int) = Color.alpha(mask.getPixel(x, y)) == 255
    /**
     * Clicks and then idles the main looper, so anything the click posted has run before the test
     * reads the mask.
     */
    private fun click(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun redraw(activity: Activity) = shot(activity.findViewById<View>(R.id.splashView))

    @Test
    fun restoreEraseUndoAndOkHandBackTheMask() {
        val adjust = open()
        // Restore (the starting mode) along mask row ~133 from x ~13 to ~147.
        drag(adjust, 100f, 500f, 400f)
        val m = mask(adjust)
        // View x from 100 to 500 maps to mask x (100 - 60) / 3 ≈ 13 up to (500 - 60) / 3 ≈ 147, on
        // row 400 / 3 ≈ 133. So x 20, 80 and 140 on that row must be set.
        assertTrue(opaque(m, 80, 133) && opaque(m, 20, 133) && opaque(m, 140, 133))
        // Rows 60 and 250 are far from the stroke, and x 190 lies beyond its end at about 147, so
        // all of them must stay clear.
        assertTrue(!opaque(m, 80, 60) && !opaque(m, 80, 250) && !opaque(m, 190, 133))
        // Erase the middle part of the stroke.
        click(adjust, R.id.splash_sub_Linear)
        // View x from 250 to 350 maps to mask x from about 63 to 97. That clears x 80 and leaves
        // the stroke's ends at x 20 and 140 set.
        drag(adjust, 250f, 350f, 400f)
        assertTrue(!opaque(m, 80, 133) && opaque(m, 20, 133) && opaque(m, 140, 133))
        // Undo takes the erase back.
        click(adjust, R.id.splash_undu_container)
        LaunchApp.saveScreen(adjust, "adjust_mask")
        assertTrue(opaque(m, 80, 133) && opaque(m, 20, 133))
        click(adjust, R.id.top_ok_container)
        // Both OK and Back end with this same result code.
        assertEquals(293, shadowOf(adjust).resultCode)
        assertTrue(adjust.isFinishing)
        // OK puts back the very mask object that the view drew into, not a copy.
        assertSame(m, FaruckAdjustMaskActivity.mMask)
        assertTrue(opaque(FaruckAdjustMaskActivity.mMask, 80, 133) && !opaque(FaruckAdjustMaskActivity.mMask, 80, 250))
    }

    @Test
    fun backReturnsTheStaticsUnchanged() {
        val given = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
        val adjust = open(given)
        val original = FaruckAdjustMaskActivity.mOriginal
        click(adjust, R.id.top_back_container)
        assertEquals(293, shadowOf(adjust).resultCode)
        // Back must not start any other activity.
        assertEquals(null, shadowOf(adjust).nextStartedActivity)
        assertSame(original, FaruckAdjustMaskActivity.mOriginal)
        assertSame(given, FaruckAdjustMaskActivity.mMask)
        // Neither bitmap that was handed in may be recycled after Back.
        assertTrue(!given.isRecycled && !original!!.isRecycled)
    }

    @Test
    fun redoReappliesTheUndoneStrokeInOrder() {
        val adjust = open()
        // Two strokes, on mask rows 400 / 3 ≈ 133 and 700 / 3 ≈ 233.
        drag(adjust, 100f, 500f, 400f)
        drag(adjust, 100f, 500f, 700f)
        val m = mask(adjust)
        click(adjust, R.id.splash_undu_container) // the newest stroke (row ~233) goes first
        // Redraws the view after every undo or redo before the mask is read.
        redraw(adjust)
        assertTrue(opaque(m, 80, 133) && !opaque(m, 80, 233))
        click(adjust, R.id.splash_undu_container)
        redraw(adjust)
        assertTrue(!opaque(m, 80, 133) && !opaque(m, 80, 233))
        click(adjust, R.id.splash_redu_container) // redo brings back the older one first
        redraw(adjust)
        assertTrue(opaque(m, 80, 133) && !opaque(m, 80, 233))
    }

    @Test
    fun brushSizeWidensTheStroke() {
        val adjust = open()
        drag(adjust, 100f, 500f, 400f)
        // Progress 0 is the narrow brush, so the second stroke on row 233 must come out thinner
        // than the first stroke on row 133.
        adjust.findViewById<SeekBar>(R.id.splash_brush_width_seekBar).progress = 0 // 20 px on screen
        drag(adjust, 100f, 500f, 700f)
        val m = mask(adjust)
        // Row 183 lies halfway between the two strokes. So in column 80, the set rows above it
        // belong to the first stroke and the set rows below it to the second.
        val thick = (0 until 300).count { opaque(m, 80, it) && it < 183 }
        val thin = (0 until 300).count { opaque(m, 80, it) && it >= 183 }
        assertTrue("thick $thick thin $thin", thick > 2 * thin && thin > 0)
    }

    @Test
    fun missingMaskIsReplacedByABlankOne() {
        val adjust = open(null)
        val m = FaruckAdjustMaskActivity.mMask
        // The replacement mask takes the size of the 200 x 300 original.
        assertEquals(200, m.width); assertEquals(300, m.height)
        // Every 10th pixel in each direction must be transparent, and the shown mask must have
        // nothing set where a stroke would be.
        assertTrue((0 until 300 step 10).all { y -> (0 until 200 step 10).all { x -> !opaque(m, x, y) } })
        assertTrue(!opaque(mask(adjust), 80, 133))
    }

    /** Fingers at [xs] on view row 400, as one event of [action]. */
    private fun touch(view: View, action: Int, vararg xs: Float) {
        val t = SystemClock.uptimeMillis()
        // Each finger gets its array index as its pointer id. All fingers sit on row 400 with
        // pressure and size 1.
        val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 400f; pressure = 1f; size = 1f } }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    @Test
    fun aSecondPinchInTheSameGestureKeepsTheZoom() {
        val view = open().findViewById<SplashView>(R.id.splashView)
        shot(view)
        // Width as the difference of bounds[2] and bounds[0]. A lambda, so every call reads the
        // bounds at that moment.
        val width = { view.bounds[2] - view.bounds[0] }
        val shown = width()
        // Pointer index 1 is packed into the action's index bits, so this is the second finger
        // coming down.
        val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        touch(view, MotionEvent.ACTION_DOWN, 200f)
        touch(view, second, 200f, 300f)
        touch(view, MotionEvent.ACTION_MOVE, 200f, 300f)
        touch(view, MotionEvent.ACTION_MOVE, 150f, 350f) // fingers spread from 100 to 200 px
        val zoomed = width()
        // Spreading the fingers from 100 to 200 px apart must widen the picture by more than 1.2
        // times.
        assertTrue("shown $shown zoomed $zoomed", zoomed > 1.2f * shown)
        // One finger lifts and comes down again, then the two fingers rest.
        touch(view, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f, 350f)
        // The second finger comes down again at the same spacing and then moves without spreading,
        // so the width must stay within 1 px of the zoomed width.
        touch(view, second, 150f, 350f)
        touch(view, MotionEvent.ACTION_MOVE, 150f, 350f)
        assertEquals(zoomed, width(), 1f)
    }

    @Test
    fun previewViewPaintsItsBitmapOnce() {
        val view = NoRecycleImageView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat))
        // A red fill at half alpha (128). If the view painted the bitmap twice, source-over
        // blending would give about 128 + 128 × (1 - 128/255) ≈ 192, far outside the 3 allowed.
        view.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.argb(128, 255, 0, 0)) })
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 20, 20)
        assertEquals(128f, Color.alpha(shot(view).getPixel(10, 10)).toFloat(), 3f)
    }

    /** Starts a load of [file] and returns what its callback got, once it came (null: no callback). */
    private fun load(file: File): Array<Bitmap?>? {
        // The callback's bitmap is wrapped in an array, so a null bitmap (array holding null) can
        // be told apart from no callback at all (null array).
        var got: Array<Bitmap?>? = null
        AsyncBitmapCropPool.loadBitmapAsync(RuntimeEnvironment.getApplication(), Uri.fromFile(file), 1440) { got = arrayOf(it) }
        idleUntil(10000) { got != null }
        return got
    }

    @Test
    fun twoLoadsStartedTogetherEachHandBackTheirOwnImage() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val got = arrayOfNulls<Bitmap>(2)
        val calls = IntArray(2)
        AsyncBitmapCropPool.loadBitmapAsync(RuntimeEnvironment.getApplication(), Uri.fromFile(photo(dir, "wide.png", width = 120, height = 60)), 1440) { got[0] = it; calls[0]++ }
        AsyncBitmapCropPool.loadBitmapAsync(RuntimeEnvironment.getApplication(), Uri.fromFile(photo(dir, "tall.png", width = 60, height = 120)), 1440) { got[1] = it; calls[1]++ }
        // The loop stops once both callbacks have run. Each callback must have run exactly once.
        idleUntil(10000) { calls.sum() == 2 }
        assertEquals(listOf(1, 1), calls.toList())
        // The wide image is 120 wide and the tall one 120 high, so if the images were swapped
        // between the two callbacks both assertions would fail.
        assertEquals(120, got[0]!!.width)
        assertEquals(120, got[1]!!.height)
    }

    @Test
    fun anImageThatCannotBeOpenedLoadsAsNull() {
        // The file is never created, so the load cannot open it and the callback must receive
        // null.
        val got = load(File(RuntimeEnvironment.getApplication().cacheDir, "deleted.png"))
        assertTrue(got != null)
        assertNull(got!![0])
        assertNull(AsyncBitmapCropPool.getInstance()) // the pool was let go
    }

    @Test
    fun aFileThatIsNoImageLoadsAsNull() {
        // A file with a .png name that holds only text must also come back as null.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.png").apply { writeText("no image here") }
        val got = load(file)
        assertTrue(got != null)
        assertNull(got!![0])
        assertNull(AsyncBitmapCropPool.getInstance()) // the pool was let go
    }
}
