package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.StandInClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Games client. Achievements and scores are kept in memory, and each change
 * is logged under "GamesClient". The three screens are intents with actions of their own.
 */
public class GamesClient extends StandInClient
{
	public static final String EXTRA_INVITATION = "invitation";

	private static final Set<String> sUnlocked = new HashSet<String>();
	private static final Map<String, Integer> sProgress = new HashMap<String, Integer>();
	private static final Map<String, Long> sScores = new HashMap<String, Long>();

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener, String... scopes)
	{
		super(context, callbacks, failedListener, scopes);
	}

	public Player getCurrentPlayer()
	{
		return isConnected() ? new Player(signedInPlayer()) : null;
	}

	public String getCurrentPlayerId()
	{
		return isConnected() ? getCurrentPlayer().getPlayerId() : null;
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getSettingsIntent()
	{
		return new Intent("com.google.android.gms.games.SHOW_SETTINGS");
	}

	public void unlockAchievement(String id)
	{
		// This works without a connection; the real client throws IllegalStateException when it is
		// not connected.
		sUnlocked.add(id);
		Log.i("GamesClient", "unlockAchievement " + id);
	}

	public void incrementAchievement(String id, int numSteps)
	{
		Integer steps = sProgress.get(id);
		steps = (steps == null ? 0 : steps) + numSteps;
		sProgress.put(id, steps);
		Log.i("GamesClient", "incrementAchievement " + id + " " + steps);
	}

	public void submitScore(String leaderboardId, long score)
	{
		Long best = sScores.get(leaderboardId);
		// A higher score always wins here; a real leaderboard can rank lower scores first.
		if (best == null || score > best)
			sScores.put(leaderboardId, score);
		Log.i("GamesClient", "submitScore " + leaderboardId + " " + score + " best " + sScores.get(leaderboardId));
	}

	/** Signs the player out of the device. */
	public void signOut()
	{
		System.clearProperty(PLAYER_SETTING);
		Log.i("GamesClient", "signOut");
	}
}
