// Stand-in for the Unity Ads SDK, which no registry here serves: only the members that WMUnityAds
// uses. It plays the ad service at once: an initialized placement is ready, a shown one starts and finishes.
package com.unity3d.ads

import android.app.Activity

interface IUnityAdsListener {
    fun onUnityAdsReady(placementId: String)
    fun onUnityAdsStart(placementId: String)
    fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState)
    fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String)
}

object UnityAds {

    enum class FinishState { SKIPPED, COMPLETED }

    enum class UnityAdsError { SHOW_ERROR }

    // Switches a caller may set: placements are not ready; a shown video is skipped; a show fails.
    var ready = true
    var skip = false
    var showError: UnityAdsError? = null

    private var listener: IUnityAdsListener? = null
    private var debugMode = false

    fun initialize(activity: Activity, gameId: String, unityAdsListener: IUnityAdsListener?) {
        listener = unityAdsListener
    }

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    /**
     * The placement id is ignored and every placement answers alike, whereas the real
     * UnityAds.isReady tells whether that one placement has an ad ready.
     */
    fun isReady(placementId: String): Boolean = listener != null && ready

    fun show(activity: Activity, placementId: String) {
        val unityAdsListener = listener ?: return
        val error = showError
        if (error != null) return unityAdsListener.onUnityAdsError(error, "$placementId could not be shown")
        if (debugMode) println("UnityAds: showing $placementId")
        unityAdsListener.onUnityAdsStart(placementId)
        unityAdsListener.onUnityAdsFinish(placementId, if (skip) FinishState.SKIPPED else FinishState.COMPLETED)
    }
}
