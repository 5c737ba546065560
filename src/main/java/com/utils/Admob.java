/*
 * Wraps Google Mobile Ads for one activity: a bottom-anchored smart banner and a single cached
 * interstitial, all behind a lazily created singleton. Init stores the shared static activity,
 * adds the banner hidden to the given FrameLayout, asks for its first ad and starts caching an
 * interstitial. SetPosition and SetVisible post banner changes to the UI thread, and making the
 * banner visible asks for a fresh ad. ShowInterstitial gives a loaded ad to the UI thread to show,
 * drops its reference and starts caching the next one. The other methods read the activity that
 * Init sets.
 */
package com.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Admob
{
	/**
	 * Gates only _log output; SetPosition and the exception logs in SetPosition and SetVisible
	 * always write.
	 */
	private static boolean mDebug=false;
    /**
     * When true, every ad request built in this class registers the fixed test device id.
     */
    private static boolean mTestMode = false;
    
	private static void _log( String text) { if(mDebug)Log.i("game", "AdMob Java - " + text); };
	
	private static Admob instance=null;
    public static Activity activity = null;
    private AdView admobView = null;
	/**
	 * Volatile because the ad listener and UI-thread runnables write these fields while callers on
	 * other threads read them.
	 */
	private volatile InterstitialAd interstitial = null;
	/**
	 * Set true only by onAdLoaded, and reset to false whenever a new ad object is created.
	 */
	private volatile boolean interstitialLoaded=false;
	/**
	 * Empty until Init; if Init passes null, no interstitial is ever cached.
	 */
	private String interstitialID="";
    
	/**
	 * Codes accepted by SetPosition; any other value leaves the banner's layout unchanged.
	 */
	private final int PosBottomLeft=0;
	private final int PosBottomCenter=1;
	private final int PosBottomRight=2;
	
	public static Admob getInstance()
	{
		if(instance==null)instance=new Admob();
		return instance;
	}
	 
	/**
	 * Creates an ad only when none exists, so calls made while one is loading or loaded do
	 * nothing. The object is built on the calling thread, but loadAd is posted to the UI thread.
	 */
	public void CacheInterstitial()
	{
		if(interstitial==null)
		{
			interstitialLoaded = false;
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(interstitialID);
			_log("CacheInterstitial: " + interstitial);
			interstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					// Clearing the reference lets the next ShowInterstitial call start a new cache
					// attempt.
					interstitial = null;
					_log("failed to load ad - " + errorCode);
				}
				@Override
				public void onAdLoaded() {
					interstitialLoaded = true;
					_log("interstitial onAdLoaded");
				}
			});

			// Local copy so the runnable loads this exact ad even if the field is cleared or
			// replaced before it runs.
			final InterstitialAd _interstitial = interstitial;
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					try
					{
                        AdRequest adRequest = mTestMode ?
                            new AdRequest.Builder().addTestDevice("1374A3481B1B3861657D2371865A16E2").build() :
                            new AdRequest.Builder().build();
                            
						_interstitial.loadAd(adRequest);
					}
					catch(Exception ex){ interstitial = null; _log("loadAd" + ex); }
					catch(Error ex){ interstitial = null; _log("loadAd" + ex); }
				}
			});
		}
	}
	
    
	/**
	 * The banner is built only when both the banner id and the layout are non-null. Any exception
	 * during setup is swallowed, which can leave the banner or the interstitial unset.
	 */
	public void Init(Activity _activity, FrameLayout _layout, String _bannerID, String _interstitialID)
	{
		activity=_activity;
		
		try
		{
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			float fDensity = metrics.density;
			_log("density2:" + fDensity);
			if(_bannerID != null && _layout != null)
			{
                admobView = new AdView(activity);
                admobView.setAdSize(AdSize.SMART_BANNER);
                admobView.setAdUnitId(_bannerID);
                
				// Starts at bottom center, the same placement as PosBottomCenter.
				LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
				_layout.addView(admobView, params);
				// The ad is requested now, but the view stays hidden until SetVisible(true).
				admobView.setVisibility(View.GONE);//Starts not visible
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if(mTestMode)
                                admobView.loadAd((new AdRequest.Builder()).addTestDevice("1374A3481B1B3861657D2371865A16E2").build());
                            else
                                admobView.loadAd((new AdRequest.Builder()).build());
                        }
                        catch(Exception ex){}
                    }
                });
			}
			interstitialID = _interstitialID;
			if(interstitialID != null)
				CacheInterstitial();
		}
		catch(Exception ex)	{ }
	}
    
	/**
	 * Posts the layout change to the UI thread; for example _pos 2 yields Gravity.BOTTOM |
	 * Gravity.RIGHT.
	 */
	void SetPosition(final int _pos)
	{
        Log.i("game", "Java Admob setPosition pos:" + _pos);
		if(	admobView != null)
		{
            try
            {
				activity.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        LayoutParams params=null;
                        if(_pos==PosBottomLeft)
                            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
                        else if(_pos==PosBottomCenter)
                            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                        else if(_pos==PosBottomRight)
                            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                        
                        if(params!=null)admobView.setLayoutParams(params);
                    }
                });
            }
			catch(Exception ex) { Log.i("game", "Ad::SetPosition ex: " + ex); }
		}
	};

	void SetVisible(final boolean fVisible)
	{
		_log("SetVisible:  " + fVisible);
		if( admobView!= null)
		{
			try
            {
				activity.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        // Each call with true both shows the banner and requests a new ad,
                        // refreshing its content.
                        admobView.setVisibility(fVisible ? View.VISIBLE : View.GONE);
                        
                        if(fVisible)
                        {
                            if(mTestMode)
                                admobView.loadAd(new AdRequest.Builder().addTestDevice("1374A3481B1B3861657D2371865A16E2").build());
                            else
                                admobView.loadAd(new AdRequest.Builder().build());
                        }
					}
                });
            }
			catch(Exception ex) { Log.i("game", "Ad::SetVisible ex: " + ex); }
		}
	};

	/**
	 * Returns true once a loaded ad has been handed to the UI thread, without waiting for it to
	 * appear. If an ad exists but has not finished loading, it returns false and makes no new
	 * request, because the field is still non-null.
	 */
	public boolean ShowInterstitial()
	{
		final InterstitialAd _interstitial;
		boolean result=false;
		 
		_log("ShowInterstitial - @1");
		if(interstitial != null && interstitialLoaded )
		{
			_log("ShowInterstitial - has cached ad");
			_interstitial = interstitial;
			// Cleared before posting so a second call cannot show the same ad, and so the check
			// below starts caching the next one.
			interstitial = null;
			activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					_log("ShowInterstitial - show on UI thread");
					try{_interstitial.show();}
					catch(Exception ex){}
				}
			});
			result=true;
		} 
		if(interstitial==null)CacheInterstitial();
		return result;
	}

	/**
	 * Each lifecycle method forwards to the banner only; with no banner they do nothing, and the
	 * interstitial is not touched.
	 */
	public void onDestroy()
	{
		_log("onDestroy()");
		if( admobView != null )admobView.destroy();
	}
	 
	public void onPause()
	{
		_log("onPause()");
		if(admobView != null)admobView.pause();
	}
	 
	public void onResume()
	{
		_log("onResume()");
		 if(admobView != null)admobView.resume();
	}
}
