package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: every cache request is filled at once with a blank ad. A shown
 * ad stays open until onBackPressed closes it; a rewarded video plays to its end first and reports
 * the reward set here.
 */
public class Chartboost
{
	private static ChartboostDelegate sDelegate = null;
	private static final Set<String> sInterstitials = new HashSet<String>();
	private static final Set<String> sRewardedVideos = new HashSet<String>();
	private static String sOpenLocation = null;
	private static boolean sOpenIsVideo = false;
	private static int sReward = 0;

	/** The reward that a completed rewarded video reports. */
	public static void setReward(int reward)
	{
		sReward = reward;
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		// This call only logs here; the real call sets up the SDK with this app id and signature.
		Log.i("Chartboost", "started: " + appId);
	}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		sDelegate = delegate;
	}

	/**
	 * These lifecycle calls do nothing here; in the real SDK they tie its ads to the activity's
	 * lifecycle.
	 */
	public static void onCreate(Activity activity) { }
	public static void onStart(Activity activity) { }
	public static void onResume(Activity activity) { }
	public static void onPause(Activity activity) { }
	public static void onStop(Activity activity) { }
	public static void onDestroy(Activity activity) { }

	public static void cacheInterstitial(String location)
	{
		// The delegate is read without a null check, so setDelegate must come first; the real SDK
		// runs without a delegate.
		if (sDelegate.shouldRequestInterstitial(location))
		{
			sInterstitials.add(location);
			sDelegate.didCacheInterstitial(location);
		}
	}

	public static boolean hasInterstitial(String location)
	{
		return sInterstitials.contains(location);
	}

	public static void showInterstitial(String location)
	{
		if (!sInterstitials.contains(location))
		{
			sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
		else if (sDelegate.shouldDisplayInterstitial(location))
		{
			sInterstitials.remove(location);
			open(location, false);
			sDelegate.didDisplayInterstitial(location);
		}
	}

	public static void cacheRewardedVideo(String location)
	{
		sRewardedVideos.add(location);
		sDelegate.didCacheRewardedVideo(location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return sRewardedVideos.contains(location);
	}

	public static void showRewardedVideo(String location)
	{
		if (!sRewardedVideos.contains(location))
		{
			sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
		else if (sDelegate.shouldDisplayRewardedVideo(location))
		{
			sRewardedVideos.remove(location);
			sDelegate.willDisplayVideo(location);
			open(location, true);
			sDelegate.didDisplayRewardedVideo(location);
			sDelegate.didCompleteRewardedVideo(location, sReward);
		}
	}

	private static void open(String location, boolean isVideo)
	{
		Log.i("Chartboost", (isVideo ? "rewarded video shown: " : "interstitial shown: ") + location);
		sOpenLocation = location;
		sOpenIsVideo = isVideo;
	}

	/**
	 * Closes the open ad and answers true; false when none is open.
	 */
	public static boolean onBackPressed()
	{
		String location = sOpenLocation;
		if (location == null)
			return false;
		sOpenLocation = null;
		if (sOpenIsVideo)
		{
			sDelegate.didCloseRewardedVideo(location);
			sDelegate.didDismissRewardedVideo(location);
		}
		else
		{
			sDelegate.didCloseInterstitial(location);
			sDelegate.didDismissInterstitial(location);
		}
		return true;
	}
}
