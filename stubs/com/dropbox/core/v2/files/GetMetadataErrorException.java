package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

/**
 * Stand-in for the Dropbox error of a metadata request, such as a missing path.
 */
public class GetMetadataErrorException extends DbxException
{
	public GetMetadataErrorException(String message)
	{
		super(message);
	}
}
