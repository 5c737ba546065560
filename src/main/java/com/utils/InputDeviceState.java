/*
 * Wraps one InputDevice for the controller code. The device supplies the name and id, and the
 * controller id stays unknown until setControllerID. The static helpers filter axis readings and
 * read keypad and locale state from the system.
 */
package com.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Locale;

/**
 * The state of one input device: its name and the controller id that GameControllerInput gives it.
 */
public class InputDeviceState
{
	private final InputDevice mDevice;
	private int mControllerID = GameControllerInput.CONTROLLER_ID_UNKNOWN;

	public InputDeviceState(InputDevice device)
	{
		mDevice = device;
	}

	public String getDeviceName()
	{
		return mDevice.getName();
	}

	public void setControllerID(int controllerID)
	{
		mControllerID = controllerID;
	}

	public int getControllerID()
	{
		return mControllerID;
	}

	/**
	 * True for a joystick motion that comes from this device.
	 */
	public boolean onJoystickMotion(MotionEvent event)
	{
		// Both tests must hold, a joystick-class source bit and this device's id, so a motion from
		// another pad gives false.
		return (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
				&& event.getDeviceId() == mDevice.getId();
	}

	/**
	 * A value within the range's flat area around the centre counts as 0.
	 */
	public static float ProcessAxis(InputDevice.MotionRange range, float value)
	{
		// With a flat of 0.1, a reading of 0.05 becomes 0 while -0.3 passes unchanged; a reading
		// exactly equal to the flat also becomes 0.
		return Math.abs(value) > range.getFlat() ? value : 0f;
	}

	/**
	 * The Xperia Play's slide-out keypad is open when the navigation keys are not hidden.
	 */
	public static boolean xperiaIsKeypadOpen()
	{
		return Resources.getSystem().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}

	/**
	 * Devices sold in Japan confirm with O and go back with X, the other way round from elsewhere.
	 */
	public static boolean xperiaIsXOkeysSwapped()
	{
		return Locale.JAPAN.getCountry().equals(Locale.getDefault().getCountry());
	}
}
