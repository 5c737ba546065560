/*
 * Shares one lazily created instance whose public context field stays null until setContext runs
 * and is read directly by callers.
 */
package com.utils;

import android.content.Context;

/**
 * Keeps the application context for the game's file access.
 */
public class FileHelper
{
	private static FileHelper _instance = null;

	public Context context = null;

	public static FileHelper getInstance()
	{
		if (_instance == null)
		{
			_instance = new FileHelper();
		}
		return _instance;
	}

	public void setContext(Context _context)
	{
		context = _context;
	}
}
