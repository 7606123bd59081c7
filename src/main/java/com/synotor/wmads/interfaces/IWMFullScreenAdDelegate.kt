/*
 * Handed to showFullScreenAdsWithDelegate: an activity and callbacks for when the ad shows and
 * hides.
 */
package com.synotor.wmads.interfaces

import android.app.Activity

interface IWMFullScreenAdDelegate {
    val activityContext: Activity

    fun adDidShow()

    fun adDidHide()
}
