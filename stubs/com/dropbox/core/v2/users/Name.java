package com.dropbox.core.v2.users;

/**
 * Stand-in for a Dropbox account's name.
 */
public class Name
{
	private final String mDisplayName;

	public Name(String displayName)
	{
		mDisplayName = displayName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
