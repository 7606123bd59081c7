/*
 * The manager's constructor ties every network to itself, so each network can report back through
 * the internal calls below. Events go straight on to the app's analytics delegate. When a network
 * can't fill a location, the manager searches its list again, starting just after that network.
 */
package com.synotor.wmads

import android.content.Context
import com.synotor.wmads.interfaces.IWMAdsAnalyticsDelegate
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.networks.WMSuperAd.WMAdsAnalyticsNotifications
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation

/**
 * Runs the started networks in priority order: a location is loaded from the first network that
 * has it, and one that can't fill it hands it on to the next; events go to the app's delegate.
 */
class WMAdsManager(private val context: Context, val networks: List<WMSuperAd>, private val analyticsDelegate: IWMAdsAnalyticsDelegate) {

    init {
        networks.forEach { it._manager = this }
    }

    fun loadFullScreenAds(location: WMAdsLocation): Boolean {
        return loadFrom(0, location)
    }

    internal fun loadAnotherAd(network: WMSuperAd, location: WMAdsLocation) {
        // The search starts just after the reporting network. With three networks and the second
        // reporting, only the third is asked. indexOf gives -1 for a network not in the list, so
        // the search then starts at the first network.
        loadFrom(networks.indexOf(network) + 1, location)
    }

    internal fun sendEvent(network: WMSuperAd, notification: WMAdsAnalyticsNotifications, description: String?, isRewardVideo: Boolean) {
        analyticsDelegate.onAdsAnalyticsEvent(network, notification, description, isRewardVideo)
    }

    // No wrap-around: once the last network is passed, the chain ends.
    private fun loadFrom(first: Int, location: WMAdsLocation): Boolean {
        // drop past the end gives an empty list, and a location that no network holds also gives
        // false.
        val network = networks.drop(first).firstOrNull { it.hasLocation(location) } ?: return false
        return network.loadFullScreenAds(context, location)
    }
}
