package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request: the stand-in ads fill any request.
 */
public class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
