package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK: once initialised with a game id, every placement is ready with
 * a blank video, and a shown video plays to its end.
 */
public class UnityAds
{
	public enum UnityAdsError
	{
		NOT_INITIALIZED, INVALID_ARGUMENT
	}

	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}

	private static IUnityAdsListener sListener = null;
	private static boolean sInitialized = false;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode)
	{
		sListener = listener;
		sInitialized = gameId != null && !gameId.isEmpty();
		if (!sInitialized)
			listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}

	/**
	 * The placement is ignored, so every placement is ready once initialised, unlike Unity Ads,
	 * which tracks each placement.
	 */
	public static boolean isReady(String placementId)
	{
		return sInitialized;
	}

	public static void show(Activity activity, String placementId)
	{
		if (!sInitialized)
		{
			sListener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
			return;
		}
		// Nothing plays: start and a completed finish reach the listener at once, on the caller's
		// thread.
		Log.i("UnityAds", "video shown: " + placementId);
		sListener.onUnityAdsStart(placementId);
		sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
