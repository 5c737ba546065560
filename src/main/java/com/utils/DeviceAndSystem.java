/*
 * Wraps Android device queries and services for the game through a lazily created singleton whose
 * Activity sits in a static field set by Init. Init must run before any method that uses activity,
 * and it also saves the notification icon in the "localNoti" preferences. Local notifications work
 * in two steps: addLocalNotification stores the text in those preferences and sets an alarm that
 * fires a broadcast, and sendLocalNotification later reads icon, text and title back with whatever
 * Context it is given and posts the notification. The screen wake lock follows SetAutoPowerSave,
 * and onStop and onStart release and reacquire it.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class DeviceAndSystem
{
	/**
	 * Static and shared by every caller. It is null until Init runs, so methods that use it need
	 * Init first.
	 */
	public static Activity activity = null;

	private static DeviceAndSystem instance = null;
	
	/**
	 * True means no wake lock has been requested; SetAutoPowerSave(false) clears it and takes the
	 * lock.
	 */
	private boolean autoPowerSave = true;
	private int icon = 0;
	
	private NotificationManager mNotificationManager = null;
	
	private PowerManager.WakeLock wakeLock = null;
	
	public static DeviceAndSystem getInstance()
	{
		if (instance == null)
		{
			instance = new DeviceAndSystem();
		}
		return instance;
	}
		
	/**
	 * Tries the IMEI first, then the hardware serial on API 9 and above, and returns the first
	 * usable one with a source prefix, lower-cased. Example: with no IMEI and a serial of "AB12",
	 * the result is "serab12". If both are rejected, the result is "invalid id".
	 */
	public String GetDeviceID()
	{
		String id = null;
		try
		{
			TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null)
			{
				id = manager.getDeviceId();
				// Null, empty, fifteen zeros and "0" are all treated as having no id.
				if ((id == null) || ((id != null) && (id.length() == 0)) || id.equals("000000000000000") || id.equals("0"))
				{
					id = null;
				}
				else 
				{
					id = "IMEI" + id;
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception here leaves id null, so the lookup falls through to the serial.
			Log.i("game", "TelephonyManager error ex: " + ex);
		}
		
		if ((id == null) && (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD))
		{
			id = android.os.Build.SERIAL;
			// The serial check also rejects "unknown".
			if ((id == null) || ((id != null) && (id.length() == 0)) || id.equals("000000000000000") || id.equals("0") || id.equals("unknown"))
			{
				id = null;
			}
			else 
			{
				id = "SER" + id;
			}
		}

		if (id == null)
		{
			id = "invalid id";
		}
				
		return id.toLowerCase();
	}

	public String GetDeviceType()
	{
		return android.os.Build.DEVICE + " " + android.os.Build.MODEL;
	}

	public String GetOSName()
	{
		return "android";
	}

	public String GetOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	@SuppressLint("NewApi")
	public boolean HasVibrator()
	{
		// hasVibrator() needs API level 11; older levels are assumed to have one.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
		{
			return true;
		} 
		else
		{
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			return v.hasVibrator();
		}
	}

	public void Init(Activity _activity, int _icon)
	{
		activity = _activity;
		icon = _icon;
		
		// save/keep information to later usage by LocalNotification
		
		SharedPreferences.Editor ed;
		// Stored so sendLocalNotification can read the icon from a Context alone, without this
		// instance's fields.
		ed = activity.getSharedPreferences("localNoti", Context.MODE_PRIVATE).edit();
		ed.putInt("noti_icon", icon);
		ed.commit();
		
		Log.i("game", "DeviceAndSysetem - Init/icon: " + icon);
	}
	
	public boolean OpenURL(String _url)
	{
		// Returns true whenever a network is connected, even if startActivity throws, since that
		// exception is swallowed.
		if (isActiveNetworkConnection())
		{
			try
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));
				activity.startActivity(i);
			}
			catch (Exception ex) 
			{
			}
			
			return true;
		}
		else
		{
			// A Toast must be shown on the UI thread, so it is posted there, and the method
			// returns false without waiting.
			activity.runOnUiThread(new Runnable() 
			{		    
				public void run() 
				{
				    Toast.makeText(activity, "Unfortunately, the requested url is not available. Please, check your internet connection!", Toast.LENGTH_LONG).show();
				}
			});
			
			return false;
		}
	}
	
	public void SetAutoPowerSave(boolean bValue)
	{
		// Acts only when the value changes, so repeated calls with the same value never acquire
		// the lock twice. A first call with true, the default, does nothing.
		if (autoPowerSave != bValue)
		{
			autoPowerSave = bValue;
			
			try
			{
				if (wakeLock == null)
				{
					final PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
					// Created once and reused. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and
					// bright while held.
					wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My WakeLock");
				}

				if (bValue == false)
				{
					wakeLock.acquire();
				}
				else
				{
					wakeLock.release();
				}
			}
			catch (Exception e)
			{
				Log.i("game", "SetAutoPowerSave - excep - " + e.toString());
			}
		}
	}
	
	public void  Vibrate()
	{
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 250 milliseconds.
		v.vibrate(250);
	}
	
	// LOCALNOTIFICATION
	
	public void addLocalNotification(int delay, String msg, String title)
	{
		// Save notification message, title
		
		SharedPreferences settings = activity.getSharedPreferences("localNoti", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A null message or title falls back to a default, and the stored values replace those of
		// any earlier call.
		editor.putString("noti_msg", ((msg == null) ? "Have a fun!" : msg));
		editor.putString("noti_title", ((title == null) ? "Game" : title));
		editor.commit();

		AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		
		Intent i = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		i.addCategory(Intent.CATEGORY_DEFAULT);       
		// The fixed request code 100 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
		// every call, so a new alarm replaces the pending one and only one notification is
		// scheduled at a time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 100, i, PendingIntent.FLAG_UPDATE_CURRENT);  
		
		Calendar cal = Calendar.getInstance();  
		// delay counts seconds from now; for example, 3600 fires about an hour later.
		cal.add(Calendar.SECOND, delay);
		
		// From KitKat on, set() may be deferred by the system, so setExact keeps the requested
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);  
		else
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);	
	}
	
	public void cancelLocalNotifications()
	{
		if (mNotificationManager == null && activity != null)
			mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		if (mNotificationManager != null)
			mNotificationManager.cancelAll();
	}
	
	public String getClipBoardText()
	{
		return null;
	}
	
	public boolean isActiveNetworkConnection()
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = cm.getActiveNetworkInfo();
		return (i != null) && (i.isConnected());
	}
	
	public void onStart()
	{
		// Reacquires only when a lock exists and power save is off, pairing with the release in
		// onStop.
		if (wakeLock != null)
			if (autoPowerSave == false)
			{
				wakeLock.acquire();
			}
	}
	
	public void onStop()
	{
		if (wakeLock != null)
			if (autoPowerSave == false)
			{
				wakeLock.release();
			}
	}
	
	public void  sendLocalNotification(Context ctx, Class<?> cls) 
	{
		SharedPreferences settings = ctx.getSharedPreferences("localNoti", Context.MODE_PRIVATE);
		
		int _icon = settings.getInt("noti_icon", 0);
		// The defaults apply when addLocalNotification has never stored a value.
		String _msg = settings.getString("noti_msg", "Game");
		String _title = settings.getString("noti_title", "Game");
		
		// Assign notification settings
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
        .setSmallIcon(_icon)
        .setContentTitle(_title)
        .setAutoCancel(true)
        .setContentText(_msg);

		// Creates an Intent for the Activity
		
		Intent notifyIntent = new Intent(ctx, cls);

		// Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(cls);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        
        // Kept in the field so cancelLocalNotifications can reuse it.
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(0, builder.build());	
	}

}
