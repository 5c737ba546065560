package com.dropbox.core.v2.files;

import java.util.Date;

/**
 * Stand-in for a Dropbox upload request. Only the write mode changes what the stand-in does.
 */
public class UploadBuilder
{
	private final String mPath;
	private WriteMode mMode = WriteMode.ADD;

	UploadBuilder(String path)
	{
		mPath = path;
	}

	public UploadBuilder withAutorename(Boolean autorename)
	{
		// Ignored, so a conflict still fails; with real autorename, the upload picks a new name
		// instead.
		return this;
	}

	public UploadBuilder withMute(Boolean mute)
	{
		return this;
	}

	public UploadBuilder withMode(WriteMode mode)
	{
		mMode = mode;
		return this;
	}

	public UploadBuilder withClientModified(Date clientModified)
	{
		return this;
	}

	public UploadUploader start()
	{
		return new UploadUploader(mPath, mMode == WriteMode.OVERWRITE);
	}
}
