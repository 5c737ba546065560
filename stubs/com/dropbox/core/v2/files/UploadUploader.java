package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a Dropbox upload: the bytes written to its stream are stored by finish.
 */
public class UploadUploader
{
	private final String mPath;
	private final boolean mOverwrite;
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	UploadUploader(String path, boolean overwrite)
	{
		mPath = path;
		mOverwrite = overwrite;
	}

	public OutputStream getOutputStream()
	{
		return mOut;
	}

	/**
	 * Writes a local file instead of uploading; a conflict throws plain DbxException, not
	 * UploadErrorException.
	 */
	public FileMetadata finish() throws DbxException
	{
		File file = DbxUserFilesRequests.resolve(mPath);
		if (file.exists() && !mOverwrite)
			throw new DbxException("path/conflict: " + mPath);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			mOut.writeTo(out);
		}
		catch (IOException e)
		{
			throw new DbxException(e.toString());
		}
		return (FileMetadata) DbxUserFilesRequests.metadata(file, mPath);
	}
}
