package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's error kinds.
 */
public class CBError
{
	public enum CBImpressionError
	{
		/**
		 * Only one kind is defined here; the real enum lists many impression errors.
		 */
		NO_AD_FOUND
	}

	public enum CBClickError
	{
		URI_INVALID
	}
}
