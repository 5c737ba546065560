package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.StandInClient;

/**
 * Stand-in for the Google+ client: it connects, and clears the default account on sign-out.
 */
public class PlusClient extends StandInClient
{
	public PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener, String... scopes)
	{
		super(context, callbacks, failedListener, scopes);
	}

	public void clearDefaultAccount()
	{
		// This only clears a system property, unlike Google+, which clears the client's default
		// account.
		System.clearProperty(PLAYER_SETTING);
	}
}
