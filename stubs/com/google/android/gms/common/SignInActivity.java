package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Play services' sign-in screen: the user approves at once, the player named by the
 * extra "player" (or "Player") is signed in on the device, and the result is OK.
 */
public class SignInActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String player = getIntent().getStringExtra("player");
		System.setProperty(StandInClient.PLAYER_SETTING, player != null ? player : "Player");
		setResult(RESULT_OK);
		finish();
	}
}
