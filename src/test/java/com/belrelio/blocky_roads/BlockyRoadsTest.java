/*
 * Checks what the game's activity does by itself once the harness has started it: window and
 * orientation setup, the activity given to every service, the crash handler, audio focus across
 * pause and resume, the back key and where activity results go. Each test reads its outcome from
 * the activity, the shared service singletons, Robolectric's shadows and the logs.
 */
package com.belrelio.blocky_roads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.GPlayService;
import com.utils.Admob;
import com.utils.AppRater;
import com.utils.ChartBoost;
import com.utils.DeviceAndSystem;
import com.utils.DropboxInterface;
import com.utils.GameControllerInput;
import com.utils.ShareInterface;
import com.utils.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlockyRoadsTest extends GameHarness
{
	/**
	 * Every one of these bits must be set, so the tests mask the visibility with this value and
	 * compare, ignoring other bits.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void startsFullScreenInStickyImmersiveLandscapeWithEveryService()
	{
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		View decor = activity.getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		// The system bars come back: the fullscreen bit clears, and immersive mode is set again.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		decor.setSystemUiVisibility(0);
		// Clearing the flags again and then giving the window focus must also restore every
		// immersive bit.
		activity.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		assertTrue(activity.getApplication() instanceof BlockyRoadsApplication);
		// Each service must hold this very activity; the harness cleared the singletons, so an
		// earlier activity cannot match.
		assertSame(activity, DeviceAndSystem.activity);
		assertSame(activity, ShareInterface.activity);
		assertSame(activity, Admob.activity);
		assertSame(activity, UnityAds.getInstance().mActivity);
		assertSame(activity, ChartBoost.getInstance().activity);
		assertSame(activity, AppRater.getInstance().activity);
		assertSame(activity, GPlayService.getInstance().activity);
		assertSame(activity, DropboxInterface.getInstance().activity);
		assertTrue(GameControllerInput.getInstance().isInited());
		assertTrue(billing != null && com.utils.InappPurchase.getInstance().isGoogleIAPEnabled());
	}

	@Test
	public void uncaughtExceptionReachesThePreviousHandlerWrappedWithTheFingerprint()
	{
		// The JVM-wide handler is saved and restored in finally so that later tests keep their
		// own.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> reached = new AtomicReference<Throwable>();
		try
		{
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reached.set(ex));
			// Running the application's onCreate again installs its handler over the recording
			// one, and that handler must pass each crash on to the recording one.
			activity.getApplication().onCreate();
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			Throwable error = reached.get();
			assertTrue(error instanceof Error);
			assertEquals("Fingerprint: " + Build.FINGERPRINT, error.getMessage());
			assertSame(crash, error.getCause());
			// The wrapper carries no stack of its own; the crash's stack is reached through
			// getCause.
			assertEquals(0, error.getStackTrace().length);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void audioPausesOnPauseAndResumesOnResumeOrOnTheNextFocusGain()
	{
		ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));

		controller.pause();
		assertNotNull(audio.getLastAbandonedAudioFocusListener());
		// Each focus request is a new object, so comparing identities before and after shows
		// whether resume asked for focus again.
		Object resumed = audio.getLastAudioFocusRequest();
		controller.resume();
		assertNotSame(resumed, audio.getLastAudioFocusRequest());

		// Focus lost: the resume waits for the next focus gain, and happens once.
		activity.onWindowFocusChanged(false);
		controller.pause();
		resumed = audio.getLastAudioFocusRequest();
		controller.resume();
		// The same object means this resume did not ask for focus while the window lacked it.
		assertSame(resumed, audio.getLastAudioFocusRequest());
		activity.onWindowFocusChanged(true);
		assertNotSame(resumed, audio.getLastAudioFocusRequest());
		resumed = audio.getLastAudioFocusRequest();
		// A second focus gain leaves the last request unchanged, so the deferred resume ran only
		// once.
		activity.onWindowFocusChanged(true);
		assertSame(resumed, audio.getLastAudioFocusRequest());
	}

	@Test
	public void backKeyClosesAnOpenChartboostAdElseFinishes()
	{
		ChartBoost.getInstance().cacheInterstitial("Menu");
		ChartBoost.getInstance().showInterstitial("Menu");
		// The first back press goes to the open ad and closes it; with no ad open, the second one
		// finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityResultsReachBillingFor1001AndPlayGamesAlways()
	{
		// Billing must pass this response code to native, as the purchaseFailedCallback(1) line
		// shows.
		Intent cancelled = new Intent().putExtra("RESPONSE_CODE", 1);
		activity.onActivityResult(77, Activity.RESULT_CANCELED, cancelled);
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, cancelled);

		assertEquals("purchaseFailedCallback(1)", awaitNative("purchaseFailedCallback"));
		// One native message in all shows that request code 77 reached Play Games only, not
		// billing.
		assertEquals(1, settledNativeLog().size());
		assertTrue(logged("GPlayService - onActivityResult: 77 , 0"));
		assertTrue(logged("GPlayService - onActivityResult: 1001 , 0"));
	}

	private static boolean logged(String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
		{
			if (item.msg.equals(message))
				return true;
		}
		return false;
	}
}
