/*
 * Checks DeviceAndSystem's device queries, vibration, network check, URL opening, wake lock
 * handling and local notifications, and ShareInterface's share chooser, all against shadowed
 * system services. Most tests change one shadow (connectivity, telephony, a Build field, the
 * package manager) and then read back what the singleton reports, which activity it started, or
 * what it posted. networkOff is the shared step that removes the active network; after it, OpenURL
 * shows a toast instead of starting an activity and isActiveNetworkConnection returns false.
 */
package com.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.belrelio.blocky_roads.BlockyRoads;
import com.belrelio.blocky_roads.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceAndSystemTest extends GameHarness
{
	private void networkOff()
	{
		// A null active NetworkInfo is how the shadow connectivity service models having no
		// network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void deviceFacts()
	{
		DeviceAndSystem device = DeviceAndSystem.getInstance();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With neither a serial nor a telephony id, the result is "invalid id".
		assertEquals("invalid id", device.GetDeviceID());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "AB12");
		// A serial gives "ser" plus the lowercased serial, so AB12 becomes serab12.
		assertEquals("serab12", device.GetDeviceID());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35XY0");
		// A telephony device id wins over the serial that is still set, giving "imei" plus the
		// lowercased id: 35XY0 becomes imei35xy0.
		assertEquals("imei35xy0", device.GetDeviceID());

		assertEquals(Build.DEVICE + " " + Build.MODEL, device.GetDeviceType());
		assertEquals("android", device.GetOSName());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "9.1");
		assertEquals("9.1", device.GetOSVersion());
		assertTrue(device.HasVibrator());
		device.Vibrate();
		// Vibrate asks for a 250 ms vibration.
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(device.isActiveNetworkConnection());
		networkOff();
		assertFalse(device.isActiveNetworkConnection());
	}

	@Test
	public void openURLViewsItWithANetworkElseToasts()
	{
		assertTrue(DeviceAndSystem.getInstance().OpenURL("http://example.com/blocky"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/blocky"), view.getData());

		networkOff();
		assertFalse(DeviceAndSystem.getInstance().OpenURL("http://example.com/blocky"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("check your internet connection"));
	}

	@Test
	public void keepingTheScreenOnHoldsAWakeLockReleasedWhileStopped()
	{
		// Turning auto power save off acquires a wake lock, which the activity's stop releases and
		// its start and resume reacquire, until SetAutoPowerSave(true) releases it.
		DeviceAndSystem.getInstance().SetAutoPowerSave(false);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
		controller.start().resume();
		assertTrue(lock.isHeld());
		DeviceAndSystem.getInstance().SetAutoPowerSave(true);
		assertFalse(lock.isHeld());
	}

	@Test
	public void aLocalNotificationIsScheduledThenPostedByItsReceiver() throws Exception
	{
		long before = System.currentTimeMillis();
		// Null message and title fall back to the defaults checked below; the delay is in seconds,
		// so 3600 becomes a trigger 3,600,000 ms after now.
		DeviceAndSystem.getInstance().addLocalNotification(3600, null, null);
		SharedPreferences saved = activity.getSharedPreferences("localNoti", Context.MODE_PRIVATE);
		assertEquals("Have a fun!", saved.getString("noti_msg", null));
		assertEquals("Game", saved.getString("noti_title", null));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger time is bounded by the clock before and after the call, because it is
		// computed inside addLocalNotification.
		assertTrue(alarm.getTriggerAtMs() >= before + 3600000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600000);
		// A window length of 0 means an exact alarm rather than a batched one.
		assertEquals(0, alarm.getWindowLengthMs());

		DeviceAndSystem.getInstance().addLocalNotification(60, "Your car is ready", "Blocky Roads");
		alarm = alarms.getNextScheduledAlarm();
		// Sending the latest alarm's PendingIntent runs the receiver, which posts the second
		// call's title and text; idle() lets that delivery run before the checks.
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals("Blocky Roads", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your car is ready", posted.extras.getString(Notification.EXTRA_TEXT));
		// FLAG_AUTO_CANCEL makes the notification close when tapped, and its content intent opens
		// BlockyRoads.
		assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(BlockyRoads.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// cancelLocalNotifications also clears notifications that were already posted, not only
		// pending alarms.
		DeviceAndSystem.getInstance().cancelLocalNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void sharingSendsTextOrTheScreenshotThroughAChooser() throws Exception
	{
		// An empty second argument shares plain text, wrapped in an ACTION_CHOOSER intent around
		// the ACTION_SEND.
		ShareInterface.getInstance().SendNotification("I drove 1200 m!", "", "twitter");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("I drove 1200 m!", send.getStringExtra(Intent.EXTRA_TEXT));

		File screenshot = new File("sdcard/screenshot.png");
		// Deleting the file first means the nonzero length below proves this share wrote the
		// screenshot again.
		screenshot.delete();
		ShareInterface.getInstance().SendNotification("Look!", "screenshot", "twitter");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals("Look!", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/screenshot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(screenshot.length() > 0);

		// With no activity to take the chooser, the failure is logged.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShareInterface.getInstance().SendNotification("I drove 1200 m!", "", "twitter");
		// The exception is caught and logged under the tag "game" instead of escaping
		// SendNotification.
		assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(item -> item.msg.startsWith("SendNotification - excp")));
	}
}
