package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's error.
 */
public class DbxException extends Exception
{
	public DbxException(String message)
	{
		super(message);
	}
}
