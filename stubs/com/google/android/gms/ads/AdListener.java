package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: the callbacks that the stand-in ads make.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdClosed()
	{
	}
}
