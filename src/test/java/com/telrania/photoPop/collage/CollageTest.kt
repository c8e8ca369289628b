package com.telrania.photoPop.collage

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import com.telrania.photoPop.start.views.PurchaseActivity
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.collage.views.CollageActivity
import com.telrania.photoPop.collage.views.NewEffectsActivity
import com.telrania.photoPop.collage.views.StickerViewBorder
import com.telrania.photoPop.start.views.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The qualifiers fix the screen at 360 x 640 dp at xhdpi (720 x 1280 px), so the pixel coordinates
 * sampled below land on the same views on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollageTest {

    /**
     * A fresh folder for each test, so the picked photo files never carry over between tests.
     */
    @get:Rule val dir = TemporaryFolder()

    /**
     * Runs before each test, so every activity the test builds finds the providers in place.
     */
    @Before fun host() = TestHost.installProviders()

    companion object {
        /** Home, Collage, three photos picked (red at 0,0, green at 50,50, blue on top at 100,100): the collage screen. */
        fun openCollage(dir: File): CollageActivity {
            // setup() takes the activity through create, start and resume, so its click handlers
            // are wired before the tap.
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            home.findViewById<View>(R.id.btn_collage).performClick()
            TestHost.pick(home,
                TestHost.photo(dir, "a.png", Color.RED, Color.RED),
                TestHost.photo(dir, "b.png", Color.GREEN, Color.GREEN),
                TestHost.photo(dir, "c.png", Color.BLUE, Color.BLUE))
            // Taking the intent off the queue also removes it, so the queue holds only what the
            // home screen starts after this.
            val next = shadowOf(home).nextStartedActivity
            assertEquals(CollageActivity::class.java.name, next.component!!.className)
            shadowOf(home).clearNextStartedActivities()
            // Built from the started intent, so the collage screen gets the picked photos exactly
            // as the home screen passed them.
            return Robolectric.buildActivity(CollageActivity::class.java, next).setup().get()
        }
    }

    private fun openCollage() = openCollage(dir.root)

    /** The classes of the activities started since the last look, latest first (the picker's intent has none). */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * Down time and event time are the same and the meta state is 0; each event is a new
     * MotionEvent.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun undecodablePickIsSkippedAndTheRestMakeTheCollage() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_collage).performClick()
        TestHost.pick(home, TestHost.photo(dir.root, "a.png", Color.RED, Color.RED),
            File(dir.root, "broken.jpg").apply { writeText("not a picture") }, TestHost.photo(dir.root, "c.png", Color.BLUE, Color.BLUE))
        // The unreadable file only raises a toast and does not stop the collage: the two photos
        // that decode still become stickers.
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(home).nextStartedActivity
        assertEquals(CollageActivity::class.java.name, next.component!!.className)
        val stickers = Robolectric.buildActivity(CollageActivity::class.java, next).setup().get().mainstickerview
        // Only StickerViewBorder children are counted, because the sticker view may hold children
        // that are not photos.
        assertEquals(2, (0 until stickers.childCount).count { stickers.getChildAt(it) is StickerViewBorder })
    }

    @Test
    fun collageOfPickedPhotosGoesOnToEffects() {
        val collage = openCollage()
        val stickers = collage.mainstickerview
        val photos = (0 until stickers.childCount).map { stickers.getChildAt(it) }.filterIsInstance<StickerViewBorder>()
        assertEquals(3, photos.size)
        val container = collage.findViewById<View>(R.id.container)
        LaunchApp.saveScreen(collage, "collage_photos")

        // The top photo (blue, at 100,100) dragged by 300,400.
        assertEquals(Color.BLUE, shot(container).getPixel(150, 150))
        // 150,150 lies inside the blue photo placed at 100,100; the two moves of 150,200 each end
        // at 450,400, which is 150 + 300 and 150 + 400.
        touch(stickers, MotionEvent.ACTION_DOWN, 150f, 150f)
        touch(stickers, MotionEvent.ACTION_MOVE, 300f, 250f)
        touch(stickers, MotionEvent.ACTION_MOVE, 450f, 400f)
        touch(stickers, MotionEvent.ACTION_UP, 450f, 400f)
        assertEquals(Color.BLUE, shot(container).getPixel(450, 400))
        // The old spot no longer shows blue, so the photo was moved, not drawn a second time.
        assertNotEquals(Color.BLUE, shot(container).getPixel(150, 150))

        // Background: the first category (animal, 299) comes from the server; its first item becomes the background.
        collage.findViewById<View>(R.id.backgroundsbtn).performClick()
        val list = collage.bgrecyclerview
        // The list fills only once the server's reply is handled, so the main looper is run until
        // its three items show.
        assertTrue(TestHost.idleUntil { list.childCount == 3 })
        assertEquals(3, collage.bgarraylist.size)
        LaunchApp.saveScreen(collage, "collage_backgrounds")
        list.getChildAt(0).findViewById<View>(R.id.bgitemimg).performClick()
        assertTrue(TestHost.idleUntil { collage.backgroundimage.drawable != null })
        // Sampled from the screen here and compared with the saved bitmap, which holds only if the
        // save keeps the container's size and scale.
        val background = shot(container).getPixel(650, 300)
        LaunchApp.saveScreen(collage, "collage_background")

        // Save: the collage as it is shown goes on to the effects screen.
        collage.findViewById<View>(R.id.next).performClick()
        // The save finishes the screen once it is done, so the test waits for that before looking
        // at what was started.
        assertTrue(TestHost.idleUntil { collage.isFinishing })
        // single() also proves that exactly one activity was started.
        assertEquals(NewEffectsActivity::class.java.name, started(collage).single())
        assertTrue(NewEffectsActivity.isCollage)
        val saved = NewEffectsActivity.effectsBitmap!!
        assertEquals(Color.BLUE, saved.getPixel(450, 400))
        assertEquals(background, saved.getPixel(650, 300))
    }

    /**
     * Counts only pixels equal to the color, so the soft, antialiased edges of glyphs are left
     * out.
     */
    private fun ink(bitmap: Bitmap, color: Int) = IntArray(bitmap.width * bitmap.height)
        .also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.count { it == color }

    /** Opens a grid item's image once the server list has filled the grid: loaded afresh, the heap collected while it loads. */
    private fun firstItem(grid: GridView, image: Int) {
        assertTrue(TestHost.idleUntil { grid.childCount > 0 })
        TestHost.tapLoadingAfresh(grid.getChildAt(0).findViewById(image))
    }

    @Test
    fun overlaysStickersAndTextGoOnTheCollage() {
        val collage = openCollage()
        val stickers = collage.mainstickerview
        collage.findViewById<View>(R.id.textbtn).performClick()
        collage.findViewById<View>(R.id.addbutton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.dialogEditText)!!.setText("Hello")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted work, so the new text sticker is on the view before it is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val plain = ink(shot(stickers), Color.BLACK)
        assertTrue(plain > 0)
        collage.findViewById<View>(R.id.boldbutton).performClick()
        val bold = ink(shot(stickers), Color.BLACK)
        assertTrue(bold > plain)
        // Setting progress fires the bar's listener, and larger text leaves more ink.
        collage.findViewById<SeekBar>(R.id.sizebar).progress = 90
        assertTrue(ink(shot(stickers), Color.BLACK) > bold)
        LaunchApp.saveScreen(collage, "collage_text")
        collage.findViewById<View>(R.id.textcolorbutton).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ink(shot(stickers), Color.BLACK))

        // Overlays: the server's categories, the first category's items; the first item goes over the collage.
        collage.findViewById<View>(R.id.textbtn).performClick() // closes the text tools
        collage.findViewById<View>(R.id.overlaybtn).performClick()
        firstItem(collage.findViewById<GridView>(R.id.overlayGridViewCategory), R.id.overlay_image)
        // Asserted after firstItem, which has already waited for the grid to fill from the server.
        assertEquals(4, collage.findViewById<GridView>(R.id.overlayGridViewCategory).adapter.count)
        firstItem(collage.findViewById<GridView>(R.id.overlayGridView), R.id.overlay_image)
        assertTrue(TestHost.idleUntil { collage.overlay_set })
        // 100 px right of and below the centre, a point the overlay covers; nonzero alpha there
        // shows something was drawn.
        val x = stickers.width / 2 + 100f
        val y = stickers.height / 2 + 100f
        val overlay = shot(stickers).getPixel(x.toInt(), y.toInt())
        assertNotEquals(0, Color.alpha(overlay))
        LaunchApp.saveScreen(collage, "collage_overlay")

        // Stickers: the first category's first sticker is added on top, and moves.
        collage.findViewById<View>(R.id.overlaybtn).performClick() // closes the overlay panel
        collage.findViewById<View>(R.id.stickerbtn).performClick()
        firstItem(collage.stickerGridViewCategory, R.id.sticker_image)
        // Counted before the tap, so a larger count afterwards shows the sticker was added.
        val shown = stickers.childCount
        firstItem(collage.stickerGridView, R.id.sticker_image)
        assertTrue(TestHost.idleUntil { stickers.childCount > shown })
        LaunchApp.saveScreen(collage, "collage_sticker")
        val (sx, sy) = Pair(stickers.width / 2 + 30f, stickers.height / 2 + 30f)
        val sticker = shot(stickers).getPixel(sx.toInt(), sy.toInt())
        // The sampled pixel must differ from the overlay, so it belongs to the sticker and not to
        // the overlay under it.
        assertNotEquals(overlay, sticker)
        touch(stickers, MotionEvent.ACTION_DOWN, sx, sy)
        touch(stickers, MotionEvent.ACTION_MOVE, sx - 200, sy + 200)
        touch(stickers, MotionEvent.ACTION_UP, sx - 200, sy + 200)
        // The same colour 200 px left and 200 px lower shows the sticker moved with the finger.
        assertEquals(sticker, shot(stickers).getPixel(sx.toInt() - 200, sy.toInt() + 200))
        LaunchApp.saveScreen(collage, "collage_sticker_moved")
    }

    @Test
    fun backgroundCategoryHighlightResetAndPremiumOverlay() {
        val collage = openCollage()
        // Love (298): highlighted, its own list from the server; None: only None lit, the plain frame back.
        collage.findViewById<View>(R.id.bgbtnlove).performClick()
        val blue = collage.resources.getColor(R.color.android_blue_light)
        assertEquals(blue, collage.findViewById<TextView>(R.id.lovetext).currentTextColor)
        assertEquals(Color.BLACK, collage.findViewById<TextView>(R.id.animaltext).currentTextColor)
        assertTrue(TestHost.idleUntil { collage.bgarraylist.size == 3 })
        // Only the end of the path is checked, because the path before it comes from the server.
        assertTrue(collage.bgarraylist[0].image.endsWith("bg_298_1.png"))
        collage.findViewById<View>(R.id.bgnone).performClick()
        assertEquals(blue, collage.findViewById<TextView>(R.id.nonetxt).currentTextColor)
        assertEquals(Color.BLACK, collage.findViewById<TextView>(R.id.lovetext).currentTextColor)

        // The fourth overlay category is premium: an unpaid user goes to the purchase screen.
        collage.findViewById<View>(R.id.backgroundsbtn).performClick() // closes the background panel
        collage.findViewById<View>(R.id.overlaybtn).performClick()
        val grid = collage.findViewById<GridView>(R.id.overlayGridViewCategory)
        // More than three children means the fourth category, at index 3, has been laid out.
        assertTrue(TestHost.idleUntil { grid.childCount > 3 })
        grid.getChildAt(3).findViewById<View>(R.id.overlay_image).performClick()
        // first() is the latest start.
        assertEquals(PurchaseActivity::class.java.name, started(collage).first())
    }

    @Test
    fun galleryButtonPicksTheBackgroundPhoto() {
        val collage = openCollage()
        collage.findViewById<View>(R.id.gallerybtn).performClick()
        TestHost.pick(collage, TestHost.photo(dir.root, "bg.png", Color.YELLOW, Color.YELLOW))
        val background = shot(collage.backgroundimage)
        assertEquals(Color.YELLOW, background.getPixel(background.width / 2, background.height / 2))
    }

}
