package com.telrania.photoPop.start.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.application.presenter.OnProductLoaded
import com.telrania.photoPop.utils.PixtorUtils
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import java.sql.DriverManager
import org.json.JSONObject

class LauncherActivity : Activity(), PurchasesUpdatedListener, BillingClientStateListener,
    OnProductLoaded {


    private var stopPosition: Int = 0
    private lateinit var mVideoView: VideoView
    private var mediaPlayer: MediaPlayer? = null
    private val SPLASH_DISPLAY_LENGTH = 4000
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var mTvOne: AppCompatTextView
    private lateinit var mTvTwo: AppCompatTextView
    private lateinit var mTvThree: AppCompatTextView
    private lateinit var mTvFour: AppCompatTextView
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var billingClient: BillingClient
    private val skusWithSkuDetails = mutableMapOf<String, SkuDetails>()


    companion object {
        // product ids of the subscriptions, filled from the "AppSettings" data
        private var SKUS: ArrayList<String>? = null

    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_launcher)

        Handler().postDelayed({
            findViewById<View>(R.id.iv_top).visibility = View.GONE
        }, 2000)


        sharedPreferences = applicationContext.getSharedPreferences(
            "MyPrefsFile",
            Context.MODE_PRIVATE
        )
        if (!PixtorUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please Enable Internet!", Toast.LENGTH_SHORT).show()
        }

        mTvOne = findViewById(R.id.tv_one)
        mTvTwo = findViewById(R.id.tv_two)
        mTvThree = findViewById(R.id.tv_three)
        mTvFour = findViewById(R.id.tv_four)


        try {
            mTvOne.typeface = PhotoPopApplication.getInstance().getAppTypeFace(this)
            mTvTwo.typeface = PhotoPopApplication.getInstance().getAppTypeFace(this)
            mTvThree.typeface = PhotoPopApplication.getInstance().getRegularAppTypeFace(this)
            mTvFour.typeface = PhotoPopApplication.getInstance().getLightAppTypeFace(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        try {
            mVideoView = findViewById(R.id.vv_splash)
            mVideoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + R.raw.splash))
            mVideoView.start()
            mVideoView.setOnPreparedListener { mp ->
                mediaPlayer = mp
                mp.isLooping = true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            finish()
        }

        SKUS = ArrayList()


        Log.d("Insert: ", "Inserting ..")

        editor = sharedPreferences.edit()
        editor.putInt("purchased", 0)
        editor.apply()


        Handler().postDelayed({

            val isAvailable = PixtorUtils.isNetworkAvailable(this)
            if (isAvailable) {
                editor = sharedPreferences.edit()
                editor.putInt("purchased", 1)
                editor.apply()
                startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                finish()
            } else {
                editor = sharedPreferences.edit()
                editor.putInt("purchased", 1)
                editor.apply()
                startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                finish()
            }


        }, SPLASH_DISPLAY_LENGTH.toLong())

    }


    private fun loadMoreProduct() {

        try {

            val query =
                ParseQuery.getQuery<ParseObject>("AppSettings")
            query.selectKeys(listOf("appId", "appSettings"))
            query.whereEqualTo(
                "appId",
                "com.telrania.photoPop"
            )
            query.getFirstInBackground(object : GetCallback<ParseObject> {
                override fun done(`object`: ParseObject, e: ParseException?) {
                    if (e == null) {
                        try {
                            DriverManager.println("MEMEME$`object`")
                            val jsonObject = `object`.getJSONObject("appSettings")
                            val ingredientsArray = jsonObject.getJSONArray("subscriptions")
                            DriverManager.println("MEMEME$jsonObject")
                            for (j in 0 until ingredientsArray.length()) {
                                val object1: JSONObject =
                                    ingredientsArray.getJSONObject(j)
                                if (object1.has("productId")) {
                                    SKUS!!.add(object1.getString("productId"))
                                }
                            }

                            startBillingServiceConnection()

                        } catch (je: java.lang.Exception) {
                            Toast.makeText(
                                this@LauncherActivity,
                                "No File Avail",
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    } else {
                        Toast.makeText(
                            this@LauncherActivity,
                            "No File Avail",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        } catch (je: java.lang.Exception) {
            Toast.makeText(
                this@LauncherActivity,
                "No Internet Connection",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    private fun startBillingServiceConnection() {
        try {
            this.billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()

            connectToBillingService()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun connectToBillingService() {
        try {
            if (!this?.billingClient?.isReady!!) {
                // BillingClient.startConnection() returns immediately and is an asynchronous operation.
                this?.billingClient?.startConnection(this)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {

        if (billingResult.responseCode == 0) {
            // run queries
            SKUS?.let { querySkuDetailsAsync(BillingClient.SkuType.SUBS, it) }
            queryPurchases()
        }


    }

    override fun onBillingServiceDisconnected() {

    }

    /**
     * @param skuType : SkuType.SUBS / SkuType.INAPP
     * @param skuList : SKUs list
     */
    private fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>
    ) {
        fun onSkuDetailsResponse(
            billingResult: BillingResult,
            skuDetailsList: List<SkuDetails>?
        ) {
            if (billingResult.responseCode == 0 && skuDetailsList != null) {
                skuDetailsList.forEach { skuDetails ->
                    skusWithSkuDetails[skuDetails.sku] = skuDetails
                }
            }
        }

        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
            // Process the result.
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    private fun queryPurchases() {
        fun onQueryPurchasesResponse(purchases: MutableSet<Purchase>?) {
            purchases?.let { processPurchases(it) }
        }

        val purchasesResult = HashSet<Purchase>()

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, inapp ->
            purchasesResult.addAll(inapp)
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, subs ->
            purchasesResult.addAll(subs)
        }

        onQueryPurchasesResponse(purchasesResult)
    }


    private fun processPurchases(purchasesResult: Set<Purchase>) {
        if (purchasesResult.isEmpty()) {

            editor = sharedPreferences.edit()
            editor.putInt("purchased", 0)
            editor.apply()

            startActivity(Intent(this@LauncherActivity, PremiumActivity::class.java))
            finish()
        } else {
            purchasesResult.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    editor = sharedPreferences.edit()
                    editor.putInt("purchased", 1)
                    editor.apply()

                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    finish()
                } else {
                    editor = sharedPreferences.edit()
                    editor.putInt("purchased", 0)
                    editor.apply()
                    startActivity(Intent(this@LauncherActivity, PremiumActivity::class.java))
                    finish()
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        fun onPurchasesUpdate(purchases: List<Purchase>?) {
            purchases?.let { processPurchases(it.toSet()) }
        }

        val responseCode = billingResult.responseCode

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                onPurchasesUpdate(purchases)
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


    override fun onPause() {
        Log.d("TAG", "onPause called")
        super.onPause()
        try {
            stopPosition = mVideoView.currentPosition
            mVideoView.pause()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("TAG", "onResume called")
        try {
            mVideoView.seekTo(stopPosition)
            mVideoView.start()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onProductLoaded(parseObject: ParseObject?) {
        try {
            DriverManager.println("MEMEME$parseObject")
            val jsonObject = parseObject!!.getJSONObject("appSettings")
            val ingredientsArray = jsonObject.getJSONArray("subscriptions")
            DriverManager.println("MEMEME$jsonObject")
            for (j in 0 until ingredientsArray.length()) {
                val `object`: JSONObject = ingredientsArray.getJSONObject(j)
                if (`object`.has("productId")) {
                    SKUS!!.add(`object`.getString("productId"))
                }
            }

            startBillingServiceConnection()


        } catch (je: java.lang.Exception) {

            Toast.makeText(
                this@LauncherActivity,
                "No File Avail",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
