/*
 * Connects the Cocos2d-x game code to the Chartboost SDK for interstitial, more-apps and
 * rewarded-video ads through one lazily created singleton. init must run first: it stores the
 * Activity, then on the UI thread starts the SDK and registers the delegate glue, whose callbacks
 * mostly forward to methods of getInstance(). Cache and show requests are posted to the UI thread,
 * and a null location becomes "Default". Interstitials and rewarded videos are requested again
 * after they are shown or dismissed. A rewarded video's reward waits in mLastReward until the
 * close callback, which hands it to the native onDidShowRewardedVideoAd on the GL thread.
 */
package com.utils;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChartBoost 
{
	/**
	 * Created on the first getInstance call, and the same object is returned after that.
	 */
	private static ChartBoost _instance = null;

	/**
	 * While this is false, _log writes nothing, so every log call in the class is silent.
	 */
	private final boolean mDebugMode = false;
	private final boolean mTestMode = false;

	/**
	 * Set by init. The cache and show methods post to this Activity's UI thread, so they need init
	 * to have run first. The lifecycle methods skip their work while it is null.
	 */
	public Activity activity = null;
	
	/**
	 * Gates both shouldDisplayInterstitial and shouldDisplayRewardedVideo, so turning it off
	 * through setDisplayInterstitial blocks both ad kinds whenever the SDK asks.
	 */
	private boolean mCanShowInterstitial = true;

	// Forwards the SDK callbacks to the singleton instance
	private ChartboostDelegate chartboostDelegateGlue = new ChartboostDelegate()
	{
		@Override
	    public boolean shouldDisplayInterstitial(String location)
	    {
	    	return ChartBoost.getInstance().shouldDisplayInterstitial(location);
	    }

	    @Override
	    public boolean shouldRequestInterstitial(String location)
	    {
	    	return ChartBoost.getInstance().shouldRequestInterstitial(location);
	    }

	    @Override
	    public void didCacheInterstitial(String location)
	    {
	    	ChartBoost.getInstance().didCacheInterstitial(location);
	    }

	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	    {
	    	ChartBoost.getInstance().didFailToLoadInterstitial(location, error);
	    }

	    @Override
	    public void didDismissInterstitial(String location)
	    {
	    	ChartBoost.getInstance().didDismissInterstitial(location);
	    }

	    @Override
	    public void didCloseInterstitial(String location)
	    {
	    	ChartBoost.getInstance().didCloseInterstitial(location);
	    }

	    @Override
	    public void didClickInterstitial(String location)
	    {
	    	ChartBoost.getInstance().didClickInterstitial(location);
	    }

	    @Override
	    public void didDisplayInterstitial(String location)
	    {
	    	// The SDK's display event maps onto didShowInterstitial, which requests the next ad
	    	// for the same location.
	    	ChartBoost.getInstance().didShowInterstitial(location);
	    }

	    @Override
	    public boolean shouldDisplayMoreApps(String location)
	    {
	    	// The location is dropped here because the more-apps handlers take no arguments.
	    	return ChartBoost.getInstance().shouldDisplayMoreApps();
	    }

	    @Override
	    public boolean shouldRequestMoreApps(String location)
	    {
	    	return ChartBoost.getInstance().shouldRequestMoreApps();
	    }

	    @Override
	    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
	    {
	    	ChartBoost.getInstance().didFailToLoadMoreApps();
	    }

	    @Override
	    public void didCacheMoreApps(String location)
	    {
	    	ChartBoost.getInstance().didCacheMoreApps();
	    }

	    @Override
	    public void didDismissMoreApps(String location)
	    {
	    	ChartBoost.getInstance().didDismissMoreApps();
	    }

	    @Override
	    public void didCloseMoreApps(String location)
	    {
	    	ChartBoost.getInstance().didCloseMoreApps();
	    }

	    @Override
	    public void didClickMoreApps(String location)
	    {
	    	ChartBoost.getInstance().didClickMoreApps();
	    }

	    @Override
	    public void didDisplayMoreApps(String location)
	    {
	    	ChartBoost.getInstance().didShowMoreApps();
	    }
	    
	    @Override
	    public boolean shouldDisplayRewardedVideo(String location)
	    {
	    	_log(String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", ((location != null) ? location: "null")));
	    	return ChartBoost.getInstance().shouldDisplayRewardedVideo(location);
	    }
	    
	    @Override
	    public void didCacheRewardedVideo(String location)
	    {
	    	ChartBoost.getInstance().didCacheRewardedVideo(location);
	    }
	    
	    @Override
	    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	    {
	    	ChartBoost.getInstance().didFailToLoadRewardedVideo(location, error);
	    }
	    
	    @Override
	    public void didDismissRewardedVideo(String location)
	    {
	    	_log(String.format("DID DISMISS REWARDED VIDEO '%s'", ((location != null) ? location: "null")));
	    	ChartBoost.getInstance().didDismissRewardedVideo(location);
	    }
	    
	    @Override
	    public void didCloseRewardedVideo(String location)
	    {
	    	_log(String.format("DID CLOSE REWARDED VIDEO '%s'", ((location != null) ? location: "null")));
	    	// Unlike most handlers, this calls the enclosing instance directly instead of going
	    	// through getInstance(). It delivers the reward saved by didCompleteRewardedVideo, or
	    	// 0 if no completion was recorded since the last delivery.
	    	onDidShowRewardedVideoAdCb(location);
	    }
	    
	    @Override
	    public void didClickRewardedVideo(String location)
	    {
	    	_log(String.format("DID CLICK REWARDED VIDEO '%s'", ((location != null) ? location: "null")));
	    }
		
		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			_log(String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", ((location != null) ? location: "null"), reward));
			// The reward is only stored here; the close callback delivers it and resets it.
			// Example: complete with reward 5, then close, and onDidShowRewardedVideoAd receives 5
			// while mLastReward returns to 0.
			mLastReward = reward;
		}
	    
	    @Override
	    public void didDisplayRewardedVideo(String location)
	    {
	    	_log(String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
	    }
	    
	    @Override
	    public void willDisplayVideo(String location)
	    {
	    	_log(String.format("WILL DISPLAY VIDEO '%s", location));
	    }

	    @Override
	    public void didFailToRecordClick(String location, CBError.CBClickError error)
	    {
	    	ChartBoost.getInstance().didFailToRecordClick();
	    }

	    
	};
	
	
	private void _log(final String _msg)
	{
		if(mDebugMode)
			Log.i("ChartBoost", _msg);
	}

	public static ChartBoost getInstance()
	{
		if (_instance == null)
			_instance = new ChartBoost();
		return _instance;
	}

	public void cacheInterstitial(String location) 
	{
		// A null location falls back to "Default". Every cache, check and show method uses the
		// same rule, so they all address the same location.
		final String _loc = (location == null ? "Default" : location);
		
		// The SDK call runs on the UI thread, and any exception is only passed to _log, so the
		// caller gets no signal that the cache request failed.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					_log("cacheInterstitial");
					Chartboost.cacheInterstitial(_loc);
				}
				catch (Exception e)
				{
					_log("cacheInterstitial - exp: " + e.toString());
				}
			}
		});
	}

	public void cacheRewardedVideoAd(String location) 
	{
		final String _loc = (location == null ? "Default" : location);
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					_log("cacheRewardedVideoAd");
					Chartboost.cacheRewardedVideo(_loc);
				}
				catch (Exception e)
				{
					_log("cacheRewardedVideoAd - exp: " + e.toString());
				}
			}
		});
	}

	public void didCacheInterstitial(String location) 
	{
		_log("didCacheInterstitial");
	}

	public void didCacheMoreApps() 
	{}

	public void didCacheRewardedVideo(String location) 
	{
		_log(String.format("DID CACHE REWARDED VIDEO: '%s'", ((location != null) ? location: "null")));
	}

	public void didClickInterstitial(String location)
	{}

	public void didClickMoreApps()
	{}

	public void didCloseInterstitial(String location)
	{}

	public void didCloseMoreApps()
	{}

	/**
	 * Requesting again on dismiss keeps an interstitial ready for the next showInterstitial at
	 * this location.
	 */
	public void didDismissInterstitial(String location) 
	{
		cacheInterstitial(location);
	}

	public void didDismissMoreApps() 
	{}

	public void didDismissRewardedVideo(String location) 
	{
		_log("didDismissRewardedVideo");
		// Requests the next rewarded video as soon as this one is dismissed, so a later
		// showRewardedVideoAd can find one cached.
		cacheRewardedVideoAd(location);
	}

	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
	{
		_log("didFailToLoadInterstitial - " + location + ", " + error.toString());
	}

	public void didFailToLoadMoreApps() 
	{}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) 
	{
		_log(String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", ((location != null) ? location: "null"), error.name()));
	}

	public void didFailToRecordClick()
	{}

	public void didShowInterstitial(String location)
	{
		_log("didShowInterstitial");
		// Requests the next ad as soon as this one is on screen; didDismissInterstitial requests
		// again once it goes away.
		cacheInterstitial(location);
	}

	public void didShowMoreApps() 
	{}
	
	public boolean hasCachedInterstitial(String location)
	{
		final String loc = (location == null ? "Default" : location);
		// Stays false if the SDK throws, so an error reads as nothing cached.
		boolean rc = false;
		try
		{
			rc = Chartboost.hasInterstitial(loc);
		}
		catch (Exception e)
		{
		}
		return rc;
	}

	public boolean hasCachedRewardedVideoAd(String location)
	{
		final String loc = (location == null ? "Default" : location);
		boolean rc = false;
		try
		{
			rc = Chartboost.hasRewardedVideo(loc);
		}
		catch (Exception e)
		{
		}
		_log("hasCachedRewardedVideoAd : " + rc);
		return rc;
	}

	/**
	 * Implemented in native code through JNI; its only caller is the runnable in
	 * onDidShowRewardedVideoAdCb, which runs on the GL thread.
	 */
	public native void onDidShowRewardedVideoAd(String loc, int rewardedAmount);
	
	/**
	 * The SDK is started, the delegate set and onCreate called in that order, all inside one
	 * UI-thread runnable. A failure is only passed to _log.
	 */
	public void init(Activity _t, final String _appId, final String appSign) 
	{
		activity = _t;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					Chartboost.startWithAppId(activity, _appId, appSign);
					Chartboost.setDelegate(chartboostDelegateGlue);
					Chartboost.onCreate(activity);
					_log("is inited....");
				}
				catch (Exception e)
				{
					_log("init - exp: " + e.toString());
				}
			}
		});
	}

	public boolean onBackPressed() 
	{
		// Returns true when the SDK throws.
		boolean rc = true;
		try
		{
			rc = Chartboost.onBackPressed();
		}
		catch (Exception e)
		{			
		}
		return rc;
	}

	public void onDestroy() 
	{
		// Nothing is forwarded until init has stored the activity; onPause, onResume, onStart and
		// onStop use the same check.
		if (activity != null)
		{
			_log("onDestroy");
			try
			{
				Chartboost.onDestroy(activity);
			}
			catch (Exception e)
			{			
			}
		}
	}

	
	/**
	 * Holds the reward from the latest completed rewarded video until it is delivered. The SDK
	 * callback and showRewardedVideoAd write it, and onDidShowRewardedVideoAdCb reads and clears
	 * it.
	 */
	private int mLastReward = 0;
	
	private void onDidShowRewardedVideoAdCb(final String location)
	{
		// Queue an event on the rendering thread
		
		final int _reward = mLastReward;
		
		// Clearing before queueing means a later close with no completion in between reports 0
		// rather than repeating this reward.
		mLastReward = 0;
		
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() 
		{
			@Override
			public void run() 
			{
				_log("onDidShowRewardedVideoAd - " + location + " reward:" + _reward);
				onDidShowRewardedVideoAd(location, _reward);
			}
		});
	}
	
	public void onPause() 
	{
		if (activity != null)
		{
			_log("onPause");
			try
			{
				Chartboost.onPause(activity);
			}
			catch (Exception e)
			{			
			}
		}
	}

	public void onResume() 
	{
		if (activity != null)
		{
			_log("onResume");
			try
			{
				Chartboost.onResume(activity);
			}
			catch (Exception e)
			{			
			}
		}
	}

	public void onStart() 
	{
		if (activity != null)
		{
			_log("onStart");
			try
			{
				Chartboost.onStart(activity);
			}
			catch (Exception e)
			{			
			}
		}
	}

	public void onStop() 
	{
		if (activity != null)
		{
			_log("onStop");
			try
			{
				Chartboost.onStop(activity);
			}
			catch (Exception e)
			{			
			}
		}
	}

	public void setDisplayInterstitial(boolean b)
	{
		mCanShowInterstitial = b;
	}

	public boolean shouldDisplayInterstitial(String location)
	{
		return mCanShowInterstitial;
	}

	public boolean shouldDisplayLoadingViewForMoreApps() 
	{
		return true;
	}

	public boolean shouldDisplayMoreApps()
	{
		return true;
	}

	public boolean shouldPauseClickForConfirmation()
	{
		return false;
	}

	public boolean shouldRequestInterstitial(String location)
	{
		return true;
	}

	public boolean shouldRequestInterstitialsInFirstSession()
	{
		return true;
	}

	public boolean shouldRequestMoreApps()
	{
		return true;
	}
	
	public boolean shouldDisplayRewardedVideo(String location)
	{
		return mCanShowInterstitial;
	}
	
	public boolean showInterstitial(final String location) 
	{
		final String loc = (location == null ? "Default" : location);
		
		_log("showInterstitial @0");
		
		// Checked on the calling thread so the result can be returned. The UI-thread runnable then
		// acts on this snapshot without checking again.
		final boolean hasCached = hasCachedInterstitial(location); 
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					_log("showInterstitial @1");
					if (hasCached)
					{
						_log("showInterstitial @2");
						Chartboost.showInterstitial(loc);
					}
					else
						cacheInterstitial(loc);
				}
				catch (Exception e)
				{
					_log("showInterstitial - exp: " + e.toString());
				}
			}
		});
		
		// True means a show was requested; false means only a cache request was made.
		return hasCached;
	}

	public void showRewardedVideoAd(String location)
	{
		final String loc = (location == null ? "Default" : location);
		
		_log("chartboost->showRewardedVideoAd - 0");
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					_log("showRewardedVideoAd @1");
					// Unlike showInterstitial, the cache check runs here on the UI thread, and the
					// caller is told nothing.
					if (Chartboost.hasRewardedVideo(loc))
					{
						_log("showRewardedVideoAd @2");
						Chartboost.showRewardedVideo(loc);
					}
					else
					{
						// When nothing is cached, the native callback still fires with reward 0,
						// and a cache request follows for the next attempt.
						mLastReward = 0;
						onDidShowRewardedVideoAdCb(loc);
						cacheRewardedVideoAd(loc);
					}
				}
				catch (Exception e)
				{
					_log("showRewardedVideoAd - exp: " + e.toString());
				}
			}
		});
	}
	
}
