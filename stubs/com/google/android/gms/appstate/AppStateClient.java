package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.StandInClient;

/**
 * Stand-in for the Play services app state (cloud save) client: it only connects.
 */
public class AppStateClient extends StandInClient
{
	public AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener, String... scopes)
	{
		super(context, callbacks, failedListener, scopes);
	}
}
