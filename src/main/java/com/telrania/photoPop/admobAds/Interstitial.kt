package com.telrania.photoPop.admobAds

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/** Full-screen ads, one per ad unit, loaded ahead by loadInterstitial and shown by showInterstitial. */
private val interstitials = HashMap<String, InterstitialAd>()

/**
 * Starts loading the interstitial of [adUnitId]; [onLoaded] runs once it is ready. Where the ads
 * SDK cannot load (as here, where no ad is served) nothing is kept and showInterstitial goes
 * straight on.
 */
fun loadInterstitial(activity: Activity, adUnitId: String, onLoaded: () -> Unit) {
    // Any exception while creating or loading leaves no ad kept for this unit, so showInterstitial
    // runs its callback at once.
    try {
        val ad = InterstitialAd(activity)
        ad.adUnitId = adUnitId
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                onLoaded()
            }

            // A failed load drops the ad, so showInterstitial finds none and goes straight on.
            override fun onAdFailedToLoad(errorCode: Int) {
                interstitials.remove(adUnitId)
            }
        }
        // Kept before loadAd: if a failure were reported during that call, storing afterwards
        // would leave a dead ad behind.
        interstitials[adUnitId] = ad
        ad.loadAd(AdRequest.Builder().build())
    } catch (e: Throwable) {
        interstitials.remove(adUnitId)
    }
}

/**
 * Shows the loaded interstitial of [adUnitId] and runs [onDone] when it is closed; with none
 * loaded, [onDone] runs at once, so the flow always goes on.
 */
fun showInterstitial(activity: Activity, adUnitId: String, onDone: () -> Unit) {
    // Taken out before showing, so each loaded ad is shown at most once; the next show needs a new
    // loadInterstitial.
    val ad = interstitials.remove(adUnitId)
    val loaded = try {
        ad != null && ad.isLoaded
    } catch (e: Throwable) {
        false
    }
    if (ad == null || !loaded) {
        onDone()
        return
    }
    // Replaces the load listener; from here on only closing the ad runs onDone.
    ad.adListener = object : AdListener() {
        override fun onAdClosed() {
            onDone()
        }
    }
    try {
        ad.show()
    } catch (e: Throwable) {
        // If showing throws, onDone still runs so the flow is never stuck.
        onDone()
    }
}
