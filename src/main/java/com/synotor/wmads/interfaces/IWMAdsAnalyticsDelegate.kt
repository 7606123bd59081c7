/*
 * Receives each event a manager forwards, with its network, its kind, an optional description and
 * whether a reward video raised it.
 */
package com.synotor.wmads.interfaces

import com.synotor.wmads.networks.WMSuperAd

interface IWMAdsAnalyticsDelegate {
    fun onAdsAnalyticsEvent(network: WMSuperAd, notification: WMSuperAd.WMAdsAnalyticsNotifications, description: String?, isRewardVideo: Boolean)
}
