package com.dropbox.core.v2.files;

/**
 * Stand-in for a Dropbox entry's metadata (a folder's, or a file's through FileMetadata).
 */
public class Metadata
{
	private final String mName;
	private final String mPathLower;

	public Metadata(String name, String pathLower)
	{
		mName = name;
		mPathLower = pathLower;
	}

	public String getName()
	{
		return mName;
	}

	public String getPathLower()
	{
		return mPathLower;
	}
}
