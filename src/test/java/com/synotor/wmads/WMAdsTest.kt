/*
 * Tests the manager and the three networks against the stub SDKs. The test class is every
 * delegate: it records callbacks in calls and analytics events in events. Each test sets stub
 * switches to choose fills, skips and errors, then asserts on those two lists. Before each test,
 * start builds a fresh activity, resets every switch and starts the networks with their location
 * ids.
 */
package com.synotor.wmads

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.synotor.wmads.interfaces.IWMAdsAnalyticsDelegate
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate
import com.synotor.wmads.networks.WMAdColony
import com.synotor.wmads.networks.WMFacebookAds
import com.synotor.wmads.networks.WMSuperAd
import com.synotor.wmads.networks.WMSuperAd.WMAdsAnalyticsNotifications
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation.FullScreenDefault
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation.FullScreenHome
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation.VideoDefault
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation.VideoHome
import com.synotor.wmads.networks.WMUnityAds
import com.synotor.wmads.utils.WMDictionary
import com.unity3d.ads.UnityAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The networks are singletons that keep their first start for the whole run: each test either
// uses (network, location) pairs that no other test fills, or first brings its pair to a known state.
@RunWith(RobolectricTestRunner::class)
class WMAdsTest : IWMFullScreenAdDelegate, IWMRewardVideoDelegate, IWMAdsAnalyticsDelegate {

    /**
     * Set in start before any test runs, and serves the property that both show delegates declare.
     */
    override lateinit var activityContext: Activity
    /**
     * Delegate callbacks in the order they arrive, with the reward flag appended, as in "reward
     * false".
     */
    private val calls = mutableListOf<String>()
    /**
     * One string per event: class name, kind, description and reward flag, as in "WMAdColony Error
     * No Ads true".
     */
    private val events = mutableListOf<String>()
    private lateinit var adColony: WMAdColony
    private lateinit var facebook: WMFacebookAds
    private lateinit var unity: WMUnityAds

    override fun adDidShow() { calls += "adDidShow" }
    override fun adDidHide() { calls += "adDidHide" }
    override fun onWillDisplayRewardVideo() { calls += "onWillDisplayRewardVideo" }
    override fun rewardVideoGiveReward(didGiveReward: Boolean) { calls += "reward $didGiveReward" }
    override fun videoDidHide() { calls += "videoDidHide" }
    override fun onAdsAnalyticsEvent(network: WMSuperAd, notification: WMAdsAnalyticsNotifications, description: String?, isRewardVideo: Boolean) {
        events += "${network.javaClass.simpleName} $notification $description $isRewardVideo"
    }

    /**
     * Pairs are written location to id, so FullScreenDefault to "ac-fs" stores "ac-fs" under
     * FullScreenDefault; the swap matches addObjectForKey taking the value first.
     */
    private fun keys(vararg pairs: Pair<WMSuperAd.WMAdsLocation, String>) =
        WMDictionary().apply { pairs.forEach { addObjectForKey(it.second, it.first) } }

    /**
     * Building a manager ties the given networks to it and to this delegate. A network keeps that
     * manager until another is built, even across tests.
     */
    private fun manager(vararg networks: WMSuperAd) = WMAdsManager(activityContext, networks.toList(), this)

    @Before
    fun start() {
        activityContext = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The stub switches live in objects that outlast a test, so every one is reset; held set
        // to null makes AdColony answer at once.
        AdColony.fill = true; AdColony.skip = false; AdColony.held = null
        InterstitialAd.error = null; InterstitialAd.clicked = false
        UnityAds.ready = true; UnityAds.skip = false; UnityAds.showError = null
        // AdColony gets no VideoHome id and Unity no FullScreenHome id, which
        // locationsWithoutAnIdAreNotHeld relies on.
        adColony = WMAdColony.startFullScreenNetwork(activityContext, "app", keys(FullScreenDefault to "ac-fs", FullScreenHome to "ac-home", VideoDefault to "ac-video"), true, true)
        facebook = WMFacebookAds.startFullScreenNetwork(keys(FullScreenDefault to "fb-fs", FullScreenHome to "fb-home"))
        unity = WMUnityAds.startFullScreenNetwork(activityContext, "game", keys(FullScreenDefault to "u-fs", VideoDefault to "u-video"))
    }

    @Test
    fun startConfiguresOnceAndReturnsTheSameNetwork() {
        // A later start with other ids is expected to return the network already started, not a
        // new one.
        assertSame(adColony, WMAdColony.startFullScreenNetwork(activityContext, "other", WMDictionary()))
        assertSame(facebook, WMFacebookAds.startFullScreenNetwork(WMDictionary()))
        assertSame(unity, WMUnityAds.startFullScreenNetwork(activityContext, "other", WMDictionary()))
        assertTrue(AdColony.getAppOptions().gdprRequired)
        // Unity is expected to report the location loaded even though no test has called a load on
        // it here.
        assertTrue(unity.isLoaded(FullScreenDefault))
    }

    @Test
    fun loadsAFullScreenAdFromTheFirstNetworkThatHasTheLocation() {
        // AdColony comes first and has an id for FullScreenDefault, so the manager hands it the
        // load.
        assertTrue(manager(adColony, facebook).loadFullScreenAds(FullScreenDefault))
        assertTrue(adColony.isLoaded(FullScreenDefault))
    }

    @Test
    fun locationsWithoutAnIdAreNotHeld() {
        assertFalse(adColony.hasLocation(VideoHome))
        assertFalse(unity.hasLocation(FullScreenHome))
        assertTrue(facebook.hasLocation(VideoHome)) // falls back on its FullScreenDefault id
        // No network in this manager holds VideoHome, so the search finds nothing and returns
        // false.
        assertFalse(manager(adColony).loadFullScreenAds(VideoHome))
    }

    @Test
    fun anUnfilledLocationIsLoadedByTheNextNetwork() {
        // AdColony's request goes unfilled, so FullScreenHome is expected to pass to Facebook, the
        // next network with an id for it.
        AdColony.fill = false
        manager(adColony, facebook).loadFullScreenAds(FullScreenHome)
        assertFalse(adColony.isLoaded(FullScreenHome))
        assertTrue(facebook.isLoaded(FullScreenHome))
    }

    @Test
    fun adColonyAnswersReachTheZonesThatAskedForThem() {
        // Built only to tie adColony and unity to a manager, so fallbacks and events have
        // somewhere to go.
        manager(adColony, unity)
        AdColony.fill = false; UnityAds.ready = false
        adColony.showFullScreenAdsWithDelegate(this, FullScreenDefault) // empties the zone
        // From here each AdColony request waits in held in request order: the reward video first,
        // then the full-screen load.
        val held = mutableListOf<() -> Unit>().also { AdColony.held = it }
        adColony.cacheRewardVideo(VideoDefault)
        adColony.loadFullScreenAds(activityContext, FullScreenDefault)
        // Drops the events of the show above, so only those from the answers run below are
        // counted.
        events.clear()
        held.removeAt(0)() // the reward video goes unfilled: no other network is asked
        assertEquals(listOf<String>(), events)
        AdColony.fill = true
        // With fill back on, the second answer fills the full-screen request, and the ad is
        // expected on FullScreenDefault, not on the video zone asked for first.
        held.removeAt(0)()
        assertTrue(adColony.isLoaded(FullScreenDefault))
    }

    @Test
    fun adColonyFallsBackOnlyForFullScreenLocations() {
        // Facebook is there as a possible fallback; the single expected event shows it is not
        // asked for a reward video.
        manager(adColony, facebook)
        AdColony.fill = false
        adColony.cacheRewardVideo(VideoDefault)
        // The reward flag is true and there is no Load from Facebook, only AdColony's No Ads
        // error.
        assertEquals(listOf("WMAdColony Error No Ads true"), events)
    }

    @Test
    fun showsAFullScreenAdThenLoadsTheNext() {
        val manager = manager(adColony, unity)
        manager.loadFullScreenAds(FullScreenDefault)
        // After its show, AdColony is expected to have the zone loaded again; with fill on, the
        // stub answers any new request at once.
        assertTrue(adColony.showFullScreenAdsWithDelegate(this, FullScreenDefault))
        assertTrue(adColony.isLoaded(FullScreenDefault))
        assertTrue(unity.showFullScreenAdsWithDelegate(this, FullScreenDefault))
        // Each show is expected to add adDidShow then adDidHide, in that order.
        assertEquals(listOf("adDidShow", "adDidHide", "adDidShow", "adDidHide"), calls)
    }

    @Test
    fun rewardVideosRewardAndHide() {
        // No manager is built here: the networks keep whichever manager an earlier test tied them
        // to. The callbacks checked come through the delegate passed to each show.
        adColony.cacheRewardVideo(VideoDefault)
        // AdColony is cached first, while Unity is checked with no cache call.
        assertTrue(adColony.checkRewardVideo(VideoDefault) && unity.checkRewardVideo(VideoDefault))
        assertTrue(adColony.showRewardVideoWithDelegate(this, VideoDefault))
        assertTrue(unity.showRewardVideoWithDelegate(this, VideoDefault))
        val shown = listOf("onWillDisplayRewardVideo", "reward true", "videoDidHide")
        // Both networks are expected to give the same three callbacks in order, with a reward of
        // true.
        assertEquals(shown + shown, calls)
    }

    @Test
    fun onlyACompletedVideoIsRewarded() {
        manager(unity)
        // With both stubs skipping, AdColony sends no reward and Unity finishes as SKIPPED.
        AdColony.skip = true; UnityAds.skip = true
        adColony.cacheRewardVideo(VideoDefault)
        adColony.showRewardVideoWithDelegate(this, VideoDefault)
        unity.showRewardVideoWithDelegate(this, VideoDefault)
        // A skipped video still calls back for both networks, but with a reward of false.
        val skipped = listOf("onWillDisplayRewardVideo", "reward false", "videoDidHide")
        assertEquals(skipped + skipped, calls)
        calls.clear(); events.clear()
        // The stub now calls onUnityAdsError instead of starting, so no delegate callback is
        // expected, yet a Show event comes before the Error.
        UnityAds.showError = UnityAds.UnityAdsError.SHOW_ERROR
        unity.showRewardVideoWithDelegate(this, VideoDefault)
        assertEquals(listOf<String>(), calls)
        assertEquals(listOf("WMUnityAds Show null true", "WMUnityAds Error Fail true"), events)
    }

    @Test
    fun consentChangesOnlyAdColonyOptions() {
        adColony.updateUserConsent(true, false)
        // Consent required but refused is expected to set the string to "0".
        assertEquals("0", AdColony.getAppOptions().gdprConsentString)
        adColony.updateUserConsent(false, true)
        val options = AdColony.getAppOptions()
        // Not required is expected to clear gdprRequired.
        assertFalse(options.gdprRequired)
        adColony.updateUserConsent(false, false) // never required and still not: untouched
        assertSame(options, AdColony.getAppOptions())
        adColony.updateUserConsent(true, true)
        // Consent required and given is expected to set the string to "1".
        assertEquals("1", AdColony.getAppOptions().gdprConsentString)
    }

    @Test
    fun eventsReachTheAppWithTheirNetwork() {
        manager(facebook).loadFullScreenAds(FullScreenDefault)
        // Clears the load's events so only those of the show are compared.
        events.clear()
        // The stub's show then calls onAdClicked between the impression and the dismissal.
        InterstitialAd.clicked = true
        assertTrue(facebook.showFullScreenAdsWithDelegate(this, FullScreenDefault))
        // The expected order is Click, then Load, then Show, all with no description and false for
        // a full-screen ad.
        assertEquals(listOf("WMFacebookAds Click null false", "WMFacebookAds Load null false", "WMFacebookAds Show null false"), events)
    }

    @Test
    fun facebookReusesALoadedAdUntilShownAndAFailedLoadFallsBack() {
        manager(facebook, unity)
        facebook.loadFullScreenAds(activityContext, FullScreenDefault)
        events.clear()
        facebook.loadFullScreenAds(activityContext, FullScreenDefault)
        // A second load while an ad is held is expected to send no event.
        assertEquals(listOf<String>(), events)
        // From here every Facebook load fails with "no fill", and Unity has nothing ready.
        InterstitialAd.error = AdError("no fill")
        UnityAds.ready = false
        facebook.showFullScreenAdsWithDelegate(this, FullScreenDefault)
        // Facebook's error carries the stub's message, Unity as the next network reports No Ads,
        // and Facebook's Load and Show for the ad it already held still follow.
        assertEquals(listOf("WMFacebookAds Error no fill false", "WMUnityAds Error No Ads false", "WMFacebookAds Load null false", "WMFacebookAds Show null false"), events)
        // After the show and the failed reload, Facebook is expected to hold no ad for the
        // location.
        assertFalse(facebook.isLoaded(FullScreenDefault))
    }
}
