package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's request settings; the stand-in needs none of them.
 */
public class DbxRequestConfig
{
	/**
	 * The identifier is dropped here; the real config keeps it for its requests.
	 */
	public DbxRequestConfig(String clientIdentifier)
	{
	}
}
