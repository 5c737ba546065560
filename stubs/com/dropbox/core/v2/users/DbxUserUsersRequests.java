package com.dropbox.core.v2.users;

import com.dropbox.core.android.Auth;

/**
 * Stand-in for the Dropbox users API: the account behind a token that the stand-in gave, whose
 * display name is the system property "dropbox.account" ("Dropbox User" without it).
 */
public class DbxUserUsersRequests
{
	private final String mAccessToken;

	public DbxUserUsersRequests(String accessToken)
	{
		mAccessToken = accessToken;
	}

	/** The account, or null for a token that the stand-in did not give. */
	public FullAccount getCurrentAccount()
	{
		if (!Auth.isIssued(mAccessToken))
			return null;
		return new FullAccount(new Name(System.getProperty("dropbox.account", "Dropbox User")));
	}
}
