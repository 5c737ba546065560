/*
 * Stores its three constructor arguments unchanged in public, mutable fields, with no checks.
 */
package com.utils;

/**
 * One Dropbox file as the native side reads it: its name, its contents and its time in
 * milliseconds since the epoch.
 */
public class DropboxFileItem
{
	public String name;
	public byte[] data;
	public long time;

	public DropboxFileItem(String name, byte[] data, long time)
	{
		this.name = name;
		this.data = data;
		this.time = time;
	}
}
