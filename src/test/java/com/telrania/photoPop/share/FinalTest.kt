/*
 * Robolectric tests for FinalActivity's save-and-share screen. Each test puts a bitmap, or null,
 * into the static FinalActivity.sharebitmap through open, so it is in place when setup runs the
 * activity through its start. Saving goes to the MediaStore provider that host installs. The tests
 * wait on its rows with TestHost.idleUntil, then check the saved pixels, the share intents that
 * carry the saved Uri, the install checks for the named share apps, the more-apps list and the
 * back dialog. The last test counts timer threads across pause and resume.
 */
package com.telrania.photoPop.share

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.MediaStoreProvider
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.share.views.FinalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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

/** Save and share: FinalActivity with sharebitmap set, as each feature's save hands it over. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FinalTest {
    /**
     * Replaced in host before each test, so rows from one test never reach the next; rows is keyed
     * by the inserted id.
     */
    private lateinit var media: MediaStoreProvider
    /**
     * The Uri expected for the first inserted row, the same one the tests read as rows[1L].
     */
    private val savedUri = Uri.parse("content://media/external/images/media/1")

    @Before fun host() { TestHost.installProviders(); media = TestHost.installMediaProvider() }

    /** 400 x 500: the left half red, the right half blue. */
    private fun picture(): Bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).apply {
        // Blue fills the whole picture, then the clip limits the red fill to x 0..199. For
        // example, (50, 10) is red and (398, 498) is blue.
        Canvas(this).apply { drawColor(Color.BLUE); clipRect(0, 0, 200, 500); drawColor(Color.RED) }
    }

    /**
     * sharebitmap must be set before setup, because setup runs the activity's creation, where the
     * save begins. Passing null takes the path with nothing to save.
     */
    private fun open(bitmap: Bitmap?): FinalActivity {
        FinalActivity.sharebitmap = bitmap
        val start = Intent(RuntimeEnvironment.getApplication(), FinalActivity::class.java)
        return Robolectric.buildActivity(FinalActivity::class.java, start).setup().get()
    }

    /**
     * Several dialogs can be in the shown list at once (rating, progress, back), so this takes the
     * latest showing one that holds the view. If none does, last throws and the test fails.
     */
    private fun shown(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun savesWithWatermarkSharesRatesListsMoreAppsAndAsksBeforeLeaving() {
        val final = open(picture())

        // first visit: the rating dialog; rate opens the store page
        shown(R.id.btRating).findViewById<View>(R.id.btRating).performClick()
        // nextStartedActivity removes the intent from the queue, so each later read sees only
        // newer starts.
        val rate = shadowOf(final).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.telrania.photoPop", rate.dataString)

        // saved to the device's pictures: the picture, the watermark in its bottom-right corner (6% of its height)
        assertTrue(TestHost.idleUntil { media.rows.size == 1 })
        // The watermark covers 6% of 500 = 30 rows, so y 470..499.
        assertEquals("image/png", media.rows[1L]!!.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures/Photo Pop", media.rows[1L]!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val saved = BitmapFactory.decodeFile(media.file(savedUri).path)
        assertEquals(400, saved.width); assertEquals(500, saved.height)
        // Rows 0..469 are checked every 7 pixels and must match the source, so nothing but the
        // watermark changes the picture.
        for (y in 0 until 470 step 7) for (x in 0 until 400 step 7) assertEquals(picture().getPixel(x, y), saved.getPixel(x, y))
        // Inside the watermark corner the pixel is no longer the source blue. Just above it, at y
        // 468, it still is.
        assertNotEquals(Color.BLUE, saved.getPixel(398, 498))
        assertEquals(Color.BLUE, saved.getPixel(398, 468))
        LaunchApp.saveScreen(final, "final")

        // share: the chooser around ACTION_SEND with the saved image's content Uri
        final.findViewById<View>(R.id.llShare).performClick()
        // The chooser holds the real send intent in EXTRA_INTENT.
        val chooser = shadowOf(final).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(savedUri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // more apps from the content server (AppXML 1854), this app left out; a tap opens its store page
        val list = final.findViewById<RecyclerView>(R.id.rv_banner)
        // Both counts are awaited: the adapter may hold 3 items before the RecyclerView has laid
        // out the children read below.
        assertTrue(TestHost.idleUntil { (list.adapter?.itemCount ?: 0) == 3 && list.childCount == 3 })
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.appname_textView).text.toString() }
        assertEquals(listOf("Selfie Camera", "Collage Maker", "Neon Sketch"), names)
        LaunchApp.saveScreen(final, "final_more_apps")
        // Child 1 is the second name, "Collage Maker", so its store page is expected.
        list.getChildAt(1).findViewById<View>(R.id.ll_exit).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.collagemaker", shadowOf(final).nextStartedActivity.dataString)

        // back asks first: no stays, yes leaves
        final.onBackPressed()
        shown(R.id.cv_no).findViewById<View>(R.id.cv_no).performClick()
        assertFalse(final.isFinishing)
        final.onBackPressed()
        shown(R.id.cv_yes).findViewById<View>(R.id.cv_yes).performClick()
        assertTrue(final.isFinishing)
    }

    @Test
    fun instagramAndFacebookShareOnlyWhenInstalled() {
        val final = open(picture())
        // The save must finish first so that a share has a Uri to send.
        assertTrue(TestHost.idleUntil { media.rows.size == 1 })
        final.findViewById<View>(R.id.llInstagram).performClick()
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast())
        final.findViewById<View>(R.id.llFacebook).performClick()
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast())
        // Neither button started anything while its package was missing.
        assertNull(shadowOf(final).nextStartedActivity)

        // The shadow package manager lets the test add packages and activities as it goes.
        val packages = shadowOf(final.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = "com.instagram.android" })
        final.findViewById<View>(R.id.llInstagram).performClick()
        val instagram = shadowOf(final).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, instagram.action)
        assertEquals("com.instagram.android", instagram.`package`)
        assertEquals(savedUri, instagram.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        val facebook = ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity")
        packages.installPackage(PackageInfo().apply { packageName = facebook.packageName })
        final.findViewById<View>(R.id.llFacebook).performClick()
        // With only the package installed and no activity matching the send, a different toast
        // appears.
        assertEquals("Facebook app not available", ShadowToast.getTextOfLatestToast())
        packages.addActivityIfNotPresent(facebook)
        // This filter lets the added activity match an ACTION_SEND of an image/png, so the second
        // tap starts the share.
        packages.addIntentFilterForActivity(facebook, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/png") })
        final.findViewById<View>(R.id.llFacebook).performClick()
        val fb = shadowOf(final).nextStartedActivity
        assertEquals("com.facebook.katana", fb.`package`)
        assertEquals(savedUri, fb.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun nothingSavedWithoutAPictureOrWhenTheStoreRefuses() {
        // With no bitmap the failure toast appears at once.
        open(null)
        assertEquals("Unable to save image!", ShadowToast.getTextOfLatestToast())

        // Makes the provider refuse the insert, so the save fails.
        media.failInsert = true
        val final = open(picture())
        // The predicate is never true, so this idles for the full 3000 ms to give the failed save
        // time to end.
        TestHost.idleUntil(3000) { false }
        assertTrue(media.rows.isEmpty())
        // the failed save takes its progress dialog down; share has nothing to send
        assertFalse(ShadowDialog.getShownDialogs().any { it is android.app.ProgressDialog && it.isShowing })
        final.findViewById<View>(R.id.llShare).performClick()
        // No Uri was saved, so share shows a toast and starts nothing.
        assertEquals("Unable to Share!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(final).nextStartedActivity)
    }

    @Test
    fun eachVisitsTimerEndsWhenTheScreenPauses() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts live timers.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") } }
        val before = timers()
        FinalActivity.sharebitmap = picture()
        val screen = Robolectric.buildActivity(FinalActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FinalActivity::class.java)).setup()
        // One screen visit starts exactly one timer.
        assertEquals(before + 1, timers())
        screen.pause().resume().pause()
        // Resuming may start another timer; after the final pause every timer must end. Threads
        // stop on their own schedule, so the check waits up to 5000 ms.
        assertTrue(TestHost.idleUntil(5000) { timers() == before })
    }
}
