/*
 * Builds the game's activity once after installing billing and prints whether it ended up not
 * finishing; it asserts nothing, so an exception during start is its only way to fail.
 */
package com.belrelio.blocky_roads;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not part of the test suite: the app as Android starts it, from its manifest, with the
 * Play Store's billing stand-in installed, run to resumed; the app's log goes to the console.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Host.installBilling();
		Activity activity = Robolectric.buildActivity(BlockyRoads.class).setup().get();
		// Runs the work posted during start-up before the state is printed.
		ShadowLooper.idleMainLooper();
		// "resumed" here means only that the activity is not finishing.
		System.out.println("Started " + activity.getClass().getSimpleName() + " in " + activity.getApplication().getClass().getSimpleName()
				+ ", resumed: " + !activity.isFinishing());
	}
}
