/*
 * Shows a full-screen subscription offer, with a feature grid, a video strip and a list of
 * subscription products, and runs the Google Play Billing purchase and acknowledgement flow for
 * those products. onCreate builds the views and, when a network is up, passes itself to
 * LoadMoreProduct as the OnProductLoaded listener. onProductLoaded, and loadMoreProduct, which
 * parses the same way, turn the settings' subscriptions array into ProductPojo entries and product
 * ids, then connect the BillingClient. After setup succeeds, subscription details are queried into
 * skusWithSkuDetails, which feeds the product list, and owned purchases are checked. A product
 * click launches the billing flow, whose result returns through onPurchasesUpdated to
 * processPurchases and acknowledge, which stores a purchased flag and closes the activity.
 */
package com.telrania.photoPop.start.views

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.LoadMoreProduct
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.application.presenter.OnProductLoaded
import com.telrania.photoPop.start.adapters.DsvMiddlePurchaseAdapter
import com.telrania.photoPop.start.adapters.ProductAdapter
import com.telrania.photoPop.start.adapters.VideoViewAdapter
import com.telrania.photoPop.start.models.OnProductPurchaseClicked
import com.telrania.photoPop.start.models.ProductPojo
import com.parse.GetCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import java.sql.DriverManager
import java.util.Arrays
import java.util.HashSet

class PurchaseActivity : Activity(), OnProductPurchaseClicked, PurchasesUpdatedListener
    , BillingClientStateListener, CustomDialogAskAgainPremium.OnAskAgainPremiumClick ,
    OnProductLoaded{
    // Receives the result of every billing flow started by purchase. OK with a null list does
    // nothing. ITEM_ALREADY_OWNED re-reads owned purchases so they can still be acknowledged. A
    // dropped service reconnects. Any other code, such as a user cancel, is only logged.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                if (purchases != null) processPurchases(purchases.toSet())
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                queryPurchases()
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                connectToBillingService()
            else ->
                Log.e("BillingClient", "Failed to onPurchasesUpdated")
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    // Runs once the connection from connectToBillingService is up, and only acts on OK. The
    // product ids collected from the settings are queried as subscriptions, and existing purchases
    // are checked. mAlProductPojo must already be filled, because its set_default entries become
    // the premium list given to the dialog.
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            SKUS?.let { querySkuDetailsAsync(BillingClient.SkuType.SUBS, it) }
            queryPurchases()
            mAlProductPojoPremium = mAlProductPojo!!.filter {
                it.set_default
            } as ArrayList<ProductPojo>
            customDialog = CustomDialogAskAgainPremium(this@PurchaseActivity, mAlProductPojoPremium, skusWithSkuDetails, this, this)
            // A transparent window background lets the dialog's own layout define its visible
            // shape.
            customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            customDialog.setCancelable(false) // disable back button event and click outside to close dialog

        }
    }

    // Called by CustomDialogAskAgainPremium, and closes the whole purchase screen rather than only
    // the dialog.
    override fun onCancel() {
        finish()
    }

    // Maps a product id to its SkuDetails. querySkuDetailsAsync fills it. onProductPurchaseClicked
    // and acknowledgePurchase read it, so a product whose details have not arrived can be neither
    // bought nor acknowledged here.
    private val skusWithSkuDetails: MutableMap<String, SkuDetails> = mutableMapOf()
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, so this call must stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        try {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContentView(R.layout.dialog_purchase)
        val context: Context = this
        // c is set before setTypefaceforText runs, because that method dereferences c with !!.
        c = context

        mWormsDotIndicator = findViewById(R.id.dots_indicator)
        // The product list is created here, before any load starts, because onProductLoaded adds
        // to it through !!.
        mAlProductPojo = ArrayList()
        sharedPreferences = getPreferences(Context.MODE_PRIVATE)
        setTypefaceforText()
        mRvVideoView = findViewById(R.id.rv_vv)
        mRvProducts = findViewById(R.id.rv_products)
        mDvMiddle = findViewById(R.id.dsv_middle)
        mTvSkip = findViewById(R.id.tv_skip)
        mTvpremium = findViewById(R.id.tv_premium)
        mTvPolicy = findViewById(R.id.tv_policy)
        mTvBottom = findViewById(R.id.tv_bottom)
        // The light, regular and standard typefaces all come from the application singleton,
        // resolved against this context.
        mTvBottom.typeface = PhotoPopApplication.getInstance().getLightAppTypeFace(context)
        mTvPolicy.typeface = PhotoPopApplication.getInstance().getRegularAppTypeFace(context)
        mTvpremium.typeface = PhotoPopApplication.getInstance().getAppTypeFace(context)
        mTvSkip.typeface = PhotoPopApplication.getInstance().getAppTypeFace(context)
        mALVideos.add("android.resource://$packageName/2131755031")
        mRvVideoView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mRvVideoView.adapter = VideoViewAdapter(mALVideos)
        // mImages and mTexts are filled in the same order, with six entries each, and both go to
        // DsvMiddlePurchaseAdapter together.
        mImages.add(R.drawable.ic_splash_purchase)
        mImages.add(R.drawable.ic_recolor_purchase)
        mImages.add(R.drawable.ic_collage_purchase)
        mImages.add(R.drawable.ic_filter_purchase)
        mImages.add(R.drawable.ic_themes_purchase)
        mImages.add(R.drawable.ic_no_ads_purchase)
        mTexts.add("Splash")
        mTexts.add("Recolor")
        mTexts.add("Collage")
        mTexts.add("Filters")
        mTexts.add("Themes")
        mTexts.add("No Ads")
        dsvMiddlePurchaseAdapter = DsvMiddlePurchaseAdapter(mTexts, mImages, context)
        mDvMiddle.adapter = dsvMiddlePurchaseAdapter
        val layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
                val smoothScroller = object : LinearSmoothScroller(this@PurchaseActivity) {
                    val SPEED = 25f
                    // The scroller returns milliseconds per pixel. At 480 dpi this gives 25 / 480
                    // ≈ 0.052 ms, so denser screens get the same physical speed.
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        return SPEED / displayMetrics.densityDpi
                    }
                }
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }
        }
        // Three columns lay the six feature entries out as two rows of three.
        mDvMiddle.layoutManager = GridLayoutManager(context, 3)

        mTvSkip.setOnClickListener {
            finish()

        }
        // SKUS lives in the companion object and is shared across instances, so it is reset to an
        // empty list here before the product ids are loaded again.
        SKUS = ArrayList()
        if(isNetworkAvailable(context)) {
            LoadMoreProduct().loadMoreProduct(context, this)
        }else {
            Toast.makeText(context, "Plz enable internet!", Toast.LENGTH_SHORT).show()
        }
    }

    // activeNetworkInfo is null when there is no default network, so this returns true only for a
    // network that reports itself connected.
    private fun isNetworkAvailable(context : Context) : Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    // The runnable reposts itself every 15 ms on the Handler, and count returns to zero each time
    // it reaches the adapter's itemCount.
    fun autoScroll() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            var count = 0

            override fun run() {
                if (count == dsvMiddlePurchaseAdapter.itemCount) {
                    count = 0
                }
                if (count < dsvMiddlePurchaseAdapter.itemCount) {
                    mDvMiddle.smoothScrollToPosition(++count)
                    handler.postDelayed(this, 15)
                }
            }
        }, 15)
    }

    override fun onBackPressed() {
        mAlProductPojoPremium = mAlProductPojo!!.filter {
            it.set_default
        } as ArrayList<ProductPojo>
        mTvSkip.visibility = View.GONE
        finish()
    }

    private fun setTypefaceforText() {
        // The typeface is read from the OpenSans asset through c, so onCreate must set c before
        // this runs.
        Typeface.createFromAsset(c!!.assets, "OpenSans-Regular_0.ttf")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Fetches the first AppSettings row whose appId matches, with only the appId and appSettings
    // keys. The callback parses it exactly as onProductLoaded does.
    fun loadMoreProduct() {
        try {
            val appSettings = ParseQuery.getQuery<ParseObject>("AppSettings")
            appSettings.selectKeys(Arrays.asList("appId", "appSettings"))
            appSettings.whereEqualTo("appId", "com.telrania.photoPop")
            // The callback runs only after the background query finishes. A non-null e skips
            // parsing, so no products are added and billing is not started.
            appSettings.getFirstInBackground(GetCallback { parseObject, e ->
                if (e == null)
                    try {
                        DriverManager.println("MEMEME" + parseObject)
                        val jsonObject = parseObject.getJSONObject("appSettings")
                        val jsonArray = jsonObject.getJSONArray("subscriptions")
                        DriverManager.println("MEMEME$jsonObject")
                        for (i in 0 until jsonArray.length()) {
                            val productPojo = ProductPojo()
                            val jsonObject1 = jsonArray.getJSONObject(i)
                            // An entry without productId still becomes a ProductPojo but adds no
                            // id to SKUS. For example, two entries where only one has productId
                            // give two list items and one id to query.
                            if (jsonObject1.has("productId")) {
                                productPojo.productId = jsonObject1.getString("productId")
                                SKUS!!.add(jsonObject1.getString("productId"))
                            }
                            if (jsonObject1.has("set_default")) productPojo.set_default =
                                jsonObject1.getBoolean("set_default")
                            if (jsonObject1.has("trial_text")) productPojo.trial_text =
                                jsonObject1.getString("trial_text")
                            if (jsonObject1.has("trial_days")) productPojo.trial_days =
                                jsonObject1.getString("trial_days")
                            if (jsonObject1.has("name")) productPojo.name =
                                jsonObject1.getString("name")
                            if (jsonObject1.has("discount_text")) productPojo.discount_text =
                                jsonObject1.getString("discount_text")
                            if (jsonObject1.has("subs_text")) productPojo.subText =
                                jsonObject1.getString("subs_text")
                            if (jsonObject1.has("button_title")) productPojo.button_title =
                                jsonObject1.getString("button_title")
                            mAlProductPojo!!.add(productPojo)
                        }
                        // Billing starts only after the whole array has parsed. Any exception
                        // earlier, such as a missing appSettings or subscriptions, goes to the
                        // catch and leaves billing unconnected.
                        startBillingServiceConnection()
                    } catch (e1: Exception) {
                        Toast.makeText(this@PurchaseActivity, "No File Avail", Toast.LENGTH_SHORT)
                            .show()
                    }
            })
        } catch (e: Exception) {
            // This outer catch only covers exceptions thrown while building or sending the query.
            // Failures inside the callback are handled by the inner catch.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    // Builds the client with this activity as the purchase listener and with pending purchases
    // enabled, then connects. billingClient is lateinit, so every billing method below depends on
    // this having run first.
    private fun startBillingServiceConnection() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToBillingService()
    }

    private fun connectToBillingService() {
        // A client that is already ready is left alone, so repeated calls from a
        // SERVICE_DISCONNECTED result do not start a second connection.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    // Requests details for the given product ids and type. The results fill skusWithSkuDetails and
    // rebuild the product list.
    private fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>,
    ) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType)
            .build()
        // The billing library answers on its own thread; the cards are views, so they are set on the UI thread.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList -> runOnUiThread {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // The adapter is recreated after each stored entry, so after the last pass it
                    // holds every returned detail. Result codes other than OK change nothing.
                    skuDetailsList?.forEach { skuDetails ->
                        skuDetails.sku.let { sku ->
                            skusWithSkuDetails[sku] = skuDetails
                            mRvProducts.layoutManager = LinearLayoutManager(this@PurchaseActivity, LinearLayoutManager.VERTICAL, false)
                            // Clearing the adapter first makes the RecyclerView drop its current
                            // views before the new ProductAdapter is attached.
                            mRvProducts.adapter = null
                            mRvProducts.adapter = ProductAdapter(this@PurchaseActivity, mAlProductPojo, skusWithSkuDetails, this)
                        }
                    }
                }
            }
        } }
    }

    // Collects owned in-app and subscription purchases into one HashSet, so a purchase reported
    // twice is handled once, and then hands the set to processPurchases.
    private fun queryPurchases() {
        val purchasesResult = HashSet<Purchase>()
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
            purchasesResult.addAll(list)
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->
            purchasesResult.addAll(list)
        }

        processPurchases(purchasesResult)
    }

    // skuDetails must be present. A product id with no entry in skusWithSkuDetails makes the !!
    // throw. The outcome of the flow arrives later in onPurchasesUpdated.
    private fun purchase(skuDetails: SkuDetails?) {
        val flowParams =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        val responseCode = billingClient.launchBillingFlow(this@PurchaseActivity, flowParams)
        if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingClient", "Failed to launch billing flow $responseCode")
        }
    }

    // Only PURCHASED entries go on. A PENDING purchase is skipped here and is handled when a later
    // update reports it purchased.
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                acknowledgePurchase(purchase)
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // Only the purchase's first product id is looked up. Details are needed to learn its type.
        val skuDetails = skusWithSkuDetails[purchase.products[0]]
        if (skuDetails == null) {
            Log.e("BillingClient", "Could not find SkuDetails to acknowledge purchase")
            return
        }
        // Only subscriptions that are not yet acknowledged are sent for acknowledgement. In-app
        // products and already acknowledged subscriptions are left as they are.
        if (skuDetails.type == BillingClient.SkuType.SUBS && !purchase.isAcknowledged) {
            acknowledge(purchase.purchaseToken)
        }
    }

    private fun acknowledge(purchaseToken: String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder().setPurchaseToken(purchaseToken).build()
        // On OK, the activity-private preferences receive purchased = 1, a toast confirms, and the
        // activity closes. Any other result is only logged, and the flag stays unwritten.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    editor = sharedPreferences.edit()
                    editor.putInt("purchased", 1)
                    editor.apply()
                    Toast.makeText(this@PurchaseActivity, "Success", Toast.LENGTH_LONG).show()
                    finish()
                }
                else ->
                    Log.e("BillingClient", "Failed to acknowledge purchase $billingResult")
            }
        }
    }

    // mPos is not used. The purchase is looked up by product id alone.
    override fun onProductPurchaseClicked(mPos: Int, productId: String) {
        purchase(skusWithSkuDetails[productId])
    }

    // Parses the settings object delivered by LoadMoreProduct: each element of
    // appSettings.subscriptions becomes a ProductPojo, and only the keys it actually contains are
    // copied, so absent keys keep the ProductPojo's own values.
    override fun onProductLoaded(parseObject: ParseObject?) {
        try {
            DriverManager.println("MEMEME" + parseObject)
            val jsonObject = parseObject!!.getJSONObject("appSettings")
            val jsonArray = jsonObject.getJSONArray("subscriptions")
            DriverManager.println("MEMEME$jsonObject")
            for (i in 0 until jsonArray.length()) {
                val productPojo = ProductPojo()
                val jsonObject1 = jsonArray.getJSONObject(i)
                if (jsonObject1.has("productId")) {
                    productPojo.productId = jsonObject1.getString("productId")
                    SKUS!!.add(jsonObject1.getString("productId"))
                }
                if (jsonObject1.has("set_default")) productPojo.set_default =
                    jsonObject1.getBoolean("set_default")
                if (jsonObject1.has("trial_text")) productPojo.trial_text =
                    jsonObject1.getString("trial_text")
                if (jsonObject1.has("trial_days")) productPojo.trial_days =
                    jsonObject1.getString("trial_days")
                if (jsonObject1.has("name")) productPojo.name =
                    jsonObject1.getString("name")
                if (jsonObject1.has("discount_text")) productPojo.discount_text =
                    jsonObject1.getString("discount_text")
                if (jsonObject1.has("subs_text")) productPojo.subText =
                    jsonObject1.getString("subs_text")
                if (jsonObject1.has("button_title")) productPojo.button_title =
                    jsonObject1.getString("button_title")
                mAlProductPojo!!.add(productPojo)
            }
            // Billing connects only after every entry has parsed. A null parseObject or a
            // malformed array throws before this point and ends in the toast below.
            startBillingServiceConnection()
        } catch (e1: Exception) {
            Toast.makeText(this@PurchaseActivity, "No File Avail", Toast.LENGTH_SHORT)
                .show()
        }
    }

    // Set to the activity itself in onCreate. setTypefaceforText depends on it.
    var c: Context? = null
    var d: Dialog? = null
    private lateinit var mDvMiddle: RecyclerView
    var mImages: ArrayList<Int> = ArrayList()
    var mTexts: ArrayList<String> = ArrayList()
    private lateinit var mRvVideoView: RecyclerView
    private lateinit var mRvProducts: RecyclerView
    var mALVideos: ArrayList<String> = ArrayList()
    private lateinit var mTvpremium: AppCompatTextView
    private lateinit var mTvSkip: AppCompatTextView
    private lateinit var mTvPolicy: AppCompatTextView
    private lateinit var mTvBottom: AppCompatTextView
    private lateinit var billingClient: BillingClient
    private lateinit var customDialog: CustomDialogAskAgainPremium

    // Nullable, but created in onCreate before any load. It holds one ProductPojo per
    // subscriptions entry, in array order.
    var mAlProductPojo: ArrayList<ProductPojo>? = null

    // Only the products flagged set_default. Rebuilt from mAlProductPojo in onBillingSetupFinished
    // and onBackPressed.
    private lateinit var mAlProductPojoPremium: ArrayList<ProductPojo>
    private lateinit var dsvMiddlePurchaseAdapter: DsvMiddlePurchaseAdapter
    private lateinit var mWormsDotIndicator: WormDotsIndicator
    // Obtained with getPreferences, so the purchased flag written in acknowledge belongs to this
    // activity's own preferences file.
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    companion object {
        /**
         * Product ids to query for subscription details. onProductLoaded and loadMoreProduct add
         * to it, and onBillingSetupFinished reads it.
         */
        private var SKUS: ArrayList<String>? = null
    }
}
