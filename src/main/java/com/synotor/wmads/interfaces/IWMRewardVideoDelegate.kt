/*
 * Handed to showRewardVideoWithDelegate: an activity, then callbacks before display, with the
 * reward outcome and on hide.
 */
package com.synotor.wmads.interfaces

import android.app.Activity

interface IWMRewardVideoDelegate {
    val activityContext: Activity

    fun onWillDisplayRewardVideo()

    fun rewardVideoGiveReward(didGiveReward: Boolean)

    fun videoDidHide()
}
