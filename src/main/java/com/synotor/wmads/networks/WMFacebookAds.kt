/*
 * Wraps Facebook Audience Network interstitials behind the WMSuperAd interface, keeping one
 * InterstitialAd per location. A load creates and starts an ad unless an unshown one is already
 * stored, a show displays a loaded ad and keeps the caller's delegate, and an inner listener
 * clears the stored ad on dismissal or error before asking for another. Three dictionaries keyed
 * by location hold the shared state: the ad unit ids, the stored ads, and whether each ad was used
 * up. startFullScreenNetwork must run first, since load and show return false until the ids are
 * set.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMFacebookAds : WMSuperAd() {

    /**
     * Location-to-id table, set only in startFullScreenNetwork; while null, load and show refuse
     * to work.
     */
    private var _interstitialKeys: WMDictionary? = null
    /**
     * Per location, false while a freshly created ad is pending and true once it was shown,
     * dismissed or failed.
     */
    private val _didShowAdList: WMDictionary = WMDictionary()
    private val _interstitialsForLocations : WMDictionary = WMDictionary()
    /**
     * Delegate from the latest show; the listener reports display and hide to it, then clears it
     * after hiding.
     */
    private var _hideDelegate: IWMFullScreenAdDelegate? = null

    private var _needConsent: Boolean = false
    private var _userGaveConsent: Boolean = true

    companion object {

        private var _instance: WMFacebookAds? = null

        /**
         * Only the first call builds the instance; later calls ignore their arguments, so a second
         * call with other keys still returns the ad using the first keys.
         */
        fun startFullScreenNetwork(locationsAndKeys: WMDictionary, needConsent: Boolean = false, userGaveConsent: Boolean = true) : WMFacebookAds {
            if (_instance == null) {
                _instance = WMFacebookAds()
                _instance!!._interstitialKeys = locationsAndKeys
                _instance!!._needConsent = needConsent
                _instance!!._userGaveConsent = userGaveConsent
            }
            return _instance!!
        }
    }

    override fun isLoaded(location: WMAdsLocation): Boolean {
        // No stored ad for the location gives null and so false.
        val ad = _interstitialsForLocations.getObjectforKey(location) as InterstitialAd?
        return ad?.isAdLoaded ?: false
    }

    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {

        if (_interstitialKeys == null) return false

        // a pending ad that hasn't been shown yet is reused,
        // otherwise a new ad is created and loaded.

        val tempAd = _interstitialsForLocations.getObjectforKey(location) as InterstitialAd?
        if (tempAd != null && !(_didShowAdList.getObjectforKey(location) as Boolean)) {
            // The flag entry always exists here, because load writes it before storing the ad, so
            // a pending ad is reused instead of requesting a duplicate.
            return true
        }

        val ad = InterstitialAd(context, getIdForLocation(location))
        // Marks the new ad as unused, so repeated load calls return early until it is shown or
        // fails.
        _didShowAdList.addObjectForKey(false, location)

        val facebookAdListener = FacebookAdListener()
        // Set before the listener is attached, so every callback knows which location to clean up.
        facebookAdListener.location = location
        ad.setAdListener(facebookAdListener)
        this._interstitialsForLocations.addObjectForKey(ad, location)

        ad.loadAd()

        sendEvent(WMAdsAnalyticsNotifications.Load)

        return true
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {

        if (_interstitialKeys == null) return false

        var ad = _interstitialsForLocations.getObjectforKey(location)
        if (ad == null) {
            // ERROR : Load wasn't called or there's an error showing the ad return false.
            return false
        }

        ad = _interstitialsForLocations.getObjectforKey(location) as InterstitialAd
        if (!ad.isAdLoaded) {
            // ERROR : Ad isn't loaded yet return false.
            return false
        }

        try {
            // Flagged before showing, so the next load builds a fresh ad even if show throws.
            _didShowAdList.addObjectForKey(true, location)

            _hideDelegate = delegate

            ad.show()

            sendEvent(WMAdsAnalyticsNotifications.Show)

        } catch (e: Exception) {
            e.printStackTrace()

            sendEvent(WMAdsAnalyticsNotifications.Error)

            try {
                // A failed show drops the ad and marks it used, leaving the location ready for a
                // new load.
                _interstitialsForLocations.removeKey(location)
                _didShowAdList.addObjectForKey(true, location)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

            return false
        }

        return true
    }

    private fun getIdForLocation(location: WMAdsLocation) : String {

        // A location without its own id falls back to the FullScreenDefault entry; if that is
        // missing too, the non-null cast throws.
        var locId = _interstitialKeys!!.getObjectforKey(location) as String?

        locId?.let {
            return locId
        }

        locId = _interstitialKeys!!.getObjectforKey(WMAdsLocation.FullScreenDefault) as String

        return locId
    }

    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        // not in use.
        return true
    }

    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        // not in use.
        return false
    }

    override fun cacheRewardVideo(location: WMAdsLocation) {
        // not in use.
    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        return try {
            // Any exception from the lookup, including a missing id or an unstarted network,
            // counts as no location, as does an empty id.
            getIdForLocation(location) != ""
        } catch (e: Exception) {
            false
        }
    }

    override fun onCreate(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onStart(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun onBackPressed() : Boolean {
        return false
    }

    override fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {
        _needConsent = needConsent
        _userGaveConsent = userGaveConsent
    }

    private inner class FacebookAdListener: InterstitialAdListener {

        var location: WMSuperAd.WMAdsLocation? = null

        override fun onInterstitialDisplayed(ad: Ad) {
            _hideDelegate?.adDidShow()
        }

        override fun onInterstitialDismissed(ad: Ad) {

            // Dismissal frees the ad and marks it used before telling the delegate, so a load
            // triggered from adDidHide creates a new ad.
            _interstitialsForLocations.removeKey(location)
            ad.destroy()
            _didShowAdList.addObjectForKey(true, location)

            _hideDelegate?.let {
                it.adDidHide()
                _hideDelegate = null
            }

            // The dismissed location is passed on with true; the non-null assertion relies on load
            // having set it.
            shouldLoadAnother(location!!, true)
        }

        override fun onAdLoaded(ad: Ad) {
        }

        override fun onError(ad: Ad, adError: AdError?) {
            _interstitialsForLocations.removeKey(location)
            ad.destroy()
            _didShowAdList.addObjectForKey(true, location)

            // Fallback text used when the SDK gives no error object or message.
            val errorDescription: String = adError?.errorMessage
                ?: "Something happened internally; for instance, an invalid response was received from the ad server"
            sendEvent(WMAdsAnalyticsNotifications.Error, errorDescription)

            // Cleanup happens first, so any load for this location made from here finds no stored
            // ad and creates a new one.
            loadAnotherAd(location!!)
        }

        override fun onAdClicked(ad: Ad) {
            // Clicks only raise an analytics event; the delegate is not told.
            sendEvent(WMAdsAnalyticsNotifications.Click)
        }

        override fun onLoggingImpression(ad: Ad) {
        }
    }
}
