package com.dropbox.core.v2.files;

/**
 * Stand-in for Dropbox's upload write modes.
 */
public enum WriteMode
{
	/**
	 * There is no update mode; the real WriteMode can also update a given revision.
	 */
	ADD, OVERWRITE
}
