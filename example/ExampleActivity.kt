// An app's part: starts the three networks with its own ids, builds the manager, loads and shows a
// full-screen ad and a reward video, and prints each delegate callback and analytics event.
package com.synotor.wmads.example

import android.app.Activity
import android.os.Bundle
import com.synotor.wmads.WMAdsManager
import com.synotor.wmads.interfaces.IWMAdsAnalyticsDelegate
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMAdColony
import com.synotor.wmads.networks.WMFacebookAds
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation
import com.synotor.wmads.networks.WMUnityAds
import com.synotor.wmads.utils.WMDictionary

/**
 * One activity is every delegate: it is passed to each show and to the manager for analytics
 * events.
 */
class ExampleActivity : Activity(), IWMFullScreenAdDelegate, IWMRewardVideoDelegate, IWMAdsAnalyticsDelegate {

    /**
     * Both delegate interfaces declare activityContext, so this one property answers for both.
     */
    override val activityContext: Activity
        get() = this

    /**
     * Gives every location an id made from the network name and location name. For "unity" and
     * FullScreenHome the id is "unity-FullScreenHome". addObjectForKey takes the value first.
     */
    private fun ids(network: String) = WMDictionary().apply {
        WMAdsLocation.values().forEach { addObjectForKey("$network-$it", it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adColony = WMAdColony.startFullScreenNetwork(this, "example-app", ids("adcolony"))
        val facebook = WMFacebookAds.startFullScreenNetwork(ids("facebook"))
        val unity = WMUnityAds.startFullScreenNetwork(this, "example-game", ids("unity"))
        // The list order is the priority order: AdColony first, then Facebook, then Unity.
        // Building the manager must come before the loads below, or their events and fallbacks go
        // nowhere.
        val manager = WMAdsManager(this, listOf(adColony, facebook, unity), this)

        // The returned flag is ignored; the show below finds a loaded network by asking each one.
        manager.loadFullScreenAds(WMAdsLocation.FullScreenDefault)
        // If no network reports the location loaded yet, nothing is shown.
        manager.networks.firstOrNull { it.isLoaded(WMAdsLocation.FullScreenDefault) }
            ?.showFullScreenAdsWithDelegate(this, WMAdsLocation.FullScreenDefault)

        // The manager has no reward-video call, so the video is cached on AdColony directly and no
        // other network is involved.
        adColony.cacheRewardVideo(WMAdsLocation.VideoDefault)
        // Shows only when AdColony reports a video for the location.
        if (adColony.checkRewardVideo(WMAdsLocation.VideoDefault)) {
            adColony.showRewardVideoWithDelegate(this, WMAdsLocation.VideoDefault)
        }
    }

    override fun adDidShow() = println("adDidShow")

    override fun adDidHide() = println("adDidHide")

    override fun onWillDisplayRewardVideo() = println("onWillDisplayRewardVideo")

    override fun rewardVideoGiveReward(didGiveReward: Boolean) = println("rewardVideoGiveReward($didGiveReward)")

    override fun videoDidHide() = println("videoDidHide")

    /**
     * A null description prints as an empty string.
     */
    override fun onAdsAnalyticsEvent(network: WMSuperAd, notification: WMSuperAd.WMAdsAnalyticsNotifications, description: String?, isRewardVideo: Boolean) =
        println("event ${network.javaClass.simpleName}: $notification ${description ?: ""} rewardVideo=$isRewardVideo")
}
