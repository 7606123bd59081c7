// Stand-in for the AdColony SDK, which no registry here serves: only the members that WMAdColony
// uses. It plays the ad service at once: a request fills, a shown ad opens, rewards and closes.
// While a caller holds answers, each request's answer waits in held until the caller runs it.
package com.adcolony.sdk

import android.app.Activity

object AdColony {
    // Switches a caller may set: requests go unfilled; a shown video is skipped, with no reward;
    // answers wait to be run.
    var fill = true
    var skip = false
    var held: MutableList<() -> Unit>? = null

    private var appOptions = AdColonyAppOptions()
    private var rewardListener: AdColonyRewardListener? = null

    /**
     * The activity, app id and zone ids are ignored and only the options are kept, whereas the
     * real AdColony.configure starts the SDK for that app and its zones.
     */
    fun configure(activity: Activity, options: AdColonyAppOptions, appId: String, vararg zoneIds: String) {
        appOptions = options
    }

    fun getAppOptions(): AdColonyAppOptions = appOptions

    fun setAppOptions(options: AdColonyAppOptions) {
        appOptions = options
    }

    fun setRewardListener(listener: AdColonyRewardListener) {
        rewardListener = listener
    }

    fun requestInterstitial(zoneId: String, listener: AdColonyInterstitialListener, adOptions: Any?) {
        val answer = { if (fill) listener.onRequestFilled(AdColonyInterstitial(zoneId, listener)) else listener.onRequestNotFilled(AdColonyZone(zoneId)) }
        held?.add(answer) ?: answer()
    }

    internal fun play(ad: AdColonyInterstitial, listener: AdColonyInterstitialListener) {
        listener.onOpened(ad)
        if (!skip) rewardListener?.onReward(AdColonyReward(true))
        listener.onClosed(ad)
    }
}

class AdColonyAppOptions {
    var gdprRequired = false
        private set
    var gdprConsentString: String? = null
        private set

    fun setGDPRRequired(required: Boolean) = apply { gdprRequired = required }

    fun setGDPRConsentString(consent: String) = apply { gdprConsentString = consent }
}

class AdColonyZone(val zoneID: String)

class AdColonyReward(private val success: Boolean) {
    fun success() = success
}

class AdColonyInterstitial(val zoneID: String, private val listener: AdColonyInterstitialListener) {
    /**
     * Always false here, so an ad never expires, whereas a real AdColony interstitial can expire.
     */
    val isExpired = false

    fun show() = AdColony.play(this, listener)
}

abstract class AdColonyInterstitialListener {
    abstract fun onRequestFilled(ad: AdColonyInterstitial)
    open fun onRequestNotFilled(zone: AdColonyZone?) {}
    open fun onOpened(ad: AdColonyInterstitial?) {}
    open fun onExpiring(ad: AdColonyInterstitial?) {}
    open fun onClosed(ad: AdColonyInterstitial?) {}
}

interface AdColonyRewardListener {
    fun onReward(adColonyReward: AdColonyReward?)
}
