package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Dropbox files API over the local folder that plays the account's Dropbox
 * (the system property "dropbox.folder", else "target/dropbox"). Paths match case-insensitively,
 * as on Dropbox; listings come in pages of PAGE_SIZE entries.
 */
public class DbxUserFilesRequests
{
	private static final int PAGE_SIZE = 10;

	private static File root()
	{
		return new File(System.getProperty("dropbox.folder", "target/dropbox"));
	}

	/** The local file for a Dropbox path such as "/name". */
	public static File resolve(String path)
	{
		File file = root();
		for (String part : path.split("/"))
		{
			if (part.isEmpty())
				continue;
			File match = new File(file, part);
			String[] names = file.list();
			for (int i = 0; names != null && i < names.length; i++)
			{
				if (names[i].equalsIgnoreCase(part))
					match = new File(file, names[i]);
			}
			file = match;
		}
		return file;
	}

	/** An entry's metadata; path is its own Dropbox path, or its folder's ending in "/". */
	static Metadata metadata(File file, String path)
	{
		String pathLower = (path.endsWith("/") ? path + file.getName() : path).toLowerCase();
		if (file.isDirectory())
			return new Metadata(file.getName(), pathLower);
		return new FileMetadata(file.getName(), pathLower, file.length(), new Date(file.lastModified()));
	}

	public ListFolderResult listFolder(String path) throws DbxException
	{
		return listFolderContinue("0:" + path);
	}

	/** The cursor is the next entry's index and the folder's path. */
	public ListFolderResult listFolderContinue(String cursor) throws DbxException
	{
		int split = cursor.indexOf(':');
		// A cursor with no colon, or with no number before it, throws an unchecked exception here,
		// not Dropbox's ListFolderContinueErrorException.
		int start = Integer.parseInt(cursor.substring(0, split));
		String path = cursor.substring(split + 1);
		File folder = resolve(path);
		String[] names = folder.list();
		if (names == null)
			throw new DbxException("path/not_found: " + path);
		Arrays.sort(names);
		List<Metadata> entries = new ArrayList<Metadata>();
		for (int i = start; i < names.length && i < start + PAGE_SIZE; i++)
			entries.add(metadata(new File(folder, names[i]), path + "/"));
		int next = start + entries.size();
		return new ListFolderResult(entries, next + ":" + path, next < names.length);
	}

	public DbxDownloader<FileMetadata> download(String path) throws DbxException
	{
		File file = resolve(path);
		try
		{
			return new DbxDownloader<FileMetadata>(new FileInputStream(file));
		}
		catch (IOException e)
		{
			// The real download reports a missing path as DownloadErrorException, a subclass of
			// DbxException.
			throw new DbxException("path/not_found: " + path);
		}
	}

	public Metadata getMetadata(String path) throws DbxException
	{
		File file = resolve(path);
		if (!file.exists())
			throw new GetMetadataErrorException("path/not_found: " + path);
		return metadata(file, path);
	}

	public UploadBuilder uploadBuilder(String path)
	{
		return new UploadBuilder(path);
	}
}
