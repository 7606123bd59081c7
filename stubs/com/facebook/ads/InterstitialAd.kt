// Stand-in for Facebook's Audience Network SDK, which no registry here serves: only the members
// that WMFacebookAds uses. It plays the ad service at once: a load fills, a shown ad opens and closes.
package com.facebook.ads

import android.content.Context

interface Ad {
    fun destroy()
}

class AdError(val errorMessage: String?)

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onAdLoaded(ad: Ad)
    fun onError(ad: Ad, adError: AdError?)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

/**
 * The context and placement id are ignored, so every instance acts alike, whereas a real
 * InterstitialAd loads ads for its placement.
 */
class InterstitialAd(context: Context, placementId: String) : Ad {

    companion object {
        // Switches a caller may set: loads fail with this error; a shown ad is clicked.
        var error: AdError? = null
        var clicked = false
    }

    private var listener: InterstitialAdListener? = null

    var isAdLoaded = false
        private set

    fun setAdListener(adListener: InterstitialAdListener) {
        listener = adListener
    }

    fun loadAd() {
        val loadError = error
        if (loadError != null) {
            listener?.onError(this, loadError)
        } else {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    override fun destroy() {
        listener = null
        isAdLoaded = false
    }

    fun show() {
        listener?.onInterstitialDisplayed(this)
        listener?.onLoggingImpression(this)
        if (clicked) listener?.onAdClicked(this)
        listener?.onInterstitialDismissed(this)
    }
}
