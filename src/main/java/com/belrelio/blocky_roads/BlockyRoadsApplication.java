/*
 * Installs a process-wide uncaught-exception handler at application start. The handler wraps each
 * crash in an Error whose message holds the device build fingerprint, clears the wrapper's own
 * stack trace, and forwards it to the previously installed handler.
 */
package com.belrelio.blocky_roads;

import android.app.Application;
import android.os.Build;

public class BlockyRoadsApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		try
		{
			// The previous handler is saved first, because the new one forwards to it.
			androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(handler);
			
		} catch(Exception e)
		{			
		}
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}	
	
	private Thread.UncaughtExceptionHandler androidDefaultUEH;

	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
	{
		public void uncaughtException(Thread thread, Throwable ex)
		{
			String fingerPrint = "Fingerprint: " + Build.FINGERPRINT;
			
			Error r = new Error(fingerPrint, ex);

			r.setStackTrace(new StackTraceElement[]{});

			androidDefaultUEH.uncaughtException(thread, r);		
		};
	};
}
