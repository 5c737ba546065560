package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.sharing.DbxUserSharingRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

/**
 * Stand-in for the Dropbox API client. A local folder plays the account's Dropbox: the system
 * property "dropbox.folder" names it ("target/dropbox" without it).
 */
public class DbxClientV2
{
	private final DbxUserUsersRequests mUsers;
	/**
	 * Files and sharing requests ignore the access token; the real API rejects a bad token.
	 */
	private final DbxUserFilesRequests mFiles = new DbxUserFilesRequests();
	private final DbxUserSharingRequests mSharing = new DbxUserSharingRequests();

	public DbxClientV2(DbxRequestConfig config, String accessToken)
	{
		mUsers = new DbxUserUsersRequests(accessToken);
	}

	public DbxUserUsersRequests users()
	{
		return mUsers;
	}

	public DbxUserFilesRequests files()
	{
		return mFiles;
	}

	public DbxUserSharingRequests sharing()
	{
		return mSharing;
	}
}
