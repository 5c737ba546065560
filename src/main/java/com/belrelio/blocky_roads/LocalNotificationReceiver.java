/*
 * Turns every broadcast this receiver gets into one call on the DeviceAndSystem singleton, passing
 * the receiving context and BlockyRoads.class; the intent itself is never read.
 */
package com.belrelio.blocky_roads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.DeviceAndSystem;

/**
 * Receives the alarm that DeviceAndSystem.addLocalNotification sets and posts its notification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		DeviceAndSystem.getInstance().sendLocalNotification(context, BlockyRoads.class);
	}
}
