package com.dropbox.core.v2.sharing;

/**
 * Stand-in for a Dropbox shared link.
 */
public class SharedLinkMetadata
{
	private final String mUrl;

	public SharedLinkMetadata(String url)
	{
		mUrl = url;
	}

	public String getUrl()
	{
		return mUrl;
	}
}
