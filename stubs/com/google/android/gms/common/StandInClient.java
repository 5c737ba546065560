package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for what the Play services clients share. A client connects when a player is signed in
 * on the device: the system property "playgames.player" names that player. Without one, connect
 * fails with SIGN_IN_REQUIRED and a resolution, SignInActivity, whose OK result signs a player in.
 */
public abstract class StandInClient implements GooglePlayServicesClient
{
	public static final String PLAYER_SETTING = "playgames.player";

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	protected StandInClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener, String[] scopes)
	{
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	protected static String signedInPlayer()
	{
		String player = System.getProperty(PLAYER_SETTING);
		return player == null || player.isEmpty() ? null : player;
	}

	@Override
	public void connect()
	{
		if (signedInPlayer() != null)
		{
			mConnected = true;
			// The callbacks run inside connect, before it returns; the real connect is
			// asynchronous and reports later.
			mCallbacks.onConnected(null);
		}
		else
		{
			Intent signIn = new Intent(mContext, SignInActivity.class);
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					PendingIntent.getActivity(mContext, 0, signIn, PendingIntent.FLAG_UPDATE_CURRENT)));
		}
	}

	@Override
	public void disconnect()
	{
		mConnected = false;
	}

	@Override
	public boolean isConnected()
	{
		return mConnected;
	}
}
