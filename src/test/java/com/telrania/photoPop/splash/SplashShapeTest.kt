package com.telrania.photoPop.splash

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SplashShapeTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun host() { TestHost.installProviders(); TestHost.installMediaProvider() }

    private fun grey(c: Int) = Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c)

    private fun tapShape(splash: Activity, position: Int) {
        val list = splash.findViewById<RecyclerView>(R.id.rvTemplates)
        list.scrollToPosition(position); shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivRvThumbnailsGrid).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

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
        assertEquals(Color.RED, shown.getPixel(70, 150)); assertEquals(Color.BLUE, shown.getPixel(130, 150))
        assertTrue(grey(shown.getPixel(5, 5)) && grey(shown.getPixel(50, 100)))
        tapShape(splash, 1)
        val other = shot(view)
        assertEquals(Color.RED, other.getPixel(50, 100))
        tapShape(splash, 3)
        assertNotNull(started(splash, PurchaseActivity::class.java))
        // The blur bar rebuilds the background (RenderScript: under Robolectric its blur hands the image back as it was)
        // and keeps the shape and mode.
        val bar = splash.findViewById<SeekBar>(R.id.sbBlurriness)
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        bar.progress = 10
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        val blurred = shot(view)
        assertTrue(grey(blurred.getPixel(5, 5)))
        assertEquals(Color.RED, blurred.getPixel(70, 150))
        LaunchApp.saveScreen(splash, "splash_blur")
        splash.findViewById<View>(R.id.iv_save_template).performClick()
        assertNotNull(started(splash, FinalActivity::class.java))
        assertEquals(Color.RED, FinalActivity.sharebitmap!!.getPixel(70, 150))
        assertTrue(grey(FinalActivity.sharebitmap!!.getPixel(5, 5)))
    }

    @Test
    fun shadeModeAnimalsAndBlurBounds() {
        val splash = openSplash()
        val view = splash.findViewById<TouchMeImageView>(R.id.ivTemplateMainImage)
        // Blur in swaps the layers: colour outside the shape, grey inside.
        splash.findViewById<View>(R.id.ivBlurIn).performClick()
        val inverse = shot(view)
        assertEquals(Color.RED, inverse.getPixel(5, 5)); assertTrue(grey(inverse.getPixel(70, 150)))
        splash.findViewById<View>(R.id.ivBlurOut).performClick()
        assertEquals(Color.RED, shot(view).getPixel(70, 150))
        // Animals: the first three are free, the rest open the purchase screen.
        splash.findViewById<View>(R.id.ivAnimalImage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tapShape(splash, 2)
        assertTrue(view.isAnimal && view.pos == 2)
        tapShape(splash, 4)
        assertNotNull(started(splash, PurchaseActivity::class.java))
        assertEquals(2, view.pos)
        // The blur radius never reaches 0 (RenderScript takes 1..25).
        val bar = splash.findViewById<SeekBar>(R.id.sbBlurriness)
        bar.progress = 0
        assertEquals(1, bar.progress)
        assertEquals("Popness: 1", splash.findViewById<android.widget.TextView>(R.id.tvBlurValue).text.toString())
        assertEquals(25, bar.max)
    }
}
