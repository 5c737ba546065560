package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player.
 */
public class Player
{
	private final String mDisplayName;

	Player(String displayName)
	{
		mDisplayName = displayName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	/** The player's id, made from the name. */
	public String getPlayerId()
	{
		// The id here comes from the name's hash, unlike Play Games, whose service assigns it.
		return "player-" + Integer.toHexString(mDisplayName.hashCode());
	}
}
