package com.dropbox.core.v2.sharing;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.io.File;

/**
 * Stand-in for the Dropbox sharing API: a file's shared link is its file: URL with "?dl=0".
 */
public class DbxUserSharingRequests
{
	public SharedLinkMetadata createSharedLinkWithSettings(String path) throws DbxException
	{
		File file = DbxUserFilesRequests.resolve(path);
		// Folders fail here, though the real call shares folders too.
		if (!file.isFile())
			throw new DbxException("path/not_found: " + path);
		return new SharedLinkMetadata(file.toURI() + "?dl=0");
	}
}
