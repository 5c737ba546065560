package com.dropbox.core.v2.files;

import java.util.Date;

/**
 * Stand-in for a Dropbox file's metadata.
 */
public class FileMetadata extends Metadata
{
	private final long mSize;
	private final Date mServerModified;

	public FileMetadata(String name, String pathLower, long size, Date serverModified)
	{
		super(name, pathLower);
		mSize = size;
		mServerModified = serverModified;
	}

	public long getSize()
	{
		return mSize;
	}

	public Date getServerModified()
	{
		return mServerModified;
	}
}
