package com.dropbox.core.v2.users;

/**
 * Stand-in for a Dropbox account.
 */
public class FullAccount
{
	private final Name mName;

	public FullAccount(Name name)
	{
		mName = name;
	}

	public Name getName()
	{
		return mName;
	}
}
