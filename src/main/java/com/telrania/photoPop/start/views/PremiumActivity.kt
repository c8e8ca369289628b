/*
 * Shows a premium subscription screen: a pager that advances on its own through three bundled
 * videos with captions, links to terms, privacy and unsubscribe help, and a list of subscription
 * products. If a network is available, onCreate starts LoadMoreProduct with this activity as the
 * OnProductLoaded listener. onProductLoaded parses the subscriptions JSON into mAlProductPojo and
 * SKUS, then creates and connects a BillingClient. After setup succeeds, subscription details fill
 * skusWithSkuDetails and the product list, and existing purchases are queried. A tapped product
 * launches the billing flow, and an unacknowledged subscription is acknowledged, which stores
 * purchased=1 and finishes the activity.
 */
package com.telrania.photoPop.start.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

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
import com.telrania.photoPop.start.adapters.PremiumPagerAdapter
import com.telrania.photoPop.start.adapters.PremiumProductAdapter
import com.telrania.photoPop.start.models.OnProductPurchaseClicked
import com.telrania.photoPop.start.models.ProductPojo
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

import java.sql.DriverManager
import java.util.Arrays
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the billing, product-click, dialog and loader callback interfaces, so the billing
 * library, PremiumProductAdapter, CustomDialogAskAgainPremium and LoadMoreProduct all report back
 * to this one instance.
 */
class PremiumActivity : Activity(), OnProductPurchaseClicked, PurchasesUpdatedListener, BillingClientStateListener,CustomDialogAskAgainPremium.OnAskAgainPremiumClick, OnProductLoaded {



    companion object{
        /**
         * Lives in the companion object, so all instances share it. onCreate replaces it with an
         * empty list, and each parsed productId is appended, so a productId that appears twice in
         * the JSON is listed twice.
         */
        private var SKUS: ArrayList<String>? =null
    }
    /**
     * Called from the ask-again dialog; it takes the same exit as the skip button and back press:
     * open MainActivity and finish.
     */
    override fun onCancel() {
        mTvSkip.setVisibility(View.GONE)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
    var c: Context? = null
    var d: Dialog? = null
    /**
     * Screen width in pixels, read in onCreate and used only to size rl_hello.
     */
    private var displaywidth: Int = 0
    private lateinit var viewPager: ViewPager
    /**
     * Parallel to mALVideos: the caption at index i belongs to the video at index i, and both
     * lists go to PremiumPagerAdapter together.
     */
    var mALVideosText: ArrayList<String> = ArrayList()
    /**
     * Holds only the parsed products whose set_default is true; it is built in
     * onBillingSetupFinished and passed to the dialog.
     */
    private lateinit var mAlProductPojoPremium: ArrayList<ProductPojo>
    var mALVideos: ArrayList<String> = ArrayList()
    private lateinit var tv_how_to_unsbscribe: AppCompatTextView
    private lateinit var mTvTerms: AppCompatTextView
    private lateinit var mTvPrivecyPolicy: AppCompatTextView
    private lateinit var mTvDescription: AppCompatTextView
    private lateinit var mTvPolicy: AppCompatTextView
    private lateinit var  pagerAdapter : PremiumPagerAdapter
    var mRvProducts: RecyclerView? = null
    /**
     * Every product parsed from the subscriptions array, in JSON order; the RecyclerView adapter
     * shows this full list.
     */
    var mAlProductPojo: ArrayList<ProductPojo>? = null
    private lateinit var mRLHello: RelativeLayout
    lateinit var mTvSkip : AppCompatImageView
    private lateinit var customDialog: CustomDialogAskAgainPremium
    lateinit var mWormsDotIndicator: WormDotsIndicator



    private lateinit var billingClient: BillingClient
    /**
     * Assigned in autoSwipeViewPager during onCreate and cancelled in onDestroy, which stops the
     * repeating page change.
     */
    private lateinit var timer: Timer

    /**
     * Maps a SKU string to its SkuDetails and is filled by querySkuDetailsAsync. purchase,
     * acknowledgePurchase, the adapter and the dialog all read this same map instance, so they see
     * entries added later.
     */
    private val skusWithSkuDetails = mutableMapOf<String, SkuDetails>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        setContentView(R.layout.activity_premium)
        val context: Context = this
        c = context
        mRLHello = findViewById(R.id.rl_hello)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        displaywidth = displayMetrics.widthPixels
        // Gives rl_hello a fixed size from the screen width, 20 px taller than wide; a 1080 px
        // wide screen yields 1080 x 1100.
        val rlHelloLayoutParams = RelativeLayout.LayoutParams(displaywidth, displaywidth+20)
        mRLHello.setLayoutParams(rlHelloLayoutParams)
        mWormsDotIndicator = findViewById(R.id.dots_indicator)
        mAlProductPojo = ArrayList()
        // getPreferences returns a preferences file private to this activity; acknowledge writes
        // the purchased flag here, so this must be set before any purchase completes.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE)
        // Also binds the terms, privacy and unsubscribe views, so it must run before their click
        // listeners are set below.
        setTypefaceforText()
        mRvProducts = findViewById(R.id.rv_products)
        mTvSkip = findViewById(R.id.tv_skip)
        // Each entry is an android.resource URI that points at a raw video bundled in the app
        // package.
        mALVideos.add("android.resource://" + packageName + "/" + R.raw.collage);
        mALVideos.add("android.resource://" + packageName + "/" + R.raw.template);
        mALVideos.add("android.resource://" + packageName + "/" + R.raw.freestyle);

        mALVideosText.add("Collage");
        mALVideosText.add("Templates");
        mALVideosText.add("Free Style");

        viewPager = findViewById(R.id.viewPager);
        mWormsDotIndicator = findViewById(R.id.dots_indicator);
        pagerAdapter = PremiumPagerAdapter(context,mALVideos,mALVideosText)
        viewPager.setAdapter(pagerAdapter)
        mWormsDotIndicator.setViewPager(viewPager)
        // Starts the timer that onDestroy later cancels.
        autoSwipeViewPager();


        mTvTerms.setOnClickListener(View.OnClickListener {
            openUrl("http://203.0.113.10/android_tc.html")
        })
        mTvPrivecyPolicy.setOnClickListener(View.OnClickListener {
            openUrl("http://203.0.113.10/android_privacy.html")
        })
        tv_how_to_unsbscribe.setOnClickListener(View.OnClickListener {
            openUrl("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en")
        })
        mTvSkip.setOnClickListener(View.OnClickListener {

            mTvSkip.setVisibility(View.GONE)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        })

        // Starts with a fresh list so SKUs from an earlier instance are not queried again.
        SKUS = ArrayList()
        // When offline only a toast is shown; no products are loaded and no billing client is
        // created.
        if (isNetworkAvailable(context)) {
            LoadMoreProduct().loadMoreProduct(context, this)
        } else {
            Toast.makeText(context, "Plz enable internet!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns false when there is no active network or when the active one is not connected.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Forwards the lifecycle to the pager adapter so it can react while the screen is hidden.
     */
    override fun onPause() {
        Log.d("TAG","onPause called")
        super.onPause()
        pagerAdapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("TAG","onResume called")
        pagerAdapter.onResume()
    }

    override fun onBackPressed() {

        mTvSkip.setVisibility(View.GONE)
        startActivity(Intent(this, MainActivity::class.java))
        finish()

    }

    private fun setTypefaceforText() {
        mTvPolicy = findViewById(R.id.tv_policy)
        mTvDescription= findViewById(R.id.tv_desc)
        mTvPrivecyPolicy = findViewById(R.id.tv_privecy_policy)
        mTvTerms = findViewById(R.id.tv_terms)
        tv_how_to_unsbscribe = findViewById(R.id.tv_how_to_unsbscribe)
        mTvPolicy.setTypeface(PhotoPopApplication.getInstance().getRegularAppTypeFace(this))
        mTvDescription.setTypeface(PhotoPopApplication.getInstance().getRegularAppTypeFace(this))
        mTvTerms.setTypeface(PhotoPopApplication.getInstance().getRegularAppTypeFace(this))
        mTvPrivecyPolicy.setTypeface(PhotoPopApplication.getInstance().getRegularAppTypeFace(this))
        tv_how_to_unsbscribe.setTypeface(PhotoPopApplication.getInstance().getRegularAppTypeFace(this))
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }


    /**
     * The Timer runs its task on a background thread, so each tick is posted to a Handler made
     * here on the main thread, which moves the pager. The first move comes after 500 ms, then
     * every 5000 ms. With three pages the order is 0, 1, 2, 0; the jump back to 0 has no
     * smooth-scroll flag.
     */
    private fun autoSwipeViewPager() {
        val handler = Handler()

        val runnable = Runnable {
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(0)
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true)
            }
        }

        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Moves the pager on the main thread
                handler.post(runnable)
            }
        }, 500, 5000)
    }

    /**
     * Fetches the first AppSettings row whose appId equals the package string, reading only appId
     * and appSettings. It then parses the subscriptions the same way as onProductLoaded. The outer
     * catch only covers errors raised while building or starting the query; errors inside the
     * callback are caught by the inner try.
     */
    fun loadMoreProduct() {
        try {
            val query = ParseQuery.getQuery<ParseObject>("AppSettings")
            query.selectKeys(Arrays.asList("appId", "appSettings"))
            query.whereEqualTo("appId", "com.telrania.photoPop")
            query.getFirstInBackground { objects: ParseObject, e: ParseException? ->
                if (e == null) {
                    try {
                        DriverManager.println("MEMEME" + objects)
                        val appSettings = objects.getJSONObject("appSettings")
                        val jsonArray = appSettings.getJSONArray("subscriptions")
                        DriverManager.println("MEMEME" + appSettings)

                        // Only entries that contain a set_default key are kept. For
                        // [{productId:"a",set_default:true},{productId:"b"}], only "a" reaches
                        // mAlProductPojo and SKUS. A kept entry without a productId is still
                        // listed but adds no SKU.
                        for (j in 0 until jsonArray.length()) {
                            val productPojo = ProductPojo()
                            val jsonObject = jsonArray.getJSONObject(j)
                            if (jsonObject.has("set_default")) {
                                if (jsonObject.has("productId")) {
                                    productPojo.productId = jsonObject.getString("productId")
                                    SKUS!!.add(jsonObject.getString("productId"))
                                }
                                if (jsonObject.has("set_default")) {
                                    productPojo.set_default = jsonObject.getBoolean("set_default")
                                }
                                if (jsonObject.has("trial_text")) {
                                    productPojo.trial_text = jsonObject.getString("trial_text")
                                }
                                if (jsonObject.has("trial_days")) {
                                    productPojo.trial_days = jsonObject.getString("trial_days")
                                }
                                if (jsonObject.has("name")) {
                                    productPojo.name = jsonObject.getString("name")
                                }
                                if (jsonObject.has("discount_text")) {
                                    productPojo.discount_text = jsonObject.getString("discount_text")
                                }
                                if (jsonObject.has("subs_text")) {
                                    productPojo.subText = jsonObject.getString("subs_text")
                                }
                                if (jsonObject.has("button_title")) {
                                    productPojo.button_title = jsonObject.getString("button_title")
                                }
                                mAlProductPojo!!.add(productPojo)
                            }
                        }
                        startBillingServiceConnection()
                    } catch (ex: java.lang.Exception) {
                        Toast.makeText(this, "No File Avail", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (ex: java.lang.Exception) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a new client each time it is called, with pending purchases enabled and this activity
     * as the PurchasesUpdatedListener, then connects. The setup result arrives in
     * onBillingSetupFinished.
     */
    private fun startBillingServiceConnection() {

        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()

            .setListener(this)
            .build()
        connectToBillingService()
    }

    private fun connectToBillingService() {
        // Skips startConnection when the client is already connected, so reconnect calls do
        // nothing while it is ready.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    /**
     * Receives the result of launchBillingFlow. OK hands the returned purchases to
     * processPurchases, ITEM_ALREADY_OWNED queries existing purchases again, SERVICE_DISCONNECTED
     * reconnects, and any other code, including a user cancel, is only logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
       
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                 purchases?.let { processPurchases(it.toSet()) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                queryPurchases()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToBillingService()
            }
            else -> {
                Log.e("BillingClient", "Failed to onPurchasesUpdated")
            }
        }
    }

    /**
     * Nothing reconnects here; a reconnect happens only through the SERVICE_DISCONNECTED branch in
     * onPurchasesUpdated.
     */
    override fun onBillingServiceDisconnected() {

    }

    /**
     * Only OK is handled; any other setup result leaves the product list empty and builds no
     * dialog.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) = runOnUiThread {
        // Called on the billing library's thread; the dialog below needs the UI thread.
        when (val responseCode = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {

                // Every collected SKU is queried as a subscription type.
                SKUS?.let { it1 -> querySkuDetailsAsync(BillingClient.SkuType.SUBS, it1) }
                // Acknowledging needs the matching entry in skusWithSkuDetails, which the
                // asynchronous details query started above fills in.
                queryPurchases()

                mAlProductPojoPremium = ArrayList()

                // Copies the products with set_default true; from three products flagged true,
                // false, true, the dialog gets the first and third.
                val size = mAlProductPojo!!.size
                for (i in 0 until size) {
                    if (mAlProductPojo!!.get(i).getSet_default()) {
                        mAlProductPojoPremium.add(mAlProductPojo!!.get(i))
                    }
                }

                // The dialog gets the premium subset, the shared details map, and this activity as
                // both of its listeners. setCancelable(false) means back or an outside tap does
                // not dismiss it.
                customDialog = CustomDialogAskAgainPremium(this, mAlProductPojoPremium, skusWithSkuDetails, this, this)
                customDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                customDialog.setCancelable(false)

            }
        }
    }

    private fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>
    ) {

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        // The billing library answers on its own thread; the cards are views, so they are set on the UI thread.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList -> runOnUiThread {
            // Non-OK responses are ignored, so the list stays as it was.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {

                        skuDetails.sku.also { sku ->
                            skusWithSkuDetails.put(sku, skuDetails)


                            // The layout manager and adapter are rebuilt for each SkuDetails in
                            // the loop. The last adapter, built after the final entry is stored,
                            // sees every entry, so the list ends up complete.
                            mRvProducts!!.setLayoutManager(
                                GridLayoutManager(
                                    this,
                                    1
                                )
                            )
                            mRvProducts!!.setAdapter(
                                PremiumProductAdapter(
                                    this,
                                    mAlProductPojo,
                                    skusWithSkuDetails,
                                    this

                                )
                            )
                        }
                    }
                }
            }
        } }
    }

    /**
     * INAPP and SUBS purchases are gathered into one HashSet, so a purchase is held only once
     * before processPurchases filters it.
     */
    private fun queryPurchases() {


        val allPurchases: MutableSet<Purchase> = HashSet()
        billingClient.queryPurchasesAsync(
            BillingClient.SkuType.INAPP
        ) { billingResult, purchaseHistoryRecord ->
            allPurchases.addAll(
                purchaseHistoryRecord
            )
        }
        billingClient.queryPurchasesAsync(
            BillingClient.SkuType.SUBS
        ) { billingResult, purchaseHistoryRecord ->
            allPurchases.addAll(
                purchaseHistoryRecord
            )
        }

        processPurchases(allPurchases)
    }

    private fun purchase(skuDetails: SkuDetails?) {

        // The Play purchase sheet opens from this activity; the outcome of the purchase comes
        // later through onPurchasesUpdated, not through this return value.
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
        billingClient.launchBillingFlow(this, params).also { billingResult ->
            billingResult.takeIf {
                // takeIf keeps the result only when it is not OK, so only a failed launch is
                // logged.
                BillingClient.BillingResponseCode.OK != billingResult.responseCode
            }?.let {

                Log.e("BillingClient", "Failed to launch billing flow $billingResult")
            }
        }
    }

    /**
     * Only PURCHASED purchases go on to be acknowledged; pending and unspecified states are
     * skipped.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        purchasesResult.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val act = this

        // Looks up details by the purchase's first product id; a purchase whose product has no
        // loaded details is logged and left alone.
        val skuDetail = skusWithSkuDetails[purchase.products[0]]

        if (skuDetail == null) {

            Log.e("BillingClient", "Could not find SkuDetails to acknowledge purchase")
            return
        }

        /**
         * Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
         */


        if (skuDetail.type == BillingClient.SkuType.SUBS && !purchase.isAcknowledged) {
            val purchaseToken = purchase.purchaseToken
            acknowledge(purchaseToken)
        }
    }

    /**
     * On OK, stores purchased=1 in this activity's preferences, shows a toast and finishes the
     * activity. apply() writes to disk in the background, while the value is readable from the
     * preferences at once.
     */
    private fun acknowledge(purchaseToken: String) {
        val acknowledgePurchaseParams: AcknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            when (val code = billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {

                    editor = sharedPreferences.edit();
                    editor.putInt("purchased", 1);
                    editor.apply();
                    Toast.makeText(this, "Success", Toast.LENGTH_LONG).show()
                    finish()
                }
                else -> {
                    // On failure the purchase stays unacknowledged and the activity stays open.
                    Log.e("BillingClient", "Failed to acknowledge purchase $billingResult")
                }
            }
        }
    }

    override fun onProductPurchaseClicked(mPos: Int, productId: String) {
        // The product id is used as a key into the details map; the position is not used.
        purchase(skusWithSkuDetails.get(productId))
    }

    /**
     * Assigned only when an acknowledgement succeeds.
     */
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var sharedPreferences : SharedPreferences


    /**
     * Called by LoadMoreProduct with the fetched settings object. A null object or malformed JSON
     * is caught and only shows a toast, so billing is not started. Parsing follows the same
     * set_default rule as loadMoreProduct. startBillingServiceConnection runs only after the whole
     * array is read, so SKUS is complete before the details query.
     */
    override fun onProductLoaded(parseObject: ParseObject?) {
        try {
            DriverManager.println("MEMEME"+parseObject)
            val appSettings = parseObject!!.getJSONObject("appSettings")
            val jsonArray = appSettings.getJSONArray("subscriptions")
            DriverManager.println("MEMEME"+appSettings)

            for (j in 0 until jsonArray.length()) {
                val productPojo = ProductPojo()
                val jsonObject = jsonArray.getJSONObject(j)
                if (jsonObject.has("set_default")) {
                    if (jsonObject.has("productId")) {
                        productPojo.productId = jsonObject.getString("productId")
                        SKUS!!.add(jsonObject.getString("productId"))
                    }
                    if (jsonObject.has("set_default")) {
                        productPojo.set_default = jsonObject.getBoolean("set_default")
                    }
                    if (jsonObject.has("trial_text")) {
                        productPojo.trial_text = jsonObject.getString("trial_text")
                    }
                    if (jsonObject.has("trial_days")) {
                        productPojo.trial_days = jsonObject.getString("trial_days")
                    }
                    if (jsonObject.has("name")) {
                        productPojo.name = jsonObject.getString("name")
                    }
                    if (jsonObject.has("discount_text")) {
                        productPojo.discount_text = jsonObject.getString("discount_text")
                    }
                    if (jsonObject.has("subs_text")) {
                        productPojo.subText = jsonObject.getString("subs_text")
                    }
                    if (jsonObject.has("button_title")) {
                        productPojo.button_title = jsonObject.getString("button_title")
                    }
                    mAlProductPojo!!.add(productPojo)
                }
            }
            startBillingServiceConnection()
        }catch (e:Exception)
        {
            Toast.makeText(this,"No File Avail", Toast.LENGTH_SHORT).show()
        }
    }


}
