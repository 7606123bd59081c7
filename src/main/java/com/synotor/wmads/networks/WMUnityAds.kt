/*
 * Adapts the Unity Ads SDK to the WMSuperAd contract by mapping each WMAdsLocation to a zone id
 * held in a dictionary. One shared instance comes from startFullScreenNetwork, which must run
 * first because it fills _zoneKeys and registers the instance as the SDK listener. The show
 * methods store the caller's delegate and location, and the SDK callbacks then send start, finish
 * and error events to whichever delegate is set before clearing it. Readiness checks report "No
 * Ads" through sendEvent.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.FinishState
import com.unity3d.ads.UnityAds.UnityAdsError
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.utils.WMDictionary

class WMUnityAds : WMSuperAd(), IUnityAdsListener {

    /**
     * Set only by showFullScreenAdsWithDelegate; while non-null, a full-screen ad is taken to be
     * on screen, and it is cleared on finish or error.
     */
    internal var _hideDelegate: IWMFullScreenAdDelegate? = null
    /**
     * Reward-video delegate, set by showRewardVideoWithDelegate and cleared after the reward and
     * hide callbacks or on error.
     */
    internal var _delegate: IWMRewardVideoDelegate? = null

    /**
     * Reading this before startFullScreenNetwork throws; the methods that catch Exception turn
     * that into false.
     */
    internal lateinit var _zoneKeys: WMDictionary

    /**
     * SDK callbacks carry only a placement id, so the retries after finish or error use this
     * location from the latest show.
     */
    internal var _lastLocation: WMAdsLocation = WMAdsLocation.FullScreenDefault

    override fun isLoaded(location: WMAdsLocation): Boolean {
        try {
            // Any exception, including a location with no zone id, yields false.
            return UnityAds.isReady(getZoneIdForLocation(location))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Starts no load itself; it only checks readiness and asks loadAnotherAd for a fallback when
     * nothing is ready.
     */
    override fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean {
        try {
            val isReady = UnityAds.isReady(getZoneIdForLocation(location))

            if (!isReady) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", false)
                loadAnotherAd(location)
            }

            return isReady
        } catch (e: Exception) {
            e.printStackTrace()
            loadAnotherAd(location)
            return false
        }
    }

    override fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean {
        try {
            if (UnityAds.isReady(getZoneIdForLocation(location))) {
                // The delegate and location are stored before show so that onUnityAdsStart and
                // onUnityAdsFinish can reach them.
                this._hideDelegate = delegate
                this._lastLocation = location
                UnityAds.show(this._hideDelegate!!.activityContext, getZoneIdForLocation(location))
                sendEvent(WMAdsAnalyticsNotifications.Show, null, false)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean {
        try {
            if (UnityAds.isReady(getZoneIdForLocation(location))) {
                this._delegate = delegate
                this._lastLocation = location
                // The true flag marks the analytics event as a reward video, unlike the
                // full-screen path.
                sendEvent(WMAdsAnalyticsNotifications.Show, null, true)
                UnityAds.show(this._delegate!!.activityContext, getZoneIdForLocation(location))
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Only checks readiness; the reward flag on the error event is true.
     */
    override fun checkRewardVideo(location: WMAdsLocation): Boolean {
        try {
            if (!UnityAds.isReady(getZoneIdForLocation(location))) {
                sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads", true)
                return false
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun cacheRewardVideo(location: WMAdsLocation) {

    }

    override fun hasLocation(location: WMAdsLocation): Boolean {
        try {
            // A location with no key makes getZoneIdForLocation throw, which is caught here and
            // gives false.
            return getZoneIdForLocation(location) != ""
        } catch (e: Exception) {
        }
        return false
    }

    // Life Cycle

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

    // User consent
    override fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean) {

    }

    // UTILS

    // Throws if no zone id is configured for the location
    private fun getZoneIdForLocation(location: WMAdsLocation): String {
        // Prefixing "" turns the stored object into its string form; the !! throws when the key is
        // absent.
        return "" + _zoneKeys.getObjectforKey(location)!!
    }

    override fun onUnityAdsReady(placementId: String) {}

    override fun onUnityAdsStart(placementId: String) {
        // Only VideoDefault and VideoHome count as reward video; a start on any other zone is
        // treated as a full-screen ad. A location without a zone id matches no zone.
        val isVideo = listOf(WMAdsLocation.VideoDefault, WMAdsLocation.VideoHome).any { hasLocation(it) && placementId == getZoneIdForLocation(it) }
        try {

            // Example: a start on the zone for VideoHome with _delegate set calls
            // onWillDisplayRewardVideo, but if only _hideDelegate is set, nothing is called.
            if (this._delegate != null && isVideo) {
                this._delegate!!.onWillDisplayRewardVideo()
            } else if (this._hideDelegate != null && !isVideo) {
                this._hideDelegate!!.adDidShow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onUnityAdsFinish(placementId: String, finishState: FinishState) {


        try {
            // The two blocks have separate try blocks, so a failure in the reward callbacks still
            // lets the full-screen cleanup run.
            if (this._delegate != null) {
                // Reward is granted only for COMPLETED, so a skipped video passes false.
                this._delegate!!.rewardVideoGiveReward(finishState == FinishState.COMPLETED)
                this._delegate!!.videoDidHide()
                this._delegate = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // if hide delegate not null - this is a full screen ad
        try {
            if (this._hideDelegate != null) {
                this._hideDelegate!!.adDidHide()
                this.shouldLoadAnother(this._lastLocation, true)
                this._hideDelegate = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onUnityAdsError(unityAdsError: UnityAdsError, message: String) {
        // The event counts as a reward video whenever no full-screen delegate is set.
        sendEvent(WMAdsAnalyticsNotifications.Error, "Fail", this._hideDelegate == null)

        // Retries use the last shown location; the error names no zone. If both delegates are
        // set, another ad is requested twice.
        if (this._delegate != null) {
            this._delegate = null
            this.loadAnotherAd(this._lastLocation)
        }
        if (this._hideDelegate != null) {
            this._hideDelegate = null
            this.loadAnotherAd(this._lastLocation)
        }

    }

    companion object {

        var isDebugMode: Boolean = false

        private var _instance: WMUnityAds? = null

        /**
         * Only the first call's arguments take effect, and later calls return the existing
         * instance.
         */
        fun startFullScreenNetwork(activity: Activity,  key: String,  zoneKeys: WMDictionary,  needConsent: Boolean = false,  userGaveConsent: Boolean = true): WMUnityAds {

            // If instance is null, create a new instance.
            if (_instance == null) {
                _instance = WMUnityAds()
                // Zone keys are set before initialize so that any SDK callback can resolve zone
                // ids.
                _instance!!._zoneKeys = zoneKeys
                UnityAds.initialize(activity, key, _instance)
                // isDebugMode is read once, at first creation, so changing it later does not reach
                // the SDK.
                UnityAds.setDebugMode(WMUnityAds.isDebugMode)

            }

            return _instance!!
        }
    }

}
