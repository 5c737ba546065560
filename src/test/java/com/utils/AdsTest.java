/*
 * Drives the game's three ad services through caching, showing and rewarding, and reads the
 * results from each network's log tag and from the native log. Each test starts from the state
 * that start-up left, with one AdMob interstitial load made and the Unity rewarded video ready.
 */
package com.utils;

import com.belrelio.blocky_roads.GameHarness;
import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsTest extends GameHarness
{
	/**
	 * Counts exact matches, so repeated loads or shows can be told apart.
	 */
	private static int adLogs(String tag, String message)
	{
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.equals(message))
				count++;
		}
		return count;
	}

	@Test
	public void admobInterstitialIsCachedAtStartShownWhenLoadedAndCachedAgain() throws Exception
	{
		assertEquals(1, adLogs("AdMob", "interstitial load: YOUR_ADMOB_INTERSTITIAL_ID"));

		// From the game's thread: the show is posted, the next ad is requested but not yet loaded.
		AtomicBoolean first = new AtomicBoolean();
		AtomicBoolean second = new AtomicBoolean(true);
		offMainThread(() -> {
			first.set(Admob.getInstance().ShowInterstitial());
			second.set(Admob.getInstance().ShowInterstitial());
		});
		assertTrue(first.get());
		assertFalse(second.get());
		// Running the looper performs the posted show and the second load, after which an ad is
		// ready again.
		idle();
		assertEquals(1, adLogs("AdMob", "interstitial shown: YOUR_ADMOB_INTERSTITIAL_ID"));
		assertEquals(2, adLogs("AdMob", "interstitial load: YOUR_ADMOB_INTERSTITIAL_ID"));
		assertTrue(Admob.getInstance().ShowInterstitial());
	}

	@Test
	public void admobCachesAgainAfterAFailedLoad()
	{
		Admob admob = new Admob();
		// An empty id makes the load fail; a show then returns false and starts another load.
		admob.Init(activity, null, null, "");
		assertEquals(1, adLogs("AdMob", "interstitial load: "));
		assertFalse(admob.ShowInterstitial());
		assertEquals(2, adLogs("AdMob", "interstitial load: "));
	}

	@Test
	public void chartboostInterstitialsCacheShowAndCacheAgain()
	{
		ChartBoost chartBoost = ChartBoost.getInstance();
		// A null location is the "Default" location, as the cache and show lines show.
		assertFalse(chartBoost.hasCachedInterstitial(null));
		chartBoost.cacheInterstitial(null);
		assertTrue(chartBoost.hasCachedInterstitial("Default"));

		assertTrue(chartBoost.showInterstitial(null));
		assertEquals(1, adLogs("Chartboost", "interstitial shown: Default"));
		assertTrue("cached again after display", chartBoost.hasCachedInterstitial(null));
		// Back closes the displayed ad rather than the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue("cached again after dismiss", chartBoost.hasCachedInterstitial(null));

		chartBoost.setDisplayInterstitial(false);
		// With display turned off, a show logs no new display.
		chartBoost.showInterstitial(null);
		assertEquals(1, adLogs("Chartboost", "interstitial shown: Default"));

		// Showing a location with nothing cached returns false and caches an ad for next time.
		assertFalse(chartBoost.showInterstitial("Level"));
		assertTrue("cached instead", chartBoost.hasCachedInterstitial("Level"));
	}

	@Test
	public void chartboostRewardedVideoRewardsOnClose()
	{
		Chartboost.setReward(25);
		ChartBoost.getInstance().cacheRewardedVideoAd("Shop");
		assertTrue(ChartBoost.getInstance().hasCachedRewardedVideoAd("Shop"));
		ChartBoost.getInstance().showRewardedVideoAd("Shop");
		// Nothing reaches native while the video is open; closing it with back reports the
		// location and the reward set above.
		assertTrue(settledNativeLog().isEmpty());
		activity.onBackPressed();
		assertEquals("onDidShowRewardedVideoAd(Shop, 25)", awaitNative("onDidShowRewardedVideoAd"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void chartboostRewardedVideoWithNoneCachedAnswersZeroAndCachesOne()
	{
		ChartBoost.getInstance().showRewardedVideoAd(null);
		// With nothing cached the reward is 0, and one video is cached for next time.
		assertEquals("onDidShowRewardedVideoAd(Default, 0)", awaitNative("onDidShowRewardedVideoAd"));
		assertTrue(ChartBoost.getInstance().hasCachedRewardedVideoAd(null));
	}

	@Test
	public void unityAdsRewardOnlyForACompletedVideo()
	{
		UnityAds unityAds = UnityAds.getInstance();
		assertTrue(unityAds.hasCachedRewardedVideoAd("rewardedVideo"));
		unityAds.showRewardedVideoAd("rewardedVideo");
		// Start-up init already made this placement ready, and a completed video reports true.
		assertEquals("onVideoAdFinished(true)", awaitNative("onVideoAdFinished"));
	}

	@Test
	public void unityAdsNoRewardOnAnErrorOrWhenNothingIsReady()
	{
		UnityAds unityAds = UnityAds.getInstance();
		// Init with an empty id reports an error to native as false and leaves nothing ready; a
		// show then also reports false, giving two messages.
		unityAds.init(activity, activity.mGLSurfaceView, "");
		assertEquals("onVideoAdFinished(false)", awaitNative("onVideoAdFinished"));
		assertFalse(unityAds.hasCachedRewardedVideoAd("rewardedVideo"));
		unityAds.showRewardedVideoAd("rewardedVideo");
		drainGLThread();
		assertEquals("[onVideoAdFinished(false), onVideoAdFinished(false)]", settledNativeLog().toString());
	}
}
