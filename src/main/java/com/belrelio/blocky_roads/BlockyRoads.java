/*
 * Hosts the Cocos2d-x game as an Android activity. A static block loads the native library "game".
 * onCreate sets a fullscreen landscape window, runs the Cocos2dxActivity setup, and then starts
 * the helper singletons: files, audio, device, sharing, ads, rating, billing, Play services,
 * Dropbox and controllers. Lifecycle callbacks, activity results, back presses and input events
 * are forwarded to those singletons. The fields hasFocus and resumeOnWindowFocusChanged decide
 * whether audio resumes in onResume or waits for the window to regain focus.
 */
package com.belrelio.blocky_roads;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.GPlayService;
import com.utils.Admob;
import com.utils.AppRater;
import com.utils.AudioHelper;
import com.utils.ChartBoost;
import com.utils.DeviceAndSystem;
import com.utils.DropboxInterface;
import com.utils.FileHelper;
import com.utils.GameControllerInput;
import com.utils.InappPurchase;
import com.utils.ShareInterface;
import com.utils.UnityAds;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BlockyRoads extends Cocos2dxActivity
{
	/**
	 * Gates only _log output; onActivityResult logs through Log.i whatever its value.
	 */
	public static boolean mDebugMode 			= false;
	public static boolean mCloudSyncDisabled 	= false;

	private BlockyRoads _instance = null;
	
	private final String APP_NAME			= "Blocky Roads";
	private final String APP_PACKAGE_NAME 	= "com.belrelio.blocky_roads";
	
	private final String ADMOB_APP_ID 				= "YOUR_ADMOB_APP_ID";
	private final String ADMOB_INTERSTITIAL_ID 		= "YOUR_ADMOB_INTERSTITIAL_ID";
	
	private final String TAPJOY_APP_ID 			= "";
	private final String TAPJOY_APP_SECRET 		= "YOUR_TAPJOY_APP_SECRET"; 
	
	private final String CHART_BOOST_APP_ID 		  = "YOUR_CHARTBOOST_APP_ID";
	private final String CHART_BOOST_APP_SIGNATURE 	  = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	/**
	 * These four parts are copied into InappPurchase's static fields by initIAPBillingInterface.
	 */
	private final String CODE_PART_1 = "YOUR_BILLING_KEY_PART_1";
	private final String CODE_PART_3 = "YOUR_BILLING_KEY_PART_3";
	private final String CODE_PART_2 = "YOUR_BILLING_KEY_PART_2";
	private final String CODE_PART_4 = "YOUR_BILLING_KEY_PART_4";

	private final String FB_APP_ID  	= "YOUR_FB_APP_ID";	
		
	private final String DROPBOX_CONFIG_NAME	= "blocky_roads_v2";
	private final String UNITYADS_APP_ID		= "YOUR_UNITYADS_APP_ID";
	
	private void _log(String msg)
	{ 
		if ( mDebugMode ) 
			Log.i("game", "BlockyRoads - " + msg);
	}

	/**
	 * Runs once when the class loads, so the native library is present before any instance, and so
	 * before onCreate.
	 */
	static
	{
		System.loadLibrary("game");
	}
	
	
	private void initChartboostInterface()
	{		
		ChartBoost.getInstance().init(this, CHART_BOOST_APP_ID, CHART_BOOST_APP_SIGNATURE);
	}
	
	private void initIAPBillingInterface()
	{
		// The statics are set before the init call below. CODE_2 takes part 3 and CODE_3 takes
		// part 2, so keep that pairing when editing.
		InappPurchase.CODE_1 					= CODE_PART_1;
		InappPurchase.CODE_2 					= CODE_PART_3;
		InappPurchase.CODE_3 					= CODE_PART_2;
		InappPurchase.CODE_4 					= CODE_PART_4;

		InappPurchase.getInstance().init(this, APP_PACKAGE_NAME);		
	}
	
	private void setImmersiveMode()
	{
		// The immersive flags used here need API 19 (KITKAT); older devices keep only the
		// FLAG_FULLSCREEN window set in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{	
				if ( getActivity().getWindow() != null &&
						getActivity().getWindow().getDecorView () != null )
				{
					_log("setImmersiveMode");

					// Sticky immersive mode: hide navigation and status bars over a stable full-screen layout
					int newUiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility()
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

					// ORing with the current visibility keeps any bits already set and adds the
					// hide and stable-layout flags.
					getActivity().getWindow().getDecorView ().setSystemUiVisibility(newUiOptions);				
				}
			} catch(Exception exp1) 
			{
				// Any exception is swallowed, and it is logged only when mDebugMode is true.
				_log ( "setImmersiveMode - exp: " + exp1.toString() );
			}
		}
	}
	
	private void setSystemUiVisibilityChangeListener()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{	
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
					    new View.OnSystemUiVisibilityChangeListener()
					    {
					        @Override
					        public void onSystemUiVisibilityChange(int visibility)
					        {
					        	_log( "onSystemUiVisibilityChanged - " + visibility );
					        	
					            // The system clears the fullscreen bit when it shows the bars, and
					            // this reapplies immersive mode. For example, visibility 0 gives 0
					            // & FULLSCREEN == 0, so setImmersiveMode runs.
					            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					            {
					            	setImmersiveMode();
					            }
					        }
					    });
				
			} catch(Exception exp1) 
			{
				_log ( "setSystemUiVisibilityChangeListener - exp: " + exp1.toString() );
			}			
		}
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case InappPurchase.BUY_REQUEST_CODE:
				
				// Only the purchase's request code goes to billing.
				InappPurchase.getInstance().onActivityResult (requestCode, resultCode, data);
				
				break;
		}
				
		// These two receive every result, including purchase results already handed to billing
		// above.
		GPlayService.getInstance().onActivityResult (requestCode, resultCode, data);
		DropboxInterface.getInstance().onActivityResult(requestCode, resultCode, data);
		
		Log.i("game", "BlockyRoads-onActivityResult: " + resultCode + " " + requestCode);
	}
	
	@Override 
	public void onBackPressed() 
	{			
		// ChartBoost gets the back key first; the default behaviour runs only when it returns
		// false.
		if ( ChartBoost.getInstance().onBackPressed() == false )
		{
			super.onBackPressed();
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window flags and orientation are applied before super.onCreate, and every helper is set
		// up after it.
		_log("onCreate");
		
		// fullscreen
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// landscape
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		_instance = this;
		
		super.onCreate(savedInstanceState);

		setImmersiveMode();
		setSystemUiVisibilityChangeListener();
		
		FileHelper.getInstance().setContext(this);
		AudioHelper.getInstance().setContext(this);

		DeviceAndSystem.getInstance ().Init ( this, 0 );        

		ShareInterface.getInstance().Init (this);		
		
		// mGLSurfaceView is inherited from Cocos2dxActivity and read only after super.onCreate has
		// run.
		UnityAds.getInstance().init( this, mGLSurfaceView, UNITYADS_APP_ID );

		initChartboostInterface();
		
		Admob.getInstance ().Init ( this, null, null, ADMOB_INTERSTITIAL_ID );

		String game_name = getResources().getString( R.string.app_name );
		
        AppRater.getInstance().init( this, game_name );
				
		initIAPBillingInterface();

		GPlayService.getInstance().init (this);

		DropboxInterface.getInstance().init(this, DROPBOX_CONFIG_NAME);

		GameControllerInput.getInstance().init(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Game controllers see the key first; Android's own handling follows a false.
		return GameControllerInput.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		// Same rule as dispatchKeyEvent: super sees only the motion events the controller helper
		// did not consume.
		return GameControllerInput.getInstance().dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
	}
	
	@Override
	protected void onDestroy() 
	{
		_log("onDestroy()");
		
		// The superclass is torn down first, then each helper is released.
		super.onDestroy();
		
		ChartBoost.getInstance().onDestroy();
		GameControllerInput.getInstance ().destroy ();
	    InappPurchase.getInstance ().onDestroy ();
	    DropboxInterface.getInstance().onDestroy();	    
	}	

	/**
	 * Starts true, so the first onResume resumes audio directly. onWindowFocusChanged overwrites
	 * it, and onPause clears it only on API 14 and 15.
	 */
	boolean hasFocus = true;
	
	@Override
	protected void onPause () 
	{
		_log("onPause");
		
		try
		{		
			super.onPause();

			AudioHelper.getInstance().onPause();
		    
		    // On these two API levels, a pause marks focus as lost, so the next onResume defers
		    // audio to the focus callback.
		    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		    {
		    	hasFocus = false;		    	
		    }
		    
		} catch(Exception exp1) 
		{
			_log ( "Blocky onPause - " + exp1.toString() );
		}
	}	
	
	/**
	 * True means an audio resume is waiting for the window to regain focus.
	 */
	boolean resumeOnWindowFocusChanged = true;
	
	@Override
	protected void onResume () 
	{
		_log("onResume - " + hasFocus + " " + resumeOnWindowFocusChanged);
		
		try
		{		
			super.onResume();
		    
			// Trace on API 15: onPause sets hasFocus false, onResume sets this flag true, then
			// focus returns and onWindowFocusChanged resumes audio and clears the flag. On other
			// levels with focus kept, audio resumes here.
			if ( hasFocus )
			{
				AudioHelper.getInstance().onResume();
				
				resumeOnWindowFocusChanged = false;
			}
			else
			{
				resumeOnWindowFocusChanged = true;
			}
			
			UnityAds.getInstance ().onResume();	
			DropboxInterface.getInstance().onResume();
			
		} catch(Exception exp1) 
		{
			_log ( "Blocky onResume - " + exp1.toString() );
		}
	}
	
	@Override 
	protected void onStart() 
	{
		_log("onStart()");
		
	    super.onStart();
	    
	    DeviceAndSystem.getInstance ().onStart();
        ChartBoost.getInstance().onStart();
        GPlayService.getInstance ().onStart();
        DropboxInterface.getInstance().onStart();
	}

	@Override 
	protected void onStop() 
	{
	    // Stops the same helpers that onStart started, in the same order.
	    super.onStop();
	    
	    DeviceAndSystem.getInstance ().onStop();
	    ChartBoost.getInstance().onStop();
	    GPlayService.getInstance ().onStop();
	    DropboxInterface.getInstance().onStop();
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		this.hasFocus = hasFocus;
		
		_log("onWindowFocusChanged - " + this.hasFocus + " " + resumeOnWindowFocusChanged);
		
		if ( hasFocus )
		{
			setImmersiveMode();
		}		
		
		// The flag check keeps audio from being resumed twice when onResume already did it.
		if ( hasFocus && resumeOnWindowFocusChanged )
		{
			AudioHelper.getInstance().onResume();
			
			resumeOnWindowFocusChanged = false;
		}
	}
}
