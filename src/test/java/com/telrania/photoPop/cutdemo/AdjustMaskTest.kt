package com.telrania.photoPop.cutdemo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.photoPop.cutdemo.view.SplashView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The mask adjuster as SpiralActivity opens it: a 200x300 photo shown at 3x (view x = 60 + 3 * mask x). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdjustMaskTest {

    private fun open(mask: Bitmap? = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)): FaruckAdjustMaskActivity {
        FaruckAdjustMaskActivity.mOriginal = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        FaruckAdjustMaskActivity.mMask = mask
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
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            shot(view)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0))
    }

    private fun mask(activity: Activity) = activity.findViewById<SplashView>(R.id.splashView).resultBitmap
    private fun opaque(mask: Bitmap, x: Int, y: Int) = Color.alpha(mask.getPixel(x, y)) == 255
    private fun click(activity: Activity, id: Int) { activity.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun redraw(activity: Activity) = shot(activity.findViewById<View>(R.id.splashView))

    @Test
    fun restoreEraseUndoAndOkHandBackTheMask() {
        val adjust = open()
        // Restore (the starting mode) along mask row ~133 from x ~13 to ~147.
        drag(adjust, 100f, 500f, 400f)
        val m = mask(adjust)
        assertTrue(opaque(m, 80, 133) && opaque(m, 20, 133) && opaque(m, 140, 133))
        assertTrue(!opaque(m, 80, 60) && !opaque(m, 80, 250) && !opaque(m, 190, 133))
        // Erase the middle part of the stroke.
        click(adjust, R.id.splash_sub_Linear)
        drag(adjust, 250f, 350f, 400f)
        assertTrue(!opaque(m, 80, 133) && opaque(m, 20, 133) && opaque(m, 140, 133))
        // Undo takes the erase back.
        click(adjust, R.id.splash_undu_container)
        LaunchApp.saveScreen(adjust, "adjust_mask")
        assertTrue(opaque(m, 80, 133) && opaque(m, 20, 133))
        click(adjust, R.id.top_ok_container)
        assertEquals(293, shadowOf(adjust).resultCode)
        assertTrue(adjust.isFinishing)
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
        assertEquals(null, shadowOf(adjust).nextStartedActivity)
        assertSame(original, FaruckAdjustMaskActivity.mOriginal)
        assertSame(given, FaruckAdjustMaskActivity.mMask)
        assertTrue(!given.isRecycled && !original!!.isRecycled)
    }

    @Test
    fun redoReappliesTheUndoneStrokeInOrder() {
        val adjust = open()
        drag(adjust, 100f, 500f, 400f)
        drag(adjust, 100f, 500f, 700f)
        val m = mask(adjust)
        click(adjust, R.id.splash_undu_container) // the newest stroke (row ~233) goes first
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
        adjust.findViewById<SeekBar>(R.id.splash_brush_width_seekBar).progress = 0 // 20 px on screen
        drag(adjust, 100f, 500f, 700f)
        val m = mask(adjust)
        val thick = (0 until 300).count { opaque(m, 80, it) && it < 183 }
        val thin = (0 until 300).count { opaque(m, 80, it) && it >= 183 }
        assertTrue("thick $thick thin $thin", thick > 2 * thin && thin > 0)
    }

    @Test
    fun missingMaskIsReplacedByABlankOne() {
        val adjust = open(null)
        val m = FaruckAdjustMaskActivity.mMask
        assertEquals(200, m.width); assertEquals(300, m.height)
        assertTrue((0 until 300 step 10).all { y -> (0 until 200 step 10).all { x -> !opaque(m, x, y) } })
        assertTrue(!opaque(mask(adjust), 80, 133))
    }
}
