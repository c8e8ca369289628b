/*
 * Shows a premium offer dialog that lists purchasable products above a strip of premium feature
 * promos that scrolls by itself. onCreate builds both lists: product rows go to
 * PremiumProductAdapter together with the caller's purchase callback, and six image and label
 * pairs feed MorePremiumAdapter. onStart starts a repeating handler task that walks the strip back
 * and forth, and onStop cancels it. The close button reports through OnAskAgainPremiumClick before
 * dismissing, and the terms, privacy and unsubscribe texts open pages in an external viewer.
 */
package com.telrania.photoPop.start.views

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.start.adapters.MorePremiumAdapter
import com.telrania.photoPop.start.adapters.PremiumProductAdapter
import com.telrania.photoPop.start.models.OnProductPurchaseClicked
import com.telrania.photoPop.start.models.ProductPojo
import com.telrania.photoPop.utils.CustomLinearLayoutManager

/**
 * The activity serves as the dialog's context, as the context for both layout managers and as the
 * launcher for link intents; the product list and SKU details go unchanged to the product adapter.
 */
class CustomDialogAskAgainPremium(
    var mActivity: Activity,
    var mAlProductPojo: ArrayList<ProductPojo>,
    var skusWithSkuDetails: Map<String, SkuDetails>,
    var onProductPurchaseClicked: OnProductPurchaseClicked,
    var onAskAgainPremiumClick: OnAskAgainPremiumClick
) : Dialog(mActivity) {
    private lateinit var mRvProducts: RecyclerView
    private lateinit var mRvShowPremium: RecyclerView
    /**
     * Set in onCreate; autoScroll reads its item count, so it has to exist before onStart runs.
     */
    var morePremiumAdapter: MorePremiumAdapter? = null
    /**
     * Parallel to mTexts: the image at index i is shown with the label at index i, so both lists
     * must be filled in the same order.
     */
    var mImages = ArrayList<Int>()
    var mTexts = ArrayList<String?>()
    /**
     * Holds every pending autoScroll step, so clearing this handler stops the strip.
     */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_askagin_premium)
        mRvProducts = findViewById(R.id.rv_products)
        mRvShowPremium = findViewById(R.id.rv_show_premium)
        // A horizontal layout that is not reversed, so smoothScrollToPosition moves the promo
        // strip sideways.
        var manager: LinearLayoutManager = CustomLinearLayoutManager(
            mActivity,
            RecyclerView.HORIZONTAL,
            false
        )
        mRvShowPremium.setLayoutManager(manager)

        // Six promo images, in the same order as the six labels below.
        mImages.add(R.drawable.swerl_promo)
        mImages.add(R.drawable.greyscale_promo)
        mImages.add(R.drawable.recolor_promo)
        mImages.add(R.drawable.premium_collage)
        mImages.add(R.drawable.premium_filters)
        mImages.add(R.drawable.premium_no_ads)


        mTexts.add("Swirl")
        mTexts.add("Grayscale")
        mTexts.add("Recolor")
        mTexts.add("Collage")
        mTexts.add("Effects")
        mTexts.add("No Ads")
        morePremiumAdapter = MorePremiumAdapter(mTexts, mImages, mActivity)
        mRvShowPremium.setAdapter(morePremiumAdapter)
        // A single-column grid gives each product a full-width row.
        mRvProducts.setLayoutManager(GridLayoutManager(mActivity, 1))
        mRvProducts.setAdapter(
            PremiumProductAdapter(
                mActivity,
                mAlProductPojo,
                skusWithSkuDetails,
                onProductPurchaseClicked
            )
        )
        // Notifies the caller first, then dismisses; dismissing triggers onStop, which stops the
        // auto-scroll.
        findViewById<View>(R.id.closeit).setOnClickListener(View.OnClickListener {
            onAskAgainPremiumClick.onCancel()
            dismiss()
        })
        val tvPolicy: AppCompatTextView = findViewById(R.id.tv_policy)
        val tvDesc: AppCompatTextView = findViewById(R.id.tv_desc)
        val tvPrivecyPolicy: AppCompatTextView = findViewById(R.id.tv_privecy_policy)
        val tvTerms: AppCompatTextView = findViewById(R.id.tv_terms)
        val tvHowToUnsbscribe: AppCompatTextView = findViewById(R.id.tv_how_to_unsbscribe)
        val tvWhyDontTry: AppCompatTextView = findViewById(R.id.tv_why_dont_try)
        // The link and description texts get the medium typeface, while the prompt line below gets
        // the regular app typeface.
        tvPolicy.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mActivity))
        tvDesc.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mActivity))
        tvTerms.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mActivity))
        tvPrivecyPolicy.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mActivity))
        tvHowToUnsbscribe.setTypeface(PhotoPopApplication.getInstance().getMediumAppTypeFace(mActivity))
        tvWhyDontTry.setTypeface(PhotoPopApplication.getInstance().getAppTypeFace(mActivity))
        // Each link only passes its address to openUrl; none of these handlers dismisses the
        // dialog.
        tvTerms.setOnClickListener(View.OnClickListener {
            openUrl(
                "http://203.0.113.10/android_tc.html",
                mActivity
            )
        })
        tvPrivecyPolicy.setOnClickListener(View.OnClickListener {
            openUrl(
                "http://203.0.113.10/android_privacy.html",
                mActivity
            )
        })
        tvHowToUnsbscribe.setOnClickListener(View.OnClickListener {
            openUrl(
                "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en",
                mActivity
            )
        })
    }

    // Starts the strip's timer on each show, after onCreate has set its adapter, because the
    // runnable reads the adapter's item count.
    override fun onStart() {
        super.onStart()
        autoScroll()
    }

    // Dismissing the dialog stops the strip's timer.
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed address, so whichever app handles it shows the
     * page.
     */
    private fun openUrl(url: String, mActivity: Activity) {
        mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // Scrolls the promo list forth and back, one item every 1.2 seconds.
    fun autoScroll() {
        handler.postDelayed(object : Runnable {
            // The position state lives inside the runnable, so each onStart begins again from the
            // first item.
            var count = 0
            var flag = true
            override fun run() {
                // Stops reposting once count is outside the adapter's range, for example when the
                // adapter has no items.
                if (count < morePremiumAdapter!!.getItemCount()) {
                    // The direction flips at both ends; with six items the strip scrolls to 1, 2,
                    // 3, 4, 5, then back through 4, 3, 2, 1, 0, then up again.
                    if (count == morePremiumAdapter!!.getItemCount() - 1) {
                        flag = false
                    } else if (count == 0) {
                        flag = true
                    }
                    if (flag) count++ else count--
                    mRvShowPremium.smoothScrollToPosition(count)
                    // Reposts itself, repeating every 1.2 seconds until onStop clears the handler.
                    handler.postDelayed(this, 1200)
                }
            }
        }, 1200)
    }

    /**
     * Callback for the close button; onCancel is fired only from that button, not from other ways
     * the dialog can be dismissed.
     */
    interface OnAskAgainPremiumClick {
        fun onCancel()
    }
}
