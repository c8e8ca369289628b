package com.telrania.photoPop.collage

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.collage.models.FontProvider
import com.telrania.photoPop.collage.views.CollageActivity
import com.telrania.photoPop.start.views.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CollageRulesTest {

    @get:Rule val dir = TemporaryFolder()

    @Before fun host() = TestHost.installProviders()

    private fun openCollage() = CollageTest.openCollage(dir.root)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val base = "http://127.0.0.1:1337/parse/files/photoPopAppId/"

    @Test
    fun serverJsonBecomesListsWithImageUrls() {
        val collage = openCollage()
        // Stickers (201): each category's fields, its image as imageUrl + image.
        assertTrue(TestHost.idleUntil { collage.stickerGridDataCategory?.size == 4 })
        val stickers = collage.stickerGridDataCategory!!
        assertEquals(listOf("Hearts", "Stars", "Emoji", "Party"), stickers.map { it.name })
        assertEquals(listOf("2011", "2012", "2013", "2014"), stickers.map { it.id })
        assertEquals("sticker_stars", stickers[1].packageId)
        assertEquals(base + "sticker_cat_2012.png", stickers[1].image)

        // Overlays (270): the second category (Bokeh, id 2702) loads its own sub-list.
        collage.findViewById<View>(R.id.overlaybtn).performClick()
        val grid = collage.findViewById<GridView>(R.id.overlayGridViewCategory)
        assertTrue(TestHost.idleUntil { grid.childCount == 4 })
        grid.getChildAt(1).findViewById<View>(R.id.overlay_image).performClick()
        assertTrue(TestHost.idleUntil { collage.subbanneroverlayGridData?.size == 3 })
        val overlays = collage.subbanneroverlayGridData!!
        assertEquals(listOf("Bokeh 1", "Bokeh 2", "Bokeh 3"), overlays.map { it.name })
        assertEquals("overlay_2702_3", overlays[2].productId)
        assertEquals(base + "overlay_2702_3.png", overlays[2].image)
    }

    /** Non-transparent pixels of the text sticker (below the photos). */
    private fun text(collage: CollageActivity): Int {
        val b = shot(collage.mainstickerview)
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return px.drop(b.width * 420).count { Color.alpha(it) > 0 }
    }

    private fun count(b: Bitmap, color: Int) = IntArray(b.width * b.height)
        .also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.count { it == color }

    @Test
    fun textToolsMapTheirBarsOntoTheTextSticker() {
        val collage = openCollage()
        collage.findViewById<View>(R.id.textbtn).performClick()
        collage.findViewById<View>(R.id.addbutton).performClick()
        val add = ShadowDialog.getLatestDialog() as AlertDialog
        add.findViewById<EditText>(R.id.dialogEditText)!!.setText("Hello")
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val plain = shot(collage.mainstickerview)

        // Font: the list's second font redraws the text.
        collage.findViewById<View>(R.id.textfont).performClick()
        val fonts = ShadowDialog.getLatestDialog() as AlertDialog
        fonts.listView.performItemClick(null, 1, 1)
        idle()
        val font = shot(collage.mainstickerview)
        assertFalse(plain.sameAs(font))
        val inked = text(collage)
        // A name with no font file, the provider's own default among them, is the system typeface.
        FontProvider(collage.resources).run { assertEquals(Typeface.DEFAULT, getTypeface(defaultFontName)) }

        // Shadow: bar / 8 is the radius; 80 spreads a shadow, 7 maps to none.
        collage.findViewById<View>(R.id.textshadow).performClick()
        assertEquals(View.VISIBLE, collage.getShadowlayout().visibility)
        val shadowbar = collage.findViewById<SeekBar>(R.id.shadowbar)
        shadowbar.progress = 80
        assertTrue(text(collage) > inked + 500)
        shadowbar.progress = 7
        assertTrue(font.sameAs(shot(collage.mainstickerview)))

        // Opacity: bar / 1.2 is the alpha (120 -> 100).
        collage.findViewById<View>(R.id.textopacity).performClick()
        assertEquals(View.GONE, collage.getShadowlayout().visibility)
        collage.findViewById<SeekBar>(R.id.opacitybar).progress = 120
        val faded = shot(collage.mainstickerview)
        assertEquals(0, count(faded, Color.BLACK))
        assertTrue(count(faded, Color.argb(100, 0, 0, 0)) > 100)

        // Size: only 20 to 90 apply; 95 leaves the text as it is, 20 shrinks it.
        collage.findViewById<View>(R.id.textsize).performClick()
        val sizebar = collage.findViewById<SeekBar>(R.id.sizebar)
        sizebar.progress = 95
        assertTrue(faded.sameAs(shot(collage.mainstickerview)))
        sizebar.progress = 20
        assertTrue(text(collage) < inked * 2 / 3)
    }

    @Test
    fun buttonHighlightBackgroundChoiceAndReset() {
        val collage = openCollage()
        val lit = collage.resources.getColor(R.color.hightlight)
        val text = { id: Int -> collage.findViewById<TextView>(id).currentTextColor }
        val container = collage.findViewById<View>(R.id.container)
        val frame = shot(container).getPixel(650, 300)

        // Background (code 1): lit, every other button dimmed; its first item becomes the background.
        collage.findViewById<View>(R.id.overlaybtn).performClick()
        collage.findViewById<View>(R.id.overlaybtn).performClick()
        collage.findViewById<View>(R.id.backgroundsbtn).performClick()
        assertEquals(lit, text(R.id.backgroundtext))
        assertEquals(Color.WHITE, text(R.id.overlaytext))
        val list = collage.bgrecyclerview
        assertTrue(TestHost.idleUntil { list.childCount == 3 })
        list.getChildAt(0).findViewById<View>(R.id.bgitemimg).performClick()
        assertTrue(TestHost.idleUntil { collage.backgroundimage.drawable != null })
        assertNotEquals(frame, shot(container).getPixel(650, 300))

        // Reset (offered while a category loads): the image goes, gallery (code 2) lit, background dimmed.
        collage.findViewById<View>(R.id.bgbtnlove).performClick()
        assertEquals(View.VISIBLE, collage.deletebg.visibility)
        collage.deletebg.performClick()
        assertNull(CollageActivity.bgimage)
        assertEquals(lit, text(R.id.gallerytext))
        assertEquals(Color.WHITE, text(R.id.backgroundtext))
        assertEquals(Color.TRANSPARENT, shot(collage.backgroundimage).getPixel(650, 300))

        // Text (code 5): lit; background and save dimmed.
        collage.findViewById<View>(R.id.textbtn).performClick()
        assertEquals(lit, text(R.id.texttext))
        assertEquals(Color.WHITE, text(R.id.backgroundtext))
    }

    @Test
    fun tappingAPhotoMakesItTheOneInEdit() {
        val collage = openCollage()
        val stickers = collage.mainstickerview
        val container = collage.findViewById<View>(R.id.container)
        val mark = Color.rgb(0xD3, 0x2F, 0x2F) // the delete mark at the top left of the photo in edit
        assertEquals(mark, shot(container).getPixel(112, 102))
        assertEquals(Color.RED, shot(container).getPixel(12, 2))

        // A tap on the red photo (under the others) moves the edit frame to it.
        val t = SystemClock.uptimeMillis()
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 30f, 0))
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20f, 30f, 0))
        assertEquals(mark, shot(container).getPixel(12, 2))
        assertEquals(Color.BLUE, shot(container).getPixel(112, 102))
        // Lifting the finger shows the border colour strip; a swatch colours the red photo's border.
        val colors = collage.findViewById<View>(R.id.colorlayout)
        assertEquals(View.VISIBLE, colors.visibility)
        collage.findViewById<View>(R.id.colortwo).performClick()
        assertEquals(collage.resources.getColor(R.color.blue), shot(container).getPixel(20, 305))

        // A toolbar button hides the frame of the photo in edit.
        collage.findViewById<View>(R.id.stickerbtn).performClick()
        assertEquals(Color.RED, shot(container).getPixel(12, 2))
    }
}
