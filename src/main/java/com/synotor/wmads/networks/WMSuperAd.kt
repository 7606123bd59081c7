/*
 * Base for each ad network. It declares the load, show, reward-video, consent and
 * activity-lifecycle calls a network must answer. It also gives subclasses three helpers that
 * reach the manager through _manager. Events and fallbacks leave a network only after a
 * WMAdsManager has been built with it. Until then the helpers drop them.
 */
package com.synotor.wmads.networks

import android.app.Activity
import android.content.Context
import com.synotor.wmads.WMAdsManager
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate

abstract class WMSuperAd {

    enum class WMAdsLocation { FullScreenDefault, FullScreenHome, VideoDefault, VideoHome }

    enum class WMAdsAnalyticsNotifications { Load, Show, Click, Error }

    // Set by the WMAdsManager that runs this network; while it is null the calls below do nothing.
    internal var _manager: WMAdsManager? = null

    abstract fun isLoaded(location: WMAdsLocation): Boolean

    abstract fun loadFullScreenAds(context: Context, location: WMAdsLocation): Boolean

    abstract fun showFullScreenAdsWithDelegate(delegate: IWMFullScreenAdDelegate, location: WMAdsLocation): Boolean

    abstract fun showRewardVideoWithDelegate(delegate: IWMRewardVideoDelegate, location: WMAdsLocation): Boolean

    abstract fun checkRewardVideo(location: WMAdsLocation): Boolean

    abstract fun cacheRewardVideo(location: WMAdsLocation)

    /**
     * The manager skips any network that answers false here before it asks for a load.
     */
    abstract fun hasLocation(location: WMAdsLocation): Boolean

    abstract fun updateUserConsent(needConsent: Boolean, userGaveConsent: Boolean)

    abstract fun onCreate(activity: Activity)

    abstract fun onResume(activity: Activity)

    abstract fun onPause(activity: Activity)

    abstract fun onStart(activity: Activity)

    abstract fun onStop(activity: Activity)

    abstract fun onDestroy(activity: Activity)

    abstract fun onBackPressed(): Boolean

    /**
     * description defaults to null and isRewardVideo to false, so a full-screen event needs only
     * its kind.
     */
    protected fun sendEvent(notification: WMAdsAnalyticsNotifications, description: String? = null, isRewardVideo: Boolean = false) {
        _manager?.sendEvent(this, notification, description, isRewardVideo)
    }

    // This network could not fill the location: the manager tries the networks after it.
    protected fun loadAnotherAd(location: WMAdsLocation) {
        _manager?.loadAnotherAd(this, location)
    }

    /**
     * Unlike loadAnotherAd, this restarts the search at the manager's first network, so the
     * calling network may be asked again. When loadAnother is false, nothing happens.
     */
    protected fun shouldLoadAnother(location: WMAdsLocation, loadAnother: Boolean) {
        if (loadAnother) _manager?.loadFullScreenAds(location)
    }
}
