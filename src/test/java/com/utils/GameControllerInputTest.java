/*
 * Checks that GameControllerInput notices gamepads added and removed through the shadow input
 * manager, tracks their count, ids and types, and turns their key and stick events into native
 * gamepad callbacks. Each pad is built with X and Y joystick ranges. Every event is tied to its
 * registered device through fromDevice before it is dispatched to the activity, so the device can
 * be looked up again from the event.
 */
package com.utils;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belrelio.blocky_roads.GameHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowInputManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameControllerInputTest extends GameHarness
{
	private ShadowInputManager inputManager()
	{
		return shadowOf(activity.getSystemService(InputManager.class));
	}

	private static InputDevice pad(int id, String name)
	{
		// Each axis runs from -1 to 1 with a flat zone of 0.1; the stick test relies on that flat
		// zone.
		return new InputDevice.Builder().setId(id).setName(name).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f).build();
	}

	/** Robolectric gives an event its device only when told to, as the host does. */
	private static <T extends InputEvent> T fromDevice(T event)
	{
		((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
		return event;
	}

	private static KeyEvent key(int action, int keyCode, int deviceId)
	{
		// The device id sits in the KeyEvent's deviceId slot, so fromDevice can find the
		// registered pad.
		return fromDevice(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	private static MotionEvent stick(int deviceId, float x, float y)
	{
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
		return fromDevice(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f, deviceId, 0,
				InputDevice.SOURCE_JOYSTICK, 0));
	}

	@Test
	public void aPS3ControllerIsPolledMappedAndReported()
	{
		GameControllerInput controllers = GameControllerInput.getInstance();
		inputManager().addInputDevice(pad(7, "Sony PLAYSTATION(R)3 Controller"));
		// The connect callback carries the device id 7 and the type code 2, which later button and
		// axis callbacks use in place of the id.
		assertEquals("nativeGamepadConnected(7, 2)", awaitNative("nativeGamepadConnected"));
		assertEquals(1, controllers.getControllerCountJ());
		assertEquals(7, controllers.getControllerID(0));
		assertEquals(GameControllerInput.CONTROLLER_ID_PS3, controllers.getControllerType(7));

		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 7));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, 7));
		// KEYCODE_BUTTON_Z yields no callback for this type, while KEYCODE_BUTTON_X maps to button
		// 1.
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Z, 7));
		// X at 0.5 passes through; Y at 0.05 lies inside the 0.1 flat zone and is reported as 0,
		// with the axes numbered 0 and 1.
		assertTrue(activity.dispatchGenericMotionEvent(stick(7, 0.5f, 0.05f)));
		assertEquals(Arrays.asList("nativeGamepadConnected(7, 2)", "nativeGamepadButtonDown(2, 1)", "nativeGamepadButtonUp(2, 1)",
				"nativeGamepadAxisValueChanged(2, 0, 0.5)", "nativeGamepadAxisValueChanged(2, 1, 0)"), settledNativeLog());

		inputManager().removeInputDevice(7);
		assertEquals("nativeGamepadDisconnected(7, 2)", awaitNative("nativeGamepadDisconnected"));
		// Removing the device sends the disconnect callback and drops it from the count.
		assertEquals(0, controllers.getControllerCountJ());
	}

	@Test
	public void theXperiaKeypadMapsByItsTableWhileOpen()
	{
		// The "+navexposed" qualifier marks the navigation keys as exposed in the configuration
		// before the keypad connects.
		RuntimeEnvironment.setQualifiers("+navexposed");
		inputManager().addInputDevice(pad(8, "keypad-zeus"));
		assertEquals("nativeGamepadConnected(8, 1)", awaitNative("nativeGamepadConnected"));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 8));
		// The same KEYCODE_BUTTON_X gives button 8 on type 1 but button 1 on the other pad, so
		// each type has its own table.
		assertEquals("nativeGamepadButtonDown(1, 8)", awaitNative("nativeGamepadButtonDown"));
	}
}
