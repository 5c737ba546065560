package com.dropbox.core.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK's sign-in: startOAuth2Authentication plays the whole sign-in, the
 * user approving at once, so that getOAuth2Token then returns a new token (null before). The
 * stand-in server accepts only the tokens given here.
 */
public class Auth
{
	private static final Set<String> sIssuedTokens = new HashSet<String>();
	private static String sToken = null;

	public static void startOAuth2Authentication(Context context, String appKey)
	{
		// No screen opens here; the real call launches Dropbox sign-in, and the token comes only
		// later.
		sToken = "token-" + UUID.randomUUID();
		sIssuedTokens.add(sToken);
	}

	public static String getOAuth2Token()
	{
		return sToken;
	}

	public static boolean isIssued(String token)
	{
		return sIssuedTokens.contains(token);
	}
}
