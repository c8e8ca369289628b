package com.telrania.photoPop.start

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.parse.ParseObject
import com.telrania.photoPop.LaunchApp
import com.telrania.photoPop.R
import com.telrania.photoPop.TestHost
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.start.views.CustomDialogAskAgainPremium
import com.telrania.photoPop.start.views.MainActivity
import com.telrania.photoPop.start.views.PremiumActivity
import com.telrania.photoPop.start.views.PurchaseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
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

    private val subscriptions = """{"subscriptions":[
        {"productId":"weekly","set_default":true,"name":"week","subs_text":"Then ${'$'}price per week","button_title":"Start"},
        {"productId":"yearly","set_default":false,"name":"year","trial_days":"0"},
        {"productId":"lifetime","name":"lifetime"}]}"""

    private fun appSettings(json: String) = ParseObject("AppSettings").apply { put("appSettings", JSONObject(json)) }

    @Test
    fun premiumEntryShowsTheStoresPricesAndGrantsNothing() {
        TestHost.installPlayStore()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_premium).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, next.component!!.className)

        // The server's subscriptions, each card with the store's price in its text.
        val premium = Robolectric.buildActivity(PremiumActivity::class.java, next).setup().get()
        val cards = premium.findViewById<RecyclerView>(R.id.rv_products)
        assertTrue(TestHost.idleUntil(20000) { cards.adapter?.itemCount == 3 })
        assertEquals(listOf("week", "month", "year"), premium.mAlProductPojo!!.map { it.name })
        LaunchApp.saveScreen(premium, "premium")
        assertEquals(listOf("Then \$1.99 per week", "Only \$4.99 per month", "Just \$19.99 per year"), TestHost.texts(cards, R.id.tv_one))

        // A tap starts the billing flow; the store refuses payment, so nothing is bought or acknowledged.
        cards.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.rl_subscribe).performClick()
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
        val premium = Robolectric.buildActivity(PremiumActivity::class.java).create().get()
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
        premium.onProductLoaded(appSettings("{}"))
        assertEquals("No File Avail", ShadowToast.getTextOfLatestToast())
        assertEquals(0, premium.mAlProductPojo!!.size)
    }
}
