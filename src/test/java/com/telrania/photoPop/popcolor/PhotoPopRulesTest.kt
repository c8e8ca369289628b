/*
 * Checks the pixel rules that the photo-pop flow depends on, using one-row bitmaps whose exact
 * pixel values can be compared as lists. These are greyscale and recolour from ImageUtils,
 * ResizeImage's sample size, and the segmentation task's sample size, mask crop and overlay. The
 * task's methods are private, so one instance is created by reflection and call invokes its
 * methods by name.
 */
package com.telrania.photoPop.popcolor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.telrania.photoPop.start.views.SelectImageActivity
import com.telrania.photoPop.utils.ImageUtils
import com.telrania.photoPop.utils.ResizeImage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules Photo Pop rests on: greyscale, recolour, sample size, crop with mask. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhotoPopRulesTest {

    /**
     * One row of the given pixels, in order, so row() can read them back as a list for comparison.
     */
    private fun bitmap(vararg pixels: Int) =
        Bitmap.createBitmap(pixels.size, 1, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, pixels.size, 0, 0, pixels.size, 1) }

    private fun Bitmap.row() = IntArray(width).also { getPixels(it, 0, width, 0, 0, width, 1) }.toList()

    /** SelectImageActivity's segmentation task, whose decode and crop the picked photo goes through. */
    private val segments = Class.forName(SelectImageActivity::class.java.name + "\$LoadSegmentsAsyncTask")
        .getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    /**
     * Takes the first declared method with that name, without regard to its parameters, so
     * overloaded names would pick whichever is listed first.
     */
    private fun call(name: String, vararg args: Any?) =
        segments.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(segments, *args)

    @Test
    fun greyscaleWeighsRedGreenBlueByLumaAndKeepsAlpha() {
        val grey = ImageUtils.doGreyscale(bitmap(Color.RED, Color.GREEN, Color.BLUE, Color.argb(128, 200, 100, 50)))!!
        // By luma with truncation: red 0.299 × 255 ≈ 76.2 → 76, green 149.7 → 149, blue 29.07 →
        // 29, and (200, 100, 50) gives 124.2 → 124, keeping alpha 128.
        assertEquals(listOf(Color.rgb(76, 76, 76), Color.rgb(149, 149, 149), Color.rgb(29, 29, 29), Color.argb(128, 124, 124, 124)), grey.row())
    }

    @Test
    fun recolourScalesThePickedColourByEachPixelsBrightness() {
        val tinted = ImageUtils.applyColor(bitmap(Color.WHITE, Color.RED, Color.BLACK, Color.argb(100, 255, 255, 255)), Color.rgb(0, 128, 255))!!
        // Red's brightness of 76 scales (0, 128, 255) to (0, 38, 76). White gives the full colour,
        // black stays black, and alpha 100 is kept.
        assertEquals(listOf(Color.rgb(0, 128, 255), Color.rgb(0, 38, 76), Color.BLACK, Color.argb(100, 0, 128, 255)), tinted.row())
    }

    @Test
    fun sampleSizeIsTheLargestPowerOfTwoThatKeepsTheRequestedSize() {
        val resize = ResizeImage::class.java.getDeclaredMethod("sampleSize", Int::class.java, Int::class.java).apply { isAccessible = true }
        // 1440 / 2 = 720 still meets 720, and 3000 / 4 = 750 also does, while 3000 / 8 = 375 does
        // not.
        assertEquals(listOf(1, 1, 2, 4), listOf(720 to 720, 1439 to 720, 1440 to 720, 3000 to 720).map { (w, req) -> resize.invoke(null, w, req) })

        fun segmentSample(w: Int, h: Int, reqW: Int, reqH: Int) =
            call("calculateInSampleSize", BitmapFactory.Options().apply { outWidth = w; outHeight = h }, reqW, reqH)
        // 4000 x 3000 halved twice is 1000 x 750, which still meets the request, so the result is
        // 4.
        assertEquals(4, segmentSample(4000, 3000, 1000, 750))
        // Both halved sides must stay at the request: the height stops it here.
        assertEquals(2, segmentSample(4000, 3000, 1000, 751))
        // A photo smaller than the request is not sampled down, so the result is 1.
        assertEquals(1, segmentSample(800, 600, 1000, 750))
    }

    @Test
    fun cropWithMaskKeepsThePhotoWhereTheMaskIsAndOverlaysItOnTheGrey() {
        val photo = bitmap(Color.RED, Color.BLUE, Color.GREEN)
        val mask = bitmap(Color.WHITE, Color.TRANSPARENT, Color.argb(255, 0, 0, 0))
        val cut = call("cropBitmapWithMask", photo, mask) as Bitmap
        // White and opaque black both keep the photo pixel, and the transparent mask pixel gives
        // transparent, so only the mask's alpha decides.
        assertEquals(listOf(Color.RED, Color.TRANSPARENT, Color.GREEN), cut.row())

        val shown = call("overlay", ImageUtils.doGreyscale(photo), cut) as Bitmap
        // Where the cut is transparent the grey photo shows through: blue gives grey 29.
        assertEquals(listOf(Color.RED, Color.rgb(29, 29, 29), Color.GREEN), shown.row())
    }
}
