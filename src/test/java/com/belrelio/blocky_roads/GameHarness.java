/*
 * Base class for the game's Robolectric tests: it resets static state by reflection, installs
 * billing and runs the activity to resumed, then winds the activity down afterwards. Its helpers
 * pump the main looper and the GL thread, where the game's work runs, and poll the "game-native"
 * log for expected messages.
 */
package com.belrelio.blocky_roads;

import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.google.android.gms.GPlayService;
import com.utils.Admob;
import com.utils.AppRater;
import com.utils.AudioHelper;
import com.utils.ChartBoost;
import com.utils.DeviceAndSystem;
import com.utils.DropboxInterface;
import com.utils.FileHelper;
import com.utils.GameControllerInput;
import com.utils.InappPurchase;
import com.utils.ShareInterface;
import com.utils.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts BlockyRoads as Android does, in a fresh process each time (the app's singletons and
 * flags cleared), with the Play Store's billing stand-in installed; the test then plays the native
 * game, whose answers it reads from the native stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness
{
	/**
	 * Only these classes are reset; a static in any other class carries over from test to test.
	 */
	private static final Class<?>[] APP_CLASSES = { Admob.class, AppRater.class, AudioHelper.class, ChartBoost.class,
			DeviceAndSystem.class, DropboxInterface.class, FileHelper.class, GameControllerInput.class, InappPurchase.class,
			ShareInterface.class, UnityAds.class, GPlayService.class };

	protected ActivityController<BlockyRoads> controller;
	protected BlockyRoads activity;
	protected BillingService billing;

	@Before
	public void startGame() throws Exception
	{
		for (Class<?> c : APP_CLASSES)
		{
			for (Field f : c.getDeclaredFields())
			{
				int m = f.getModifiers();
				// Matches a class's static of its own type, its instance, and static booleans;
				// final fields and statics of other types keep their values.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == boolean.class))
				{
					f.setAccessible(true);
					// Instances become null so that a lazy getInstance, as in AudioHelper, builds
					// a new one; flags become false.
					f.set(null, f.getType() == c ? null : false);
				}
			}
		}
		// Installed before the activity is built so that the billing bind made at start-up finds
		// the service.
		billing = Host.installBilling();
		controller = Robolectric.buildActivity(BlockyRoads.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void endGame()
	{
		System.clearProperty("playgames.player");
		// Skipped when a test has already destroyed the activity.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		// Empties the GL queue so that events from this test cannot run into the next one.
		drainGLThread();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until every event queued so far on the GL thread has run. */
	protected static void drainGLThread()
	{
		CountDownLatch done = new CountDownLatch(1);
		// The GL thread runs events in queue order, so when this one counts down every earlier
		// event has run; after 10 seconds the wait ends either way.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
		try
		{
			done.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** What the native game has been told so far. */
	protected static List<String> nativeLog()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game-native"))
			messages.add(item.msg);
		return messages;
	}

	/** Waits up to 10 s, running the main looper, until condition holds; gives whether it does. */
	protected static boolean waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		// Checks before each pump, polling every 20 ms, and checks once more after the deadline,
		// so a condition met in the last pump still counts.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		return condition.getAsBoolean();
	}

	private static String nativeStartingWith(String start)
	{
		for (String message : nativeLog())
		{
			if (message.startsWith(start))
				return message;
		}
		return null;
	}

	/** Waits until the native game is told something starting with start. */
	protected static String awaitNative(String start)
	{
		if (!waitFor(() -> nativeStartingWith(start) != null))
			fail("native game never got " + start + "; it got " + nativeLog());
		return nativeStartingWith(start);
	}

	/** Waits until the native game has been told count things, then gives all that it got. */
	protected static List<String> awaitNativeCount(int count)
	{
		// A timeout is not a failure here; the caller compares the list it gets.
		waitFor(() -> nativeLog().size() >= count);
		return settledNativeLog();
	}

	/** Runs the main looper and the GL thread until both are quiet, then gives what native got. */
	protected static List<String> settledNativeLog()
	{
		// Main-looper tasks can queue GL events, and GL events can post back to the looper, hence
		// idle, drain, idle.
		idle();
		drainGLThread();
		idle();
		return nativeLog();
	}

	/** Runs r on a thread of its own, as the game's other threads do, and waits for it. */
	protected static void offMainThread(Runnable r) throws InterruptedException
	{
		Thread thread = new Thread(r);
		thread.start();
		// Joining makes the thread's writes visible to the caller; an exception in r ends that
		// thread only and is not rethrown here.
		thread.join();
	}
}
