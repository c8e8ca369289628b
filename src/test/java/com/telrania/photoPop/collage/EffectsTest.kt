/*
 * Drives the photo-effects screen from end to end inside Robolectric, with a two-colour test
 * picture so that saved pixels can be traced back to a half of it. Each test first sets the
 * activity's static effectsBitmap and isCollage and then builds the activity. It then clicks the
 * toolbar views by id and reads private fields by reflection: the tone-curve filter, the overlay
 * and sticker lists, the text paint and cond. Saving is checked on the bitmap that the activity
 * hands on through FinalActivity.sharebitmap, which includes its corners, its aspect ratio, the
 * watermark and the pixels under each sticker.
 */
package com.telrania.photoPop.collage

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.StickerView
import com.TextSticker.TextSticker
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.TestHost.shot
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.collage.models.GPUImageFilterTools
import com.telrania.photoPop.collage.models.GPUImageFilterTools.FilterType
import com.telrania.photoPop.collage.views.NewEffectsActivity
import com.telrania.photoPop.collage.views.StickerImageViewOne
import com.telrania.photoPop.share.views.FinalActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Effects: NewEffectsActivity with effectsBitmap set, started as Photo Pop's next and the collage's save start it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EffectsTest {
    /**
     * Runs before every test so that the host providers are in place before any activity is built.
     */
    @Before fun host() = TestHost.installProviders()

    /** 400 x 500 unless told: the left half red, the right half blue. */
    private fun picture(width: Int = 400, height: Int = 500): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        // Blue fills the whole bitmap first, and then the clip limits the red fill to x below
        // width / 2. At 400 wide, columns 0 to 199 are red and 200 to 399 are blue.
        Canvas(this).apply { drawColor(Color.BLUE); clipRect(0, 0, width / 2, height); drawColor(Color.RED) }
    }

    /**
     * The two statics are assigned before the activity is built, so its creation and setup see
     * this picture and mode. Because they are shared statics, whatever one test sets stays in
     * place until the next open call replaces it.
     */
    private fun open(collage: Boolean = false, picture: Bitmap = picture()): NewEffectsActivity {
        NewEffectsActivity.effectsBitmap = picture
        NewEffectsActivity.isCollage = collage
        val start = Intent(RuntimeEnvironment.getApplication(), NewEffectsActivity::class.java)
        return Robolectric.buildActivity(NewEffectsActivity::class.java, start).setup().get()
    }

    /**
     * The cast to T is unchecked, so a wrong type argument fails only where the caller uses the
     * value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T {
        var type: Class<*>? = owner.javaClass
        // Climbs the superclass chain until some class declares the name, which lets fields
        // inherited from a parent class be read. If no class in the chain has the field, type ends
        // up null and the !! throws.
        while (type!!.declaredFields.none { it.name == name }) type = type.superclass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
    }

    /**
     * Casts the filter to a tone-curve filter and copies curves 0 to 2 into lists, so assertEquals
     * compares their values. Any other filter type makes the cast throw.
     */
    private fun curves(filter: Any?) = (0..2).map { (filter as GPUImageToneCurveFilter).getToneCurve(it).toList() }
    /**
     * Builds reference curves by loading the curve file that the filter type names from the app's
     * assets into a new filter. The tests compare the activity's current filter against these.
     */
    private fun fileCurves(type: FilterType) = curves(GPUImageToneCurveFilter().apply {
        setFromCurveFileInputStream(RuntimeEnvironment.getApplication().assets.open(type.curveFile))
    })

    /**
     * Picks the most recently recorded dialog that is still showing and contains the id. If no
     * dialog matches, last throws.
     */
    private fun shown(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    /**
     * Runs every task queued on the main looper, so click handlers that post work have finished
     * before the next assertion.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** Waits for the picker dialog's grid to show [count] items, then taps the [at]th one's [id] (the first unless told): loaded afresh, the heap collected while it loads. */
    private fun pick(count: Int, id: Int, at: Int = 0) {
        // The child count must equal count exactly, so the tap in the next step only happens once
        // the grid has laid out all of its items.
        assertTrue(TestHost.idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && (it.findViewById<RecyclerView>(R.id.rv_overlays)?.childCount ?: 0) == count } })
        TestHost.tapLoadingAfresh(shown(R.id.rv_overlays).findViewById<RecyclerView>(R.id.rv_overlays).getChildAt(at).findViewById(id))
    }

    @Test
    fun effectTextOverlayAndStickerAreSavedToTheShareScreen() {
        // The picture is 640 x 480, so its aspect ratio differs from the default 400 x 500 and the
        // aspect check after saving means something.
        val landscape = picture(640, 480)
        val effects = open(picture = landscape)
        LaunchApp.saveScreen(effects, "effects")
        val shown = effects.findViewById<android.widget.ImageView>(R.id.ivEffectsBitmap)
        assertTrue((shown.drawable as android.graphics.drawable.BitmapDrawable).bitmap.sameAs(landscape))

        // Opening the effects panel and then tapping the second thumbnail must leave the second
        // filter type's curves on the filter.
        effects.findViewById<View>(R.id.ivEffects).performClick()
        effects.findViewById<View>(R.id.civ2).performClick()
        assertEquals(fileCurves(FilterType.ACV_DANHUANG), curves(field(effects, "gpuImageFilter")))
        // After Done the static bitmap must still have the picture's pixels, and the image view
        // must still be visible.
        effects.findViewById<View>(R.id.ivDone).performClick()
        assertTrue(NewEffectsActivity.effectsBitmap.sameAs(landscape))
        assertEquals(View.VISIBLE, shown.visibility)

        effects.findViewById<View>(R.id.ivText).performClick()
        effects.findViewById<View>(R.id.ivAddText).performClick()
        assertEquals("Hello, world!", (effects.findViewById<StickerView>(R.id.mainstickerview).currentSticker as TextSticker).text)

        // an overlay: the categories of AppXML 270, then the first category's overlays
        val stickers = effects.findViewById<FrameLayout>(R.id.flSticker)
        // Both category lists must hold four entries before the picker is opened, because the pick
        // below waits for a grid of exactly four.
        assertTrue(TestHost.idleUntil { field<List<*>>(effects, "alOverlays").size == 4 && field<List<*>>(effects, "alStickers").size == 4 })
        effects.findViewById<View>(R.id.ivOverlays).performClick()
        pick(4, R.id.ll_image_grid)
        pick(3, R.id.iv_image_grid)
        assertTrue(TestHost.idleUntil { stickers.childCount == 1 })
        // a second category (2702) lists only its own overlays
        effects.findViewById<View>(R.id.ivOverlays).performClick()
        pick(4, R.id.ll_image_grid, at = 1)
        // A lambda rather than a value, so every call reads the field again and sees the list
        // after the new category has loaded.
        val overlays = { field<List<SubBannerOverlaypojo>>(effects, "alSubOverlays").map { it.name } }
        assertTrue(TestHost.idleUntil { "Bokeh 1" in overlays() })
        assertEquals(listOf("Bokeh 1", "Bokeh 2", "Bokeh 3"), overlays())
        pick(3, R.id.iv_image_grid)
        // Each overlay or sticker that is placed adds one child to flSticker, so the count grows
        // by one per pick: 1, 2, then 3.
        assertTrue(TestHost.idleUntil { stickers.childCount == 2 })
        // a sticker: the categories of AppXML 201, then the first category's stickers
        effects.findViewById<View>(R.id.ivStickers).performClick()
        pick(4, R.id.ll_image_grid)
        pick(3, R.id.iv_image_grid)
        assertTrue(TestHost.idleUntil { stickers.childCount == 3 })
        LaunchApp.saveScreen(effects, "effects_decorated")

        effects.findViewById<View>(R.id.ivSave).performClick()
        // The result of the wait is not asserted. If no activity started, reading component from
        // share on the next line fails.
        TestHost.idleUntil { shadowOf(effects).peekNextStartedActivity() != null }
        val share = shadowOf(effects).nextStartedActivity
        assertEquals(FinalActivity::class.java.name, share.component!!.className)
        assertTrue(effects.isFinishing)
        val saved = FinalActivity.sharebitmap
        val frame = effects.findViewById<View>(R.id.flSave)
        // The saved bitmap has the frame's width in pixels, so the sticker views' coordinates
        // inside the frame can be used directly as pixel coordinates further down.
        assertEquals(frame.width, saved.width)
        // FileOutputStream does not create directories, so target/screens must already exist when
        // this line runs.
        java.io.FileOutputStream("target/screens/effects_saved.png").use { saved.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the picture's area at its aspect: photo to every corner, no transparent rows
        assertEquals(640f / 480, saved.width.toFloat() / saved.height, 0.01f)
        // The left corners must be red and the right corners blue, because the picture's left half
        // is red and its right half is blue.
        assertEquals(listOf(Color.RED, Color.BLUE, Color.RED, Color.BLUE),
            listOf(saved.getPixel(0, 0), saved.getPixel(saved.width - 1, 0), saved.getPixel(0, saved.height - 1), saved.getPixel(saved.width - 1, saved.height - 1)))
        // the share screen's watermark (bottom right, 6% of the height) lies on the photo
        TestHost.installMediaProvider()
        // Building FinalActivity from the captured intent replaces sharebitmap with the
        // watermarked bitmap.
        Robolectric.buildActivity(FinalActivity::class.java, share).setup()
        val marked = FinalActivity.sharebitmap
        // The pixel 2 in from the bottom-right corner must be opaque and no longer the picture's
        // blue, because the watermark covers it.
        val mark = marked.getPixel(marked.width - 2, marked.height - 2)
        assertTrue(mark != Color.BLUE && Color.alpha(mark) == 255)
        // A row at 92% of the height lies above the bottom 6% band, so at the same column it must
        // still be the photo's blue.
        assertEquals(Color.BLUE, marked.getPixel(marked.width - 2, marked.height * 92 / 100))
        // beside the stickers the picture as shown; under each sticker its own image, not the picture
        assertEquals(Color.RED, saved.getPixel(5, 100))
        assertEquals(Color.BLUE, saved.getPixel(saved.width - 5, 100))
        // Scans the middle half of the centre row for the first opaque pixel that is neither red
        // nor blue and has red and blue components below 40. That pixel must be exactly black. If
        // no pixel matches, first throws.
        assertEquals(Color.BLACK, (saved.width / 4 until saved.width * 3 / 4).map { saved.getPixel(it, saved.height / 2) }.first { it != Color.RED && it != Color.BLUE && Color.alpha(it) == 255 && Color.red(it) < 40 && Color.blue(it) < 40 })
        for (i in 0 until stickers.childCount) {
            val sticker = stickers.getChildAt(i) as StickerImageViewOne
            // Samples 4 pixels below the top edge of each sticker, at its horizontal centre, to
            // check that the sticker's own image covers the picture there.
            val x = sticker.left + sticker.width / 2; val y = sticker.top + 4
            assertTrue(saved.getPixel(x, y) != Color.RED && saved.getPixel(x, y) != Color.BLUE)
        }
    }

    @Test
    fun thumbnailsGiveTheirCurvesAndOnlyTheFirstThreeAreFree() {
        // Opening the effects panel applies the first filter type right away, before any thumbnail
        // is tapped.
        val effects = open()
        effects.findViewById<View>(R.id.ivEffects).performClick()
        assertEquals(fileCurves(FilterType.ACV_FUGU), curves(field(effects, "gpuImageFilter")))
        val free = listOf(R.id.civ1 to FilterType.ACV_FUGU, R.id.civ2 to FilterType.ACV_DANHUANG, R.id.civ3 to FilterType.ACV_DANLAN)
        free.forEach { (id, type) ->
            effects.findViewById<View>(id).performClick()
            assertEquals(fileCurves(type), curves(field(effects, "gpuImageFilter")))
            // Reading nextStartedActivity also removes it, so every free thumbnail is checked on
            // its own and none of them may start the purchase screen.
            assertNull(shadowOf(effects).nextStartedActivity)
        }
        // The three reference curve sets must all differ, otherwise the per-thumbnail assertions
        // above could pass with the wrong filter.
        assertEquals(3, free.map { fileCurves(it.second) }.distinct().size)
        val kept = field<Any>(effects, "gpuImageFilter")
        // Thumbnails civ4 to civ24 are looked up by their resource name. Each one must open the
        // purchase screen, leave the same filter object in place and set cond to 3.
        for (n in 4..24) {
            effects.findViewById<View>(effects.resources.getIdentifier("civ$n", "id", effects.packageName)).performClick()
            assertEquals("civ$n", PurchaseActivity::class.java.name, shadowOf(effects).nextStartedActivity.component!!.className)
            assertSame(kept, field(effects, "gpuImageFilter"))
            assertEquals(3, field<Int>(effects, "cond"))
        }
        // None of these taps may change the purchase state.
        assertEquals(0, PhotoPopApplication.purchase)
        effects.findViewById<View>(R.id.civNone).performClick()
        // After None the filter must no longer be a tone-curve filter.
        assertFalse(field<Any>(effects, "gpuImageFilter") is GPUImageToneCurveFilter)
    }

    @Test
    fun textToolsStyleTheSelectedTextAndDoubleTapEditsIt() {
        val effects = open()
        val board = effects.findViewById<StickerView>(R.id.mainstickerview)
        effects.findViewById<View>(R.id.ivText).performClick()
        for (tool in listOf(R.id.ivTextColor, R.id.ivFont, R.id.ivBold, R.id.ivItalic, R.id.ivUnderline, R.id.ivOpacity, R.id.ivTextShadow, R.id.ivTextSize)) {
            // Clears the recorded toasts, so each tool's assertion reads the toast that this tool
            // raised and not one left over from an earlier tool.
            ShadowToast.reset()
            effects.findViewById<View>(tool).performClick()
            assertEquals("please add text ", ShadowToast.getTextOfLatestToast())
        }
        effects.findViewById<View>(R.id.ivAddText).performClick()
        idle()
        val text = board.currentSticker as TextSticker
        // The sticker's own paint object is read, so every style change below can be checked on it
        // directly.
        val paint = field<TextPaint>(text, "paint")
        // A shot of the board before each change, so every tool can be shown to change the pixels
        // and not only a field.
        var before = shot(board)

        // colour: the dialog's OK gives its colour (white to start) to the text
        effects.findViewById<View>(R.id.ivTextColor).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Color.WHITE, paint.color)
        // Compares the board with the previous shot and then takes a new one, so the next tool is
        // compared against this state.
        assertFalse(shot(board).sameAs(before)); before = shot(board)
        // font: the list names the fonts; the one picked is loaded from assets
        effects.findViewById<View>(R.id.ivFont).performClick()
        val fonts = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The font list must have more than 10 entries, and item 1 must give the paint a different
        // typeface.
        assertTrue(fonts.adapter.count > 10)
        val typeface = paint.typeface
        shadowOf(fonts).performItemClick(1)
        idle()
        assertNotEquals(typeface, paint.typeface)
        assertFalse(shot(board).sameAs(before)); before = shot(board)
        effects.findViewById<View>(R.id.ivBold).performClick()
        assertTrue(paint.isFakeBoldText)
        effects.findViewById<View>(R.id.ivItalic).performClick()
        // Italic is a skew of -0.25 on the text, not a different typeface.
        assertEquals(-0.25f, paint.textSkewX)
        effects.findViewById<View>(R.id.ivUnderline).performClick()
        assertTrue(paint.isUnderlineText)
        assertFalse(shot(board).sameAs(before))

        // the bars: size is progress + 100 px, shadow radius progress / 8, opacity progress / 1.2
        effects.findViewById<View>(R.id.ivTextSize).performClick()
        assertEquals(View.VISIBLE, effects.findViewById<View>(R.id.sizelayout).visibility)
        effects.findViewById<SeekBar>(R.id.sizebar).progress = 50
        // Progress 50 plus 100 gives 150.
        assertEquals(150f, paint.textSize)
        effects.findViewById<View>(R.id.ivTextShadow).performClick()
        effects.findViewById<SeekBar>(R.id.shadowbar).progress = 20
        // 20 / 8 is 2.5, and the stored radius is 2.
        assertEquals(2, field<Int>(text, "shadowRadius"))
        effects.findViewById<View>(R.id.ivOpacity).performClick()
        effects.findViewById<SeekBar>(R.id.opacitybar).progress = 120
        // 120 / 1.2 gives 100.
        assertEquals(100, field<Int>(text, "alpha"))

        // double tap on the text opens its editor; Update Text puts the new text
        val x = board.width / 2f; val y = board.height / 2f
        // Two down-up pairs at the board's centre, each pair 10 ms long and sent one after the
        // other, make a double tap on the text sticker there.
        repeat(2) {
            val now = SystemClock.uptimeMillis()
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
            board.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0))
        }
        // The text editor is the latest dialog. Its positive button puts the EditText's content
        // into the sticker.
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.findViewById<EditText>(R.id.dialogEditText)!!.setText("Pop!")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Pop!", text.text)
    }

    @Test
    fun collageOpensInEffectsSavesWithoutDoneAndBackAsksFirst() {
        val effects = open(collage = true)
        // In collage mode llMain and Done are hidden and the effects strip is shown, with the
        // first filter already applied.
        assertEquals(View.GONE, effects.findViewById<View>(R.id.llMain).visibility)
        assertEquals(View.GONE, effects.findViewById<View>(R.id.ivDone).visibility)
        assertEquals(View.VISIBLE, effects.findViewById<View>(R.id.hsvEffects).visibility)
        assertEquals(fileCurves(FilterType.ACV_FUGU), curves(field(effects, "gpuImageFilter")))

        // Back opens a confirmation dialog. Tapping No must leave the activity running.
        effects.onBackPressed()
        shown(R.id.cv_no).findViewById<View>(R.id.cv_no).performClick()
        assertFalse(effects.isFinishing)
        // Saving works without tapping Done first and still leads to the share screen.
        effects.findViewById<View>(R.id.ivSave).performClick()
        TestHost.idleUntil { shadowOf(effects).peekNextStartedActivity() != null }
        assertEquals(FinalActivity::class.java.name, shadowOf(effects).nextStartedActivity.component!!.className)
        val saved = FinalActivity.sharebitmap
        // The top-left pixel must be red and the bottom-right pixel blue, and 400 / 500 gives the
        // expected ratio of 0.8.
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(saved.getPixel(0, 0), saved.getPixel(saved.width - 1, saved.height - 1)))
        assertEquals(400f / 500, saved.width.toFloat() / saved.height, 0.01f)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val effects = open()
        effects.onBackPressed()
        // Tapping Yes in the same confirmation dialog must finish the activity.
        shown(R.id.cv_yes).findViewById<View>(R.id.cv_yes).performClick()
        assertTrue(effects.isFinishing)
    }
}
