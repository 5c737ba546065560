package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial: a request is filled at once with a blank ad (or fails for an
 * empty unit id), and show opens and closes it.
 */
public class InterstitialAd
{
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		mAdListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		Log.i("AdMob", "interstitial load: " + mAdUnitId);
		// An unset unit id fails through the listener here; the real loadAd throws
		// IllegalStateException instead.
		if (mAdUnitId == null || mAdUnitId.isEmpty())
		{
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		mLoaded = true;
		mAdListener.onAdLoaded();
	}

	public void show()
	{
		if (!mLoaded)
			return;
		mLoaded = false;
		Log.i("AdMob", "interstitial shown: " + mAdUnitId);
		mAdListener.onAdOpened();
		mAdListener.onAdClosed();
	}
}
