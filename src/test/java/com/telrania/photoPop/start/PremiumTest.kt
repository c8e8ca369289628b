/*
 * Covers the premium and purchase screens and the ask-again dialog. One test walks from home to
 * PremiumActivity, waits for the product cards, taps one and checks that a refused billing flow
 * grants nothing. Others feed a hand-built AppSettings ParseObject straight into onProductLoaded
 * and onBillingSetupFinished to check which subscriptions each screen and the dialog keep. The
 * rest drive the activity lifecycle or the main looper's clock to check that videos, page turns
 * and the dialog's scrolling strip stop and restart with the screen. The last checks that
 * AppGridViewAdapter shows the list it was last given.
 */
package com.telrania.photoPop.start

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.parse.ParseObject
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.start.adapters.AppGridViewAdapter
import com.telrania.photoPop.start.models.AppSettings
import com.telrania.photoPop.start.views.CustomDialogAskAgainPremium
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PremiumActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import org.json.JSONObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PremiumTest {

    /**
     * In the raw string, ${'$'} yields a literal $price placeholder. The entries differ in
     * set_default: true, false, and missing, which is what separates what each screen keeps below.
     */
    private val subscriptions = """{"subscriptions":[
        {"productId":"weekly","set_default":true,"name":"week","subs_text":"Then ${'$'}price per week","button_title":"Start"},
        {"productId":"yearly","set_default":false,"name":"year","trial_days":"0"},
        {"productId":"lifetime","name":"lifetime"}]}"""

    /**
     * Wraps the JSON under the appSettings key, in the form onProductLoaded receives.
     */
    private fun appSettings(json: String) = ParseObject("AppSettings").apply { put("appSettings", JSONObject(json)) }

    @Test
    fun premiumEntryShowsTheStoresPricesAndGrantsNothing() {
        TestHost.installPlayStore()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_premium).performClick()
        // nextStartedActivity hands back the intent the click started, and the premium screen is
        // built from it.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, next.component!!.className)

        // The server's subscriptions, each card with the store's price in its text.
        val premium = Robolectric.buildActivity(PremiumActivity::class.java, next).setup().get()
        val cards = premium.findViewById<RecyclerView>(R.id.rv_products)
        // Waits until three cards are bound; their names differ from the local JSON above.
        assertTrue(TestHost.idleUntil(20000) { cards.adapter?.itemCount == 3 })
        assertEquals(listOf("week", "month", "year"), premium.mAlProductPojo!!.map { it.name })
        LaunchApp.saveScreen(premium, "premium")
        // Each card's $price placeholder is replaced with the store's price for that product.
        assertEquals(listOf("Then \$1.99 per week", "Only \$4.99 per month", "Just \$19.99 per year"), TestHost.texts(cards, R.id.tv_one))

        // A tap starts the billing flow; the store refuses payment, so nothing is bought or acknowledged.
        cards.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.rl_subscribe).performClick()
        // The condition is never true, so this only lets the full span of time pass for the
        // billing flow to fail.
        TestHost.idleUntil(1000) { false }
        assertTrue(ShadowLog.getLogsForTag("BillingClient").any { it.msg.startsWith("Failed to launch billing flow") })
        assertEquals(null, shadowOf(premium).nextStartedActivity)
        assertEquals(0, PhotoPopApplication.purchase)

        // The ask-again dialog offers the default subscriptions with their prices.
        val dialog = PremiumActivity::class.java.getDeclaredField("customDialog").apply { isAccessible = true }
            .get(premium) as CustomDialogAskAgainPremium
        dialog.show()
        val offered = dialog.findViewById<RecyclerView>(R.id.rv_products)
        assertEquals(listOf("Then \$1.99 per week", "Only \$4.99 per month"), TestHost.texts(offered, R.id.tv_one))
        dialog.dismiss()

        premium.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(premium).nextStartedActivity.component!!.className)
        assertEquals(true, premium.isFinishing)
    }

    @Test
    fun subscriptionJsonBecomesProducts() {
        // Only create() runs, so the screen is not started or resumed and no products load by
        // themselves.
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).create().get()
        // Starting from an empty list means the assertions see only this call's products.
        premium.mAlProductPojo = ArrayList()
        premium.onProductLoaded(appSettings(subscriptions))
        // The premium screen keeps only the subscriptions that say whether they are the default.
        assertEquals(listOf("weekly", "yearly"), premium.mAlProductPojo!!.map { it.productId })
        assertEquals("Then \$price per week", premium.mAlProductPojo!![0].subText)
        assertEquals("Start", premium.mAlProductPojo!![0].button_title)

        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java).create().get()
        purchase.mAlProductPojo = ArrayList()
        purchase.onProductLoaded(appSettings(subscriptions))
        assertEquals(listOf("weekly", "yearly", "lifetime"), purchase.mAlProductPojo!!.map { it.productId })
    }

    @Test
    fun askAgainDialogOffersTheDefaultProductsOnceBillingIsReady() {
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).create().get()
        premium.mAlProductPojo = ArrayList()
        premium.onProductLoaded(appSettings(subscriptions))
        // An OK setup result fills the dialog, which takes only the entry whose set_default is
        // true.
        premium.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
        val dialog = PremiumActivity::class.java.getDeclaredField("customDialog").apply { isAccessible = true }
            .get(premium) as CustomDialogAskAgainPremium
        assertEquals(listOf("weekly"), dialog.mAlProductPojo.map { it.productId })
        assertEquals(0, PhotoPopApplication.purchase)
    }

    @Test
    fun missingSubscriptionsKeySaysNoFile() {
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).create().get()
        premium.mAlProductPojo = ArrayList()
        // Without a subscriptions key, the screen shows a toast and adds no products.
        premium.onProductLoaded(appSettings("{}"))
        assertEquals("No File Avail", ShadowToast.getTextOfLatestToast())
        assertEquals(0, premium.mAlProductPojo!!.size)
    }

    @Test
    fun pausingPremiumPausesEachVideoAndResumeGoesOnWhereEachStopped() {
        val screen = Robolectric.buildActivity(PremiumActivity::class.java).setup()
        val pager = screen.get().findViewById<ViewPager>(R.id.viewPager)
        // Maps each built page's title to its VideoView, so the videos can be looked up by page.
        val videos = (0 until pager.childCount).map { pager.getChildAt(it) }
            .associate { it.findViewById<TextView>(R.id.tv_title).text.toString() to it.findViewById<VideoView>(R.id.vv) }
        // The page on screen and the one built beside it play on.
        videos.getValue("Collage").seekTo(3000)
        videos.getValue("Templates").seekTo(1000)
        screen.pause()
        assertEquals(listOf(false, false), listOf("Collage", "Templates").map { videos.getValue(it).isPlaying })
        screen.resume()
        // Each video resumes at the position it was sought to and is playing again.
        assertEquals(listOf(3000 to true, 1000 to true), listOf("Collage", "Templates").map { videos.getValue(it).let { v -> v.currentPosition to v.isPlaying } })
    }

    @Test
    fun leftPremiumScreenTurnsItsPagesNoMore() {
        val screen = Robolectric.buildActivity(PremiumActivity::class.java).setup()
        val pager = screen.get().findViewById<ViewPager>(R.id.viewPager)
        // pause, stop and destroy run in lifecycle order.
        screen.pause().stop().destroy()
        val left = pager.currentItem
        // The pages turn every 5 s while the screen is up.
        assertFalse(TestHost.idleUntil(6000) { pager.currentItem != left })
    }

    @Test
    fun dismissedAskAgainDialogStopsScrollingItsStrip() {
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).create().get()
        val dialog = CustomDialogAskAgainPremium(premium, ArrayList(), emptyMap(), premium, premium)
        dialog.show()
        var scrolls = 0
        // The replacement layout manager counts smoothScrollToPosition calls instead of scrolling,
        // so the strip's timer can be observed.
        dialog.findViewById<RecyclerView>(R.id.rv_show_premium).layoutManager = object : LinearLayoutManager(premium, HORIZONTAL, false) {
            override fun smoothScrollToPosition(view: RecyclerView, state: RecyclerView.State, position: Int) { scrolls++ }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(scrolls > 0)
        dialog.dismiss()
        scrolls = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After dismiss, 5 s pass without a single scroll.
        assertEquals(0, scrolls)
        // Shown again, it scrolls again.
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(scrolls > 0)
    }

    @Test
    fun appGridShowsTheAppsItWasLastGiven() {
        TestHost.installProviders()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun apps(vararg names: String) = names.mapTo(ArrayList()) { AppSettings().apply { appName = it } }
        // The adapter starts with A and B; setGridData then replaces them with C, D and E.
        val grid = GridView(home).apply { numColumns = 1; adapter = AppGridViewAdapter(home, R.layout.app_row_layout, apps("A", "B")) }
        (grid.adapter as AppGridViewAdapter).setGridData(apps("C", "D", "E"))
        // The exact measure and layout make the grid create its child views, one per row since
        // numColumns is 1, so all three items fit in the 4000 px height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 4000)
        assertEquals(listOf("C", "D", "E"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<Button>(R.id.appname_textView).text.toString() })
    }
}
