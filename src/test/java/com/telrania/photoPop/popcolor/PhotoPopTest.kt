package com.telrania.photoPop.popcolor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.MediaStoreProvider
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.application.view.DrawingView
import com.telrania.photoPop.collage.views.NewEffectsActivity
import com.telrania.photoPop.spiral.views.SpiralActivity
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import com.telrania.photoPop.start.views.SelectImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Pick an image and Photo Pop: home → Photo Pop → gallery pick → grey photo → brush, recolour, next, cut. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhotoPopTest {

    @get:Rule val tmp = TemporaryFolder()
    private lateinit var media: MediaStoreProvider

    @Before fun host() {
        TestHost.installProviders()
        media = TestHost.installMediaProvider()
        // The user has allowed the app to read their pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** Home → Photo Pop → gallery, answered with [photo]: the picker screen. */
    private fun pickForPhotoPop(photo: File): SelectImageActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_photo_pop).performClick()
        // The start is only recorded, so the picker screen is built from that intent by hand.
        val toSelect = shadowOf(home).nextStartedActivity
        assertEquals("photoPop", toSelect.getStringExtra("ActivityType"))
        // Cleared so that later reads of the next started activity see only what the picker
        // starts.
        shadowOf(home).clearNextStartedActivities()
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, toSelect).setup().get()
        LaunchApp.saveScreen(select, "photopop_select")
        select.findViewById<View>(R.id.gal).performClick()
        TestHost.pick(select, photo)
        return select
    }

    /** Load, grey and segmentation run; the colour-splash screen they start. */
    private fun photoPop(photo: File): ColorSplashActivity {
        val select = pickForPhotoPop(photo)
        // Segmentation runs in the background, so this waits until the picker has asked for a
        // result.
        assertTrue("segmentation ends in the colour-splash screen",
            TestHost.idleUntil { shadowOf(select).peekNextStartedActivityForResult() != null })
        val started = shadowOf(select).nextStartedActivityForResult.intent
        assertEquals(ColorSplashActivity::class.java.name, started.component!!.className)
        // Built from the very intent the picker sent, so its extras reach the screen.
        return Robolectric.buildActivity(ColorSplashActivity::class.java, started).setup().get()
    }

    /** A finger drawn across the picture at height [y] from [x0] to [x1]. */
    private fun stroke(view: View, y: Float, x0: Float, x1: Float) {
        // One down time serves the whole gesture, with the events 10 ms apart.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0))
    }

    /** The picture as the drawing view shows it. */
    private fun shown(activity: Activity): Bitmap {
        return TestHost.shot(activity.findViewById<DrawingView>(R.id.drawView))
    }

    /**
     * The same truncating luma as doGreyscale: red → 76, blue → 29.
     */
    private fun grey(c: Int) = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)).toInt().let { Color.rgb(it, it, it) }

    @Test
    fun photoPopPaintsColourBackAndGreyAgainThenGoesToEffects() {
        val splash = photoPop(TestHost.photo(tmp.root, "red_blue.png", Color.RED, Color.BLUE, 200, 300))
        val before = shown(splash)
        // Narrower than the 720-pixel screen, so it is shown at its own size.
        assertEquals(200 to 300, before.width to before.height)
        // The copy segmentation read through the media store is gone from the gallery.
        assertEquals(emptySet<Long>(), media.rows.keys)
        assertEquals(grey(Color.RED), before.getPixel(50, 150))
        assertEquals(grey(Color.BLUE), before.getPixel(150, 150))
        LaunchApp.saveScreen(splash, "photopop_grey")

        val picture = splash.findViewById<View>(R.id.viewcontent)
        // The stroke runs across both halves at row 150. The 40-pixel brush reaches 20 pixels
        // either side, so row 140 is painted but rows 100 and 200 are not.
        stroke(picture, 150f, 20f, 180f)
        val painted = shown(splash)
        LaunchApp.saveScreen(splash, "photopop_colour_stroke")
        assertEquals(Color.RED, painted.getPixel(50, 150))
        assertEquals(Color.BLUE, painted.getPixel(150, 140))
        // Nowhere else: above and below the 40-pixel brush the photo stays grey.
        assertEquals(grey(Color.RED), painted.getPixel(50, 100))
        assertEquals(grey(Color.BLUE), painted.getPixel(150, 200))

        splash.findViewById<View>(R.id.grayMode).performClick()
        // This stroke starts at x 100, so the red at x 50 keeps its colour while the blue at x 150
        // greys again.
        stroke(picture, 150f, 100f, 180f)
        val regreyed = shown(splash)
        assertEquals(grey(Color.BLUE), regreyed.getPixel(150, 150))
        assertEquals(Color.RED, regreyed.getPixel(50, 150))

        // Recolour is premium: an unpaid user gets the purchase screen, with the store's prices on its cards.
        TestHost.installPlayStore()
        splash.findViewById<View>(R.id.reColor).performClick()
        val offer = shadowOf(splash).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, offer.component!!.className)
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, offer).setup().get()
        val cards = purchase.findViewById<RecyclerView>(R.id.rv_products)
        // The prices come from the store's answer, hence the 20 s wait.
        assertTrue(TestHost.idleUntil(20000) { cards.adapter?.itemCount == 3 })
        assertEquals(listOf("\$1.99 Per week", "\$4.99 Per month", "\$19.99 Per year"), TestHost.texts(cards, R.id.tv_five))
        // Opening the offer buys nothing, so purchase stays 0.
        assertEquals(0, PhotoPopApplication.purchase)

        splash.findViewById<View>(R.id.next).performClick()
        // The hand-over to effects does not happen on the click itself, so this waits for the
        // start.
        assertTrue(TestHost.idleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        assertEquals(NewEffectsActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The picture goes through NewEffectsActivity's static field, not the intent. Painted red
        // stays, re-greyed blue stays grey, and unpainted rows stay grey.
        val handed = NewEffectsActivity.effectsBitmap!!
        assertEquals(Color.RED, handed.getPixel(50, 150))
        assertEquals(grey(Color.BLUE), handed.getPixel(150, 150))
        assertEquals(grey(Color.RED), handed.getPixel(50, 100))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun widePhotoFitsTheScreenZoomMovesItAndCutGoesToSpiral() {
        // Wider than the 720-pixel screen: loaded at the screen's width.
        val splash = photoPop(TestHost.photo(tmp.root, "green_yellow.png", Color.GREEN, Color.YELLOW, 1000, 600))
        val before = shown(splash)
        // The 1000 × 600 photo is scaled to the screen's width: 600 × 720 / 1000 = 432.
        assertEquals(720 to 432, before.width to before.height)
        // Yellow is the right half, so x 600 of 720 lies in it.
        assertEquals(grey(Color.YELLOW), before.getPixel(600, 100))

        val picture = splash.findViewById<View>(R.id.viewcontent)
        // Zoom mode: a drag moves the picture and paints nothing.
        splash.findViewById<View>(R.id.zoom).performClick()
        // The finger's way, on the screen around the picture (the picture moves under it).
        stroke(picture.parent as View, picture.top + 200f, 100f, 300f)
        // The picture follows the finger: 100 → 300 is 200 pixels, within one.
        assertEquals(200f, picture.translationX, 1f)
        // The drag painted nothing, so the green half is still grey.
        assertEquals(grey(Color.GREEN), shown(splash).getPixel(200, 200))

        splash.findViewById<View>(R.id.colorMode).performClick()
        splash.findViewById<SeekBar>(R.id.brushSizeBar).progress = 10
        stroke(picture, 100f, 400f, 500f)
        val painted = shown(splash)
        LaunchApp.saveScreen(splash, "photopop_thin_stroke")
        assertEquals(Color.YELLOW, painted.getPixel(450, 100))
        // A 10-pixel brush leaves a row 8 pixels off the stroke grey.
        assertEquals(grey(Color.YELLOW), painted.getPixel(450, 108))

        splash.findViewById<View>(R.id.cutBtn).performClick()
        assertEquals(SpiralActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Cut hands the painted picture over through SelectImageActivity's static cImg. Row 300
        // was never painted.
        assertEquals(Color.YELLOW, SelectImageActivity.cImg!!.getPixel(450, 100))
        assertEquals(grey(Color.YELLOW), SelectImageActivity.cImg!!.getPixel(450, 300))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun undecodablePickSaysErrorLoadingImageAndClosesThePicker() {
        // A new user: no picture from an earlier pick in this process.
        SelectImageActivity.cImg = null
        // Text under a .jpg name, so no image decoder can read it.
        val broken = File(tmp.root, "broken.jpg").apply { writeText("not a picture") }
        val select = pickForPhotoPop(broken)
        // The wait's result is not checked here; the finishing is asserted below.
        TestHost.idleUntil { select.isFinishing }
        assertEquals("Error loading image", ShadowToast.getTextOfLatestToast())
        assertTrue(select.isFinishing)
        // No colour-splash screen is asked for.
        assertEquals(null, shadowOf(select).peekNextStartedActivityForResult())
    }

    /** SelectImageActivity's task [name] (private), its onPostExecute run on [result] as the task ends for [select]. */
    private fun taskEnds(select: SelectImageActivity, name: String, result: Any) {
        // Built with its no-argument constructor, outside any running task.
        val task = Class.forName(SelectImageActivity::class.java.name + "\$" + name).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // onPostExecute acts on the activity held in mActivity.
        task.javaClass.getDeclaredField("mActivity").apply { isAccessible = true }.set(task, select)
        // The generic onPostExecute also has a bridge method taking Object; this skips it and
        // calls the typed one.
        task.javaClass.declaredMethods.first { it.name == "onPostExecute" && !it.isBridge }.apply { isAccessible = true }.invoke(task, result)
    }

    @Test
    fun segmentationThatEndsWithNoSegmentsStillOpensTheGreyPhoto() {
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, Intent().putExtra("ActivityType", "photoPop")).setup().get()
        // Stands in for the grey photo a finished load would leave.
        SelectImageActivity.gImg = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // The picture's copy could not be read back: segmentation ends with no segments.
        taskEnds(select, "LoadSegmentsAsyncTask", emptyList<Any>())
        assertEquals(ColorSplashActivity::class.java.name, shadowOf(select).nextStartedActivityForResult.intent.component!!.className)
        // Even with no segments, the grey picture becomes the first setup bitmap.
        assertEquals(Color.GRAY, SelectImageActivity.mFirstSetupBitmap!!.getPixel(2, 2))
    }

    @Test
    fun failedModelStartSaysFailedAndBackClosesThePicker() {
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, Intent().putExtra("ActivityType", "photoPop")).setup().get()
        // The photo is loaded and the model starts behind the progress bar; it fails to start.
        SelectImageActivity.mProgressContainer!!.visibility = View.VISIBLE
        // false: the model did not start.
        taskEnds(select, "InitializeModelAsyncTask", false)
        assertEquals("Failed", ShadowToast.getTextOfLatestToast())
        select.onBackPressed()
        assertTrue(select.isFinishing)
    }
}
