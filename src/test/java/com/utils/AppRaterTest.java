/*
 * Drives AppRater through its launch-counting rating prompt, checking what each entry point stores
 * in the "apprater" preferences and whether the latest dialog opened. A third counted launch or
 * event opens the dialog only when the first launch is old enough (four days in these tests), and
 * each dialog button then rewrites the stored count, date or dontshowagain flag. dialogAfterWait
 * seeds the preferences so that a single appLaunched call crosses both thresholds.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrelio.blocky_roads.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppRaterTest extends GameHarness
{
	private static final String LINK = "market://details?id=com.belrelio.blocky_roads";
	/**
	 * Four days in milliseconds, 4 × 24 × 60 × 60 × 1000 = 345,600,000; the L suffix makes the
	 * last multiply long.
	 */
	private static final long FOUR_DAYS = 4 * 24 * 60 * 60 * 1000L;

	private SharedPreferences prefs()
	{
		// Mode 0 is private mode; the name must match the file AppRater writes, or every read here
		// sees defaults.
		return activity.getSharedPreferences("apprater", 0);
	}

	/** Three launches counted, the first four days ago: the next count opens the dialog. */
	private Dialog dialogAfterWait()
	{
		// commit writes synchronously, so the seeded count of 2 and the backdated date are in
		// place before this launch raises the count to 3.
		prefs().edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
		AppRater.getInstance().appLaunched(LINK);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Walks the view tree depth-first and clicks every Button whose text matches, without stopping
	 * at the first, so duplicate labels would all be clicked.
	 */
	private static void click(View view, String text)
	{
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			view.performClick();
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				click(((ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void launchesAreCountedAndNoDialogOpensBeforeThreeDays()
	{
		for (int i = 0; i < 3; i++)
			AppRater.getInstance().appLaunched(LINK);
		assertEquals(3, prefs().getLong("launch_count", 0));
		// The first counted launch stamps date_firstlaunch; the 60-second window allows for test
		// run time.
		assertTrue(prefs().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateOpensTheLinkAndRestartsTheWait()
	{
		Dialog dialog = dialogAfterWait();
		assertTrue(dialog.isShowing());
		// Buttons are found by their label text, so changing a dialog string breaks these tests.
		click(dialog.getWindow().getDecorView(), "Rate Blocky Roads");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(LINK, rate.getDataString());
		assertFalse(dialog.isShowing());
		// Rating restarts the wait by restamping the date but leaves the count at 3.
		assertTrue(prefs().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
		assertEquals(3, prefs().getLong("launch_count", 0));
	}

	@Test
	public void noThanksEndsAllPrompts()
	{
		click(dialogAfterWait().getWindow().getDecorView(), "No, thanks");
		assertTrue(prefs().getBoolean("dontshowagain", false));
		AppRater.getInstance().appLaunched(LINK);
		AppRater.getInstance().eventRaise();
		// The count stays at 3 from dialogAfterWait, so after "No, thanks" neither appLaunched nor
		// eventRaise counts anything.
		assertEquals(3, prefs().getLong("launch_count", 0));
	}

	@Test
	public void remindMeLaterResetsCountAndDate()
	{
		Dialog dialog = dialogAfterWait();
		click(dialog.getWindow().getDecorView(), "Remind me later");
		assertFalse(dialog.isShowing());
		// The default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, prefs().getLong("launch_count", -1));
		assertTrue(prefs().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - 60000);
	}

	@Test
	public void eventsCountAndPromptLikeLaunches()
	{
		// Count 1 plus two events: the first event makes 2 and shows nothing, the second makes 3
		// and opens the dialog, so events share the launch counter.
		prefs().edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
		AppRater.getInstance().eventRaise();
		assertNull(ShadowDialog.getLatestDialog());
		AppRater.getInstance().eventRaise();
		assertEquals(3, prefs().getLong("launch_count", 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateNowOpensTheLinkOnlyWithANetwork()
	{
		AppRater.getInstance().appLaunched(LINK);
		assertTrue(AppRater.getInstance().rateNow());
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());

		// Clearing the active network makes rateNow return false and start no activity.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AppRater.getInstance().rateNow());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
