package com.dropbox.core;

import java.io.InputStream;

/**
 * Stand-in for the Dropbox SDK's download: a stream of the file's contents.
 */
public class DbxDownloader<R>
{
	private final InputStream mInputStream;

	public DbxDownloader(InputStream inputStream)
	{
		mInputStream = inputStream;
	}

	public InputStream getInputStream()
	{
		return mInputStream;
	}
}
