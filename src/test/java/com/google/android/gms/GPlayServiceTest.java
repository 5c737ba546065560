/*
 * Drives the game's Play Games service through sign-in and its screens. At start no player is
 * signed in, so sign-in fails; a test then either approves the sign-in resolution by hand or
 * restarts the activity with a player set. Results come from the service's state, the started
 * activities, the "game" and "GamesClient" logs and the native log.
 */
package com.google.android.gms;

import android.app.Activity;

import com.belrelio.blocky_roads.GameHarness;
import com.google.android.gms.common.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GPlayServiceTest extends GameHarness
{
	private static boolean logged(String tag, String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			if (item.msg.equals(message))
				return true;
		}
		return false;
	}

	/** The player approves the resolution that sign-in started; its OK result comes back. */
	private void approveSignIn()
	{
		// Fails unless the next activity started for a result is SignInActivity.
		ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), resolution.intent.getComponent().getClassName());
		Robolectric.buildActivity(SignInActivity.class, resolution.intent).setup();
		// The OK result goes back to the game's activity for the resolution's request, as after a
		// player's approval.
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
	}

	/** A player already signed in on the device: the activity's next start connects. */
	private void restartSignedIn()
	{
		// Without setNativeInit the native callback is held back, as the first test shows; the
		// restart's onStart then connects as the player set here.
		GPlayService.getInstance().setNativeInit();
		System.setProperty("playgames.player", "Ann");
		controller.pause().stop().start().resume();
		awaitNative("onSignedInCallback");
	}

	@Test
	public void signInFailsAtStartThenSucceedsThroughTheResolutionAndSignsOut()
	{
		GPlayService service = GPlayService.getInstance();
		assertTrue(logged("game", "Sign-in failed."));
		assertFalse(service.isSignedIn());

		service.beginUserInitiatedSignIn();
		approveSignIn();
		assertTrue(service.isSignedIn());
		// The service is signed in, but native hears nothing until setNativeInit.
		assertTrue(settledNativeLog().isEmpty());
		service.setNativeInit();
		assertEquals("onSignedInCallback()", awaitNative("onSignedInCallback"));

		service.signOut();
		assertFalse(service.isSignedIn());
		// Signing out also clears the player property.
		assertNull(System.getProperty("playgames.player"));
	}

	@Test
	public void theActivitysStartConnectsASignedInPlayer()
	{
		restartSignedIn();
		assertTrue(logged("game", "Sign-in succeeded."));
		assertTrue(GPlayService.getInstance().isSignedIn());
	}

	@Test
	public void screensOpenWhenSignedInAndBeginSignInWhenNot()
	{
		GPlayService service = GPlayService.getInstance();
		service.setNativeInit();
		service.showLeaderboards();
		approveSignIn();
		awaitNative("onSignedInCallback");
		// A sign-in started by a screen request opens no screen afterwards; the screen must be
		// asked for again.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		service.showAchievements();
		assertScreen("com.google.android.gms.games.VIEW_ACHIEVEMENTS", 10000);
		service.showLeaderboards();
		assertScreen("com.google.android.gms.games.VIEW_LEADERBOARDS", 10001);
		service.showGPlaySettings();
		assertScreen("com.google.android.gms.games.SHOW_SETTINGS", 10002);
	}

	private void assertScreen(String action, int requestCode)
	{
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		assertEquals(requestCode, screen.requestCode);
	}

	@Test
	public void achievementsAndScoresReachTheGamesClient()
	{
		restartSignedIn();
		GPlayService service = GPlayService.getInstance();
		service.unlockAchievement("first_road");
		service.setAchProgress("hundred_roads", 30);
		// The two progress calls, 30 then 20, must appear in the GamesClient log as one increment
		// of 50.
		service.setAchProgress("hundred_roads", 20);
		service.setHighScore("best_distance", 1200);
		assertTrue(logged("GamesClient", "unlockAchievement first_road"));
		assertTrue(logged("GamesClient", "incrementAchievement hundred_roads 50"));
		assertTrue(logged("GamesClient", "submitScore best_distance 1200 best 1200"));
	}

	@Test
	public void playerNameAndIdAreTheSignedInPlayersOrEmpty()
	{
		GPlayService service = GPlayService.getInstance();
		// Before sign-in both are empty strings, not null.
		assertEquals("", service.getLoggedInPlayerName());
		assertEquals("", service.getLoggedInPlayerID());

		restartSignedIn();
		assertEquals("Ann", service.getLoggedInPlayerName());
		// Only the id's prefix is fixed.
		assertTrue(service.getLoggedInPlayerID().startsWith("player-"));
	}
}
