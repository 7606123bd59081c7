/*
 * Wraps the AdColony SDK as one shared network object that requests, caches and shows interstitial
 * and reward-video ads for app locations. Each location maps to a zone id through the zone-key
 * dictionary given at startup, and loaded ads and in-flight flags are kept in two maps keyed by
 * that zone id. Requests all report to one static listener, which fills or clears those maps and,
 * on open and close, notifies whichever delegate the last show call stored. startFullScreenNetwork
 * has to run first, since the zone lookups and the listener dereference the instance and its keys.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMAdColony : WMSuperAd(), AdColonyRewardListener {

    companion object {
        private var _instance: WMAdColony? = null

        private val _listener: AdColonyInterstitialListener = AdColonyListener()

        /**
         * Builds and configures the instance only on the first call; later calls return the same
         * object and ignore new keys or consent values. The consent string is "1" when the user
         * agreed and "0" otherwise, and is set only when GDPR applies; the VideoDefault location's
         * zone id is the zone passed to configure.
         */
        fun startFullScreenNetwork(activity: Activity, key: String, zoneKeys: WMDictionary, needConsent: Boolean = false, userGaveConsent: Boolean = true): WMAdColony {
            if(_instance == null) {
                _instance = WMAdColony()
                _instance!!._zoneKeys= zoneKeys

                val options = AdColonyAppOptions().setGDPRRequired(needConsent)
                if (needConsent) {
                    options.setGDPRConsentString(if (userGaveConsent) "1" else "0")
                }
                AdColony.configure(activity, options, key, "" + zoneKeys.getObjectforKey(WMAdsLocation.VideoDefault)!!)
                AdColony.setRewardListener(_instance!!)
            }

            return _instance!!
        }
    }

    private var _delegate: IWMRewardVideoDelegate?=null
    private var _hideDelegate: IWMFullScreenAdDelegate?=null

    private var _zoneKeys: WMDictionary?=null

    /**
     * A null value means no ad is ready for that zone: never filled, unfilled, expired or already
     * shown.
     */
    private val _interstitialsForZones = java.util.HashMap<String, AdColonyInterstitial?>()
    /**
     * True from the moment loadFullScreenAds sends a request until the listener reports it filled
     * or unfilled.
     */
    private val _isLoading = java.util.HashMap<String, Boolean>()

    override fun isLoaded(location: WMAdsLocation): Boolean {
        val ad = _interstitialsForZones[getZoneIdForLocation(location)]
        // Ready means an ad is stored for the zone and has not expired yet.
        return (!(ad == null || ad.isExpired))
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

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        val ad = _interstitialsForZones[getZoneIdForLocation(location)]
        val isLoading = _isLoading[getZoneIdForLocation(location)]
        // A request goes out only when no usable ad exists and none is pending, so repeated calls
        // do not stack requests; the method returns true either way.
        if ((ad == null || ad.isExpired) && (isLoading == null || !isLoading)) {
            _isLoading[getZoneIdForLocation(location)] = true
            AdColony.requestInterstitial(getZoneIdForLocation(location), _listener, null)
        }
        return true
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        val ad = _interstitialsForZones[getZoneIdForLocation(location)]
        if (ad == null || ad.isExpired) {
            return false
        } else {
            _hideDelegate = delegate
            // The slot is cleared before showing, so the same ad cannot be shown twice and
            // isLoaded stays false until a new request fills.
            _interstitialsForZones[getZoneIdForLocation(location)] = null
            ad.show()
            sendEvent(WMAdsAnalyticsNotifications.Show, null, false)
            return true
        }
    }

    override fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {
        val options = AdColony.getAppOptions()
        // When GDPR was not required and still is not, neither branch runs and no options are
        // sent.
        if (options.gdprRequired && !needConsent) {
            AdColony.setAppOptions(AdColonyAppOptions().setGDPRRequired(needConsent))
        } else if (needConsent){
            AdColony.setAppOptions(AdColonyAppOptions().setGDPRRequired(needConsent).setGDPRConsentString(if (userGaveConsent) "1" else "0"))
        }
    }


    private fun getZoneIdForLocation(location: WMAdsLocation): String {
        // Concatenating with "" turns the stored key into a string; a missing key throws, which
        // hasLocation turns into false.
        return "" + _zoneKeys!!.getObjectforKey(location)!!
    }

    // The first location that has this zone id, or null.
    private fun getLocationForZoneId(zoneId: String): WMAdsLocation? {
        return WMAdsLocation.values().firstOrNull { hasLocation(it) && getZoneIdForLocation(it) == zoneId }
    }

    /**
     * Set by onReward while a reward delegate is active, read in onClosed to tell whether a reward
     * result was already sent, then reset after every close.
     */
    private var didGiveReward: Boolean = false

    override fun onReward(adColonyReward: AdColonyReward?) {
        if(_delegate != null) {
            didGiveReward = true
            // The reward counts as successful only when AdColony passes a reward object that
            // reports success.
            _delegate!!.rewardVideoGiveReward(adColonyReward != null && adColonyReward.success())
        }
    }


    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        val ad = _interstitialsForZones[getZoneIdForLocation(location)]
        if(ad == null || ad.isExpired) {
            return false
        }
        else {
            _delegate = delegate
            _interstitialsForZones[getZoneIdForLocation(location)] = null
            ad.show()
            return true
        }
    }

    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        val ad = _interstitialsForZones[getZoneIdForLocation(location)]
        if(ad == null || ad.isExpired) {
            // Besides returning false, an empty or expired slot is reported as a No Ads error
            // event.
            sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", true)
            return false
        }
        return true
    }

    override fun cacheRewardVideo(location: WMAdsLocation) {
        val isLoading = _isLoading[getZoneIdForLocation(location)]
        // checkRewardVideo already sends the No Ads event here when nothing is ready, before a new
        // request is made.
        if(!checkRewardVideo(location) && (isLoading == null || !isLoading)) {
            AdColony.requestInterstitial(getZoneIdForLocation(location), _listener, null)
        }
    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        return try {
            // A location counts as configured when its zone id is non-empty.
            getZoneIdForLocation(location) != ""
        }
        catch(ex: Exception) {
            false
        }
    }

    // Forwards AdColony interstitial callbacks to the shared instance
    private class AdColonyListener: AdColonyInterstitialListener() {
        override fun onOpened(ad: AdColonyInterstitial?) {
            // Reward and full-screen shows share this listener, so both delegate slots are checked
            // and only the one set by a show call is notified.
            if(_instance!!._delegate != null) {
                _instance!!._delegate!!.onWillDisplayRewardVideo()
            }
            if(_instance!!._hideDelegate != null) _instance!!._hideDelegate!!.adDidShow()

        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            _instance!!._interstitialsForZones[zone!!.zoneID] = null
            // Clearing the flag lets later load calls retry this zone.
            _instance!!._isLoading[zone.zoneID] = false
            // Only the two full-screen locations fall back to another network, once per unfilled
            // request.
            val location = _instance!!.getLocationForZoneId(zone.zoneID)
            if(location == WMAdsLocation.FullScreenDefault || location == WMAdsLocation.FullScreenHome) {
                _instance!!.loadAnotherAd(location)
            }
        }

        override fun onRequestFilled(ad: AdColonyInterstitial) {
            // The filled ad is stored under its own zone id.
            _instance!!._interstitialsForZones[ad.zoneID] = ad
            _instance!!._isLoading[ad.zoneID] = false
        }

        override fun onExpiring(ad: AdColonyInterstitial?) {
            _instance!!._interstitialsForZones[ad!!.zoneID] = null
        }

        override fun onClosed(ad: AdColonyInterstitial?) {
            if(_instance!!._delegate != null) {
                // Without an earlier onReward, a failed reward is sent first, so the delegate gets
                // a reward result before it hears that the video hid.
                if(!_instance!!.didGiveReward) {_instance!!._delegate!!.rewardVideoGiveReward(false)}

                _instance!!._delegate!!.videoDidHide()
                _instance!!._delegate = null
            }

            if(_instance!!._hideDelegate != null) {
                _instance!!._hideDelegate!!.adDidHide()
                _instance!!._hideDelegate = null

                // Reloading is asked for the first location whose zone id matches the closed ad's
                // zone.
                _instance!!.shouldLoadAnother(_instance!!.getLocationForZoneId(ad!!.zoneID)!!, true)
            }

            // Reset here so the next reward video starts without a reward.
            _instance!!.didGiveReward = false
        }
    }
}
