/*
 * Decides when to offer a rate-this-app dialog, keeping the launch count, first-launch time and
 * opt-out flag in the private "apprater" preferences. init stores the activity and title;
 * appLaunched also records the store link. appLaunched and eventRaise each add one to the count
 * and show the dialog once the count reaches 3 and 3 days have passed since the first launch. The
 * dialog's buttons open the link, opt out for good, or restart both counters. rateNow opens the
 * link directly when a network connection is reported.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	/**
	 * Both thresholds must be met; 3 days equals 259,200,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

	private static AppRater _instance = null;

	/**
	 * Set by init; appLaunched does nothing while it is null, but eventRaise and rateNow use it
	 * unchecked.
	 */
	public Activity activity = null;
	
	private String APP_TITLE = "";
	/**
	 * Set only by appLaunched, so rateNow and the Rate button use an empty link until then.
	 */
	private String APP_LINK = "";

	public static AppRater getInstance() {
		if (AppRater._instance == null) {
			AppRater._instance = new AppRater();
		}
		return AppRater._instance;
	}

	/**
	 * Set before the dialog is posted and cleared only in the three button handlers, so one dialog
	 * at a time is shown.
	 */
	private boolean isOpened = false;

	/**
	 * The editor is shared with the caller, which may commit it again after this returns.
	 */
	private void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {

		Log.i("game", "showRateDialog");
		if (!isOpened) {
			isOpened = true;
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							final Dialog dialog = new Dialog(mContext);
							dialog.setTitle("Rate " + APP_TITLE);
							LinearLayout ll = new LinearLayout(mContext);
							ll.setOrientation(LinearLayout.VERTICAL);
							ll.setGravity(Gravity.CENTER);

							TextView tv = new TextView(mContext);
							tv.setText("If you enjoy using "
									+ APP_TITLE
									+ ", please take a moment to rate it. Thanks for your support!");
							tv.setPadding(10, 10, 10, 10);
							// Fixed widths of 450 pixels are used for the text and all three
							// buttons.
							tv.setLayoutParams(new LayoutParams(450,
									LayoutParams.WRAP_CONTENT));
							ll.addView(tv);

							Button b1 = new Button(mContext);
							b1.setText("Rate " + APP_TITLE);
							OnClickListener listener = new OnClickListener() {
								@Override
								public void onClick(View v) {

									try {
										mContext.startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(APP_LINK)));
										dialog.dismiss();
										isOpened = false;

										if (editor != null) {
											// Only the first-launch time restarts; the count stays
											// at or above 3, so the prompt returns 3 days later.
											editor.putLong("date_firstlaunch",
													System.currentTimeMillis());
											editor.commit();
										}
									} catch (Exception ex) {
									}
								}
							};
							b1.setOnClickListener(listener);
							b1.setLayoutParams(new LayoutParams(450,
									LayoutParams.WRAP_CONTENT));
							ll.addView(b1);

							Button b2 = new Button(mContext);
							b2.setText("No, thanks");
							OnClickListener listener2 = new OnClickListener() {

								@Override
								public void onClick(View v) {

									try {

										if (editor != null) {
											// Read at the start of appLaunched and eventRaise,
											// which then return before counting.
											editor.putBoolean("dontshowagain",
													true);
											editor.commit();
										}
										isOpened = false;
										dialog.dismiss();
									} catch (Exception ex) {
									}
								}
							};
							b2.setOnClickListener(listener2);
							b2.setLayoutParams(new LayoutParams(450,
									LayoutParams.WRAP_CONTENT));
							ll.addView(b2);

							Button b3 = new Button(mContext);
							b3.setText("Remind me later");
							OnClickListener listener3 = new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Restarting both values means 3 more counted calls and 3
										// more days before the next prompt.
										editor.putLong("date_firstlaunch",
												System.currentTimeMillis());
										editor.putLong("launch_count", 0L);
										editor.commit();
										isOpened = false;
										dialog.dismiss();
									} catch (Exception ex) {
									}
								}
							};
							b3.setOnClickListener(listener3);
							b3.setLayoutParams(new LayoutParams(450,
							 LayoutParams.WRAP_CONTENT));
							ll.addView(b3);
							
							dialog.setContentView(ll);
							dialog.show();
						} catch (Exception ex) {

						}
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Counts one launch and may show the dialog; changes are committed together at the end.
	 */
	public void appLaunched( final String _app_link) {
		if (activity != null) {
			APP_LINK = _app_link;
			SharedPreferences prefs = activity.getSharedPreferences(
					"apprater", Context.MODE_PRIVATE);
			if (prefs.getBoolean("dontshowagain", false)) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
			// A stored 0 means never recorded; the first call saves the current time, so no prompt
			// can show until 3 days later.
			if (date_firstLaunch == 0L) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// Wait at least n days before opening
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
					showRateDialog(activity, editor);
				}
			}
			// showRateDialog only posts the dialog, so this commit saves the count before any
			// button is pressed; the buttons commit the same editor later.
			editor.commit();
		}
	}
	
	/**
	 * Counts an event like a launch and commits at once. It does not store a missing first-launch
	 * time; it uses the current time locally, so with no stored date the 3-day check fails until
	 * appLaunched records one.
	 */
	public void eventRaise() 
	{
		Log.i("game", "eventRaise - 1");
		SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0L) + 1L;
		editor.putLong("launch_count", launch_count);
		editor.commit();
		
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
		
		if (date_firstLaunch == 0L) {
               date_firstLaunch = System.currentTimeMillis();
        }
		
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) 
			{
				showRateDialog(activity, editor);
			}
		}
	}

	public void init(Activity _activity,String app_title)
	{
		Log.i("game", "AppRater.java inited");
		activity = _activity;
		APP_TITLE = app_title;		
	}

	/**
	 * Returns true once the view intent is posted, not whether an app opened it; returns false
	 * when DeviceAndSystem reports no active connection.
	 */
	public boolean rateNow() {
		if (DeviceAndSystem.getInstance().isActiveNetworkConnection()) {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_LINK)));
						} catch (Exception ex) {
						}
					}
				});
				return true;
			} catch (Exception ex) {
			}
		}
		return false;
	}
}
