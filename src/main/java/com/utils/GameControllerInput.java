/*
 * Bridges Android gamepad input to native game code through a lazily created singleton. Once init
 * is called, a single-thread scheduler runs updateDevices every two seconds. That task keeps a
 * sparse array of recognised pads keyed by Android device id and reports each connect and
 * disconnect. Key events are filtered, translated through per-controller tables into game button
 * codes, and forwarded as button down or up. Joystick motion is forwarded one callback per axis.
 * Every native callback is queued onto the Cocos2dx GL view's thread, not run on the calling
 * thread.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The static helpers reach instance state through getInstance, so calling any of them first builds
 * the instance and its key tables.
 */
public class GameControllerInput {
	/**
	 * Set only by init and tested by isInited; it is also the activity whose UI thread schedules
	 * the polling task.
	 */
	public Activity		activity = null;
	private static GameControllerInput _instance = null;
	
	/**
	 * getControllerType only ever yields UNKNOWN, XPERIA or PS3; the two later IDs are never
	 * produced by the code shown here.
	 */
	public static final int CONTROLLER_ID_UNKNOWN			= 0;
	public static final int CONTROLLER_ID_XPERIA			= 1;
	public static final int CONTROLLER_ID_PS3				= 2;
	//This is keypad is defined in iOS GameController class.
	public static final int CONTROLLER_ID_MfiGamepad			= 3;
	public static final int CONTROLLER_ID_MfiExtendedGamepad	= 4;

	
	/**
	 * getControllerSet maps every controller ID to this value.
	 */
	public static final int DEFAULT_CONTROL_SET				= 0;
	
	

	/**
	 * Game-side button codes handed to native code; CUSTOM_0 is the base that the remap tables
	 * offset from, up to CUSTOM_0+10 (18).
	 */
	public static final int GAMEPAD_BUTTON_INVALID	= 0;
	public static final int GAMEPAD_BUTTON_OK		= 1;
	public static final int GAMEPAD_BUTTON_BACK		= 2;
	public static final int GAMEPAD_BUTTON_LEFT		= 3;
	public static final int GAMEPAD_BUTTON_RIGHT	= 4;
	public static final int GAMEPAD_BUTTON_UP		= 5;
	public static final int GAMEPAD_BUTTON_DOWN		= 6;
	public static final int GAMEPAD_BUTTON_PAUSE	= 7;
	public static final int GAMEPAD_BUTTON_CUSTOM_0	= 8;
	
	/**
	 * Scan code that canMappingToGamePad drops for system key events while the Xperia keypad is
	 * open.
	 */
	public static final int MENU_BACK_SCAN_CODE			= 158;
	/**
	 * Each string is both a case-insensitive substring matched against device names and the key of
	 * that controller's table in keyCodesMap.
	 */
	public static final String KEYPAD_XPERIA			= "keypad-zeus";
	public static final String KEYPAD_PS3_CONTROLLER    = "PLAYSTATION(R)3";
	
	/**
	 * One row of a remap table, pairing an Android key code (key) with the game button code (code)
	 * it becomes.
	 */
	private class KeyMapInfo
	{
		public int key;
		public int code;
		public KeyMapInfo(int key, int code) {
			super();
			this.key = key;
			this.code = code;
		}
	};
	
	/**
	 * Filled once by initKeyCodeMap and read by findKeyCode; it holds one table per KEYPAD_
	 * string.
	 */
	private HashMap<String,KeyMapInfo[]> keyCodesMap = new HashMap<String,KeyMapInfo[]>();
	/**
	 * Only updateDevices writes this map, and it runs on the scheduler thread; it holds only
	 * devices that matched a known controller.
	 */
	private SparseArray<InputDeviceState> mInputDeviceStates  = new SparseArray<InputDeviceState>();
	//store the actual focused device
	private InputDeviceState actDeviceState = null;
	/**
	 * A single thread means two updateDevices runs never overlap each other.
	 */
	private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Both values are milliseconds: the first poll runs 50 ms after init, then every 2000 ms.
	 */
	private static final int START_SCHEDULE_DELAY = 50;
	private static final int PERIOD = 2000;
	private boolean debugMode = false;
	
	/**
	 * Returns false only for system keys, and for system keys only when the Xperia keypad is
	 * closed or the scan code is 158. For example, a system key with scan code 158 while the
	 * keypad is open is dropped, while any non-system key passes.
	 */
	private boolean canMappingToGamePad(KeyEvent event){
		
		boolean isSystemEvent = event.isSystem();
		boolean isXperiaKeyboard = InputDeviceState.xperiaIsKeypadOpen();
		
		// Send non system events and, with the xperia keypad open, system events
		// other than the menu/back scan code; others we ignore
		return ((isSystemEvent && !isXperiaKeyboard) || (isSystemEvent && isXperiaKeyboard && event.getScanCode() == MENU_BACK_SCAN_CODE)) ? false
				: true;
		
	}
	
	/**
	 * Linear scan in table order in which the first match wins. Returns -1 when the device name
	 * has no table or the key code is absent, and dispatchKeyEvent drops that value through its
	 * keycode >= 0 checks.
	 */
	private int findKeyCode(String devName, int keycode)
	{
		int result = -1;
		//find code into map
		if(keyCodesMap.containsKey(devName))
		{
			KeyMapInfo[] keyMap = keyCodesMap.get(devName);
			if(keyMap != null)
			{
				for(int i = 0; i < keyMap.length ; i++)
				{
					if(keyMap[i].key == keycode)
					{
						result = keyMap[i].code;
						break;
					}
				}
			}
		}
		return result;
	}
	
	
	//static methods
	public static int getActiveControllerSet()
	{
		// Because getControllerSet returns DEFAULT_CONTROL_SET for every ID, this result is always
		// 0.
		return getControllerSet(getControllerID());
	}
	
	/**
	 * An open Xperia keypad wins outright. Otherwise the first input device whose name matches a
	 * known pad decides the result. Below Gingerbread, or when nothing matches, the result stays
	 * CONTROLLER_ID_UNKNOWN.
	 */
	public static int getControllerID()
	{
		int result = CONTROLLER_ID_UNKNOWN;
		final int sdk = android.os.Build.VERSION.SDK_INT;
		if(InputDeviceState.xperiaIsKeypadOpen())
		{
			result = CONTROLLER_ID_XPERIA;
		}
		else if (sdk>=android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			int[]devices = InputDevice.getDeviceIds();
			for(int devIndex = 0 ; devices!=null && devIndex < devices.length ; devIndex++)
			{
				InputDevice device = InputDevice.getDevice(devices[devIndex]);
				if(device != null)
				{
					String name = device.getName();
					result = getInstance().getControllerType(name);
					if(result > CONTROLLER_ID_UNKNOWN)
						break;
				}
			}
		}

		return result;
	}

	public static int getControllerSet(int ControllerID)
	{
		int result = DEFAULT_CONTROL_SET;
		switch(ControllerID)
		{
		default :
			result = DEFAULT_CONTROL_SET;
			break;
		}
		return result;
	}
	//instance methodes
	public static GameControllerInput getInstance()
	{
		// The key tables are built here once, so every path to the instance sees them filled; the
		// Xperia OK/BACK swap is fixed at that moment.
		if (_instance == null)
		{
			_instance = new GameControllerInput();
			_instance.initKeyCodeMap();
		}
		return _instance;
	}

	public boolean isInited()
	{
		return activity != null;
	}
	public void init(Context context)
	{
        Log.i( "game", "GameControllerInput is inited");
		// A context that is not an Activity throws ClassCastException here; only a null context
		// skips scheduling.
		activity = (Activity)context;
		
		if(activity != null)
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					try
					{
			            Runnable command = new Runnable() {
			                public void run() {
			                	updateDevices();
			                }
			            };
			            
			            // Each call to init schedules one more periodic task. Any exception from
			            // scheduling, for example after destroy has shut the executor down, is
			            // caught and ignored.
			            mScheduler.scheduleAtFixedRate(command,START_SCHEDULE_DELAY, PERIOD, TimeUnit.MILLISECONDS);
					}
					catch(Exception e)
					{
					}
				}
			});
	}
	
	public void destroy()
	{
		if(mScheduler != null)
		{
			// The executor cannot be restarted after shutdown, so a later init schedules nothing.
			mScheduler.shutdown();
		}
	}
	
	//keypad event methods
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    // Always returns false, so the caller still handles every key normally. The device state
	    // is built fresh for each event and is not taken from mInputDeviceStates.
	    final int androidAction = event.getAction();
	    actDeviceState = getInputDeviceState(event);
	    if (actDeviceState != null)   // Only if it's a key event that concerns us
	    {
	        if(canMappingToGamePad(event))
	        {
				String devName = actDeviceState.getDeviceName();
		        //need to remap xperia devices to generic cacth devices
				int keycode = event.getKeyCode();
				// Only Xperia (with its keypad open) and PS3 keys are remapped. Keys from any
				// other device, or from an Xperia with a closed keypad, pass on as raw Android key
				// codes.
				int ctrlID = getControllerType(devName);
				actDeviceState.setControllerID(ctrlID);

				switch (ctrlID) {
					case CONTROLLER_ID_XPERIA:
						if (InputDeviceState.xperiaIsKeypadOpen())
							keycode = findKeyCode(KEYPAD_XPERIA, keycode);
						break;
					case CONTROLLER_ID_PS3:
						keycode = findKeyCode(KEYPAD_PS3_CONTROLLER, keycode);
						break;

					default:
						break;
				}

				// Example: a PS3 pad's KEYCODE_DPAD_LEFT going down becomes GAMEPAD_BUTTON_LEFT
				// (3) and is sent as button down with controller ID 2.
				switch (androidAction)
				{
				case KeyEvent.ACTION_DOWN:
					if(keycode >= 0)
					{
						handleGamepadButtonDown(actDeviceState.getControllerID(), keycode);
					}
					break;
	
				case KeyEvent.ACTION_UP:
					if(keycode >= 0)
					{
						handleGamepadButtonUp(actDeviceState.getControllerID(), keycode);
					}
					break;
	
				default:
					break;
				}
	        }
	    }
	    return false;
	}
	/**
	 * Handles only ACTION_MOVE from joystick-class sources, yet returns true for every motion
	 * event.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
	    int source  = event.getSource();
	    if((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
	    {
	        // BEGIN JOYSTICK SECTION
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				  InputDeviceState state = getInputDeviceState(event);
			        if (state != null && state.onJoystickMotion(event))   // Only if it's a joystick event that concerns us
			        {
			        	// Historical samples are sent oldest first and the current one last, so
			        	// native code receives the axis values in time order.
			        	final int historySize = event.getHistorySize();

			            /* Process the historical movement samples in the batch */
			            for (int i = 0; i < historySize; i++)
			            {
			            	processJoystickInput(event.getDevice(),event, i);
			            }
		
			            /* Process the current movement sample (position -1) */
			           processJoystickInput(event.getDevice(),event, -1);
			        }
				break;

			default:
				break;
			}
	    
	        // END JOYSTICK SECTION    
	    }
		return true;
	}
	
	/**
	 * Returns null below Gingerbread or when the event has no device; callers treat null as an
	 * event to ignore.
	 */
	private InputDeviceState getInputDeviceState(InputEvent event)
	{
		InputDeviceState Result = null;
		final int androidSDK = android.os.Build.VERSION.SDK_INT;
		if (androidSDK>=android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			InputDevice device = event.getDevice();
			if(device != null)
			{
				Result=new InputDeviceState(device);
			}
		}

		return Result;
	}
	
	@SuppressWarnings("deprecation")
	private void processJoystickInput(InputDevice device,MotionEvent event, int historyPos) 
	{
		
		final int androidSDK = android.os.Build.VERSION.SDK_INT;
		// The per-axis reads below need API 12 (HONEYCOMB_MR1); older systems send nothing.
		if (!(androidSDK>=android.os.Build.VERSION_CODES.HONEYCOMB_MR1))
		{
			return;
		}
    	
        // One callback is queued for every motion range the device reports, so a single sample can
        // produce many axis updates.
        for (InputDevice.MotionRange range : device.getMotionRanges())
        {
            /* Get the range value corresponding to the action encoded in the key code*/
        	int axisID = range.getAxis();
        	if(range != null)
        	{
        		float value;
        		if(historyPos >= 0)
        		{
        			value = event.getHistoricalAxisValue(axisID,historyPos);
        		}
        		else
        		{
        			value = event.getAxisValue(axisID);
        		}
        		
        		// The raw reading is passed through InputDeviceState.ProcessAxis with the axis
        		// range before it is forwarded.
        		value = InputDeviceState.ProcessAxis(range,value);
        		handleGamepadAxisValueChanged(getControllerType(device), axisID, value);
        	}
        }
	}
	/**
	 * Maps a position in the tracked-device array to its Android device id. Any index out of
	 * range, or a system below Gingerbread, yields 0.
	 */
	public int getControllerID(int index) 
	{
		int result =  0;
		final int sdk =android.os.Build.VERSION.SDK_INT;
		if(sdk<android.os.Build.VERSION_CODES.GINGERBREAD)
			return result;
		
		if (index < mInputDeviceStates.size() && index >= 0)
			result = mInputDeviceStates.keyAt(index);
		if(debugMode)Log.i("game", "java - getControllerID - " + result + " " + mInputDeviceStates.size());
		return result;
	}
	
	
	/**
	 * A null device, or a system below Gingerbread, yields CONTROLLER_ID_UNKNOWN.
	 */
	public int getControllerType(InputDevice device)
	{
		final int androidSDK = android.os.Build.VERSION.SDK_INT;
		if ((androidSDK >= android.os.Build.VERSION_CODES.GINGERBREAD) && device != null)
		{
			String name = device.getName();
			return getControllerType(name);
		}
		return CONTROLLER_ID_UNKNOWN;
	}
	/**
	 * The Xperia name is tested before the PS3 name. For example, a device named "Sony
	 * PLAYSTATION(R)3 Controller" contains "playstation(r)3" once lower-cased, so it yields 2. A
	 * null name throws NullPointerException.
	 */
	public int getControllerType(String deviceName)
	{
		int result = CONTROLLER_ID_UNKNOWN;
		if(debugMode)Log.i("game", "java - getControllerType - " + deviceName );
		if(deviceName.toLowerCase().contains(KEYPAD_XPERIA.toLowerCase()))
		{
			result=CONTROLLER_ID_XPERIA;
		}
		else if(deviceName.toLowerCase().contains(KEYPAD_PS3_CONTROLLER.toLowerCase()))
		{
			if(debugMode)Log.i("game", "java - getControllerType found - KEYPAD_PS3_CONTROLLER" );
			result=CONTROLLER_ID_PS3;
		}
		return result;
	}
	
	/**
	 * Answers only for devices that updateDevices already tracks; any other id yields
	 * CONTROLLER_ID_UNKNOWN.
	 */
	public int getControllerType(int deviceID) {
		final int androidSDK = android.os.Build.VERSION.SDK_INT;
		if (androidSDK>=android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			for(int i=0 ; i<mInputDeviceStates.size();i++)
			{
				if(mInputDeviceStates.keyAt(i) == deviceID)
				{
					InputDevice device = InputDevice.getDevice(deviceID);
					return getControllerType(device);
				}
			}
		}
		return CONTROLLER_ID_UNKNOWN;
	}
	
	/**
	 * Counts only recognised pads that are currently tracked, not every input device.
	 */
	public int getControllerCountJ() 
	{
		if(debugMode)Log.i("game", "getControllerCountJ() - " + mInputDeviceStates.size());
		return mInputDeviceStates.size();
	}
	public void handleGamepadConnected(final int deviceID,final int ctrlID)
	{
	    // queueEvent runs the native call later on the GL thread, so this returns at once; the
	    // same pattern repeats in each handler below.
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	nativeGamepadConnected(deviceID,ctrlID);
	        }
	    });
	}
	public void handleGamepadDisconnected(final int deviceID,final int ctrlID)
	{
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	nativeGamepadDisconnected(deviceID,ctrlID);
	        }
	    });
	}
	public void handleGamepadButtonDown(final int deviceID,final int button)
	{
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	nativeGamepadButtonDown(deviceID,button);
	        }
	    });
	}
	public void handleGamepadButtonUp(final int deviceID,final int button)
	{
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() 
	    {
	        @Override
	        public void run()
	        {
	        	nativeGamepadButtonUp(deviceID,button);
	        }
	    });
	}
	public void handleGamepadAxisValueChanged(final int deviceID,final int axis,final float value) 
	{
	    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() 
	    {
	        @Override
	        public void run()
	        {
	        	nativeGamepadAxisValueChanged(deviceID,axis,value);
	        }
	    });
	}
	
	//call back's
	private static native boolean nativeGamepadConnected(int deviceID,int ctrlID);
	/**
	 * The boolean results are discarded by every handler above.
	 */
	private static native boolean nativeGamepadDisconnected(int deviceID,int ctrlID);
	private static native boolean nativeGamepadButtonDown(int deviceID,int button);
	private static native boolean nativeGamepadButtonUp(int deviceID,int button);
	private static native boolean nativeGamepadAxisValueChanged(int deviceID,int axisID, float value);
	
	//periodic detection of connected and disconnected gamepads
	public void updateDevices()
	{
		// Below Gingerbread nothing is tracked, so the count stays 0.
		final int androidSDK = android.os.Build.VERSION.SDK_INT;
		if (androidSDK>=android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			// All exceptions are swallowed so that one failing poll does not throw out of the
			// task, since a scheduled task that throws gets no further runs.
			try 
			{
				//Add Device if this be connected.
				int deviceIds[] =InputDevice.getDeviceIds();
			
				//Find connected Devices and add this to device list
				for(int i = 0 ; deviceIds!=null && i < deviceIds.length ; i++)
				{
					InputDeviceState state = mInputDeviceStates.get(deviceIds[i]);
					if(state == null)
					{
						state = new InputDeviceState(InputDevice.getDevice(deviceIds[i]));
						
						int ctrlID = getControllerType(state.getDeviceName());
						
						// A new device is tracked only if it is an Xperia with an open keypad or
						// has an ID above XPERIA (today only PS3). Unknown devices are never added
						// and are retried on every poll.
						if( (ctrlID == CONTROLLER_ID_XPERIA && InputDeviceState.xperiaIsKeypadOpen()) || (ctrlID > CONTROLLER_ID_XPERIA )  )
						{
							if(debugMode)Log.i("game", "Device added: " +state.getDeviceName()+ " " + deviceIds[i] + " " + ctrlID);
							
							mInputDeviceStates.append(deviceIds[i],state);
							handleGamepadConnected(deviceIds[i],ctrlID);
						}
					}
					
				}
				//Find disconnected Devices and remove this
				 for(int i=mInputDeviceStates.size()-1;i>=0;i--)
		         {
					//if flag if connected stays false the device is not connected
					 boolean flag = false;
					// The loop walks backwards so removing the current entry does not shift the
					// entries still to be visited.
					int deviceID =  mInputDeviceStates.keyAt(i);
					InputDeviceState state = mInputDeviceStates.get(deviceID);
		        	for(int id = 0 ; deviceIds!=null && id < deviceIds.length ; id++)
		        	{
		        		if(deviceID == deviceIds[id] && state != null)
		        		{
		        			// A device is kept while it is still reported and is either not an
		        			// Xperia or an Xperia whose keypad is open. Closing the keypad
		        			// therefore removes that device on the next poll.
		        			int ctrlID = getControllerType(state.getDeviceName());
							//allow not definitive identfied device to be also marked as true device
		        			if( (ctrlID == CONTROLLER_ID_XPERIA && InputDeviceState.xperiaIsKeypadOpen()) || (ctrlID != CONTROLLER_ID_XPERIA)  )
			        		{
		        				flag = true;
		        				break;
			        		}
		        		}
		        	}
		        	
		        	if(flag == false)
		        	{
		        		if(state != null)
		        		{
		        			// The disconnect callback is queued before the entry is removed.
		        			handleGamepadDisconnected(deviceID,getControllerType(state.getDeviceName()));
		        			if(debugMode)Log.i("game", "Device removed: " + state.getDeviceName() );
		        		}
		        		mInputDeviceStates.remove(deviceID);
		        	}
		         }
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public void initKeyCodeMap() 
	{
		// When the X/O keys are swapped, the Xperia DPAD_CENTER and BACK keys exchange
		// GAMEPAD_BUTTON_OK and GAMEPAD_BUTTON_BACK.
		boolean areXOkeysSwapped = InputDeviceState.xperiaIsXOkeysSwapped();
		int OK = GAMEPAD_BUTTON_OK;
		int BACK = GAMEPAD_BUTTON_BACK;
		if(areXOkeysSwapped)
		{
			OK = GAMEPAD_BUTTON_BACK;
			BACK = GAMEPAD_BUTTON_OK;
		}
		
		// Xperia custom buttons run from 8 to 13: X becomes 8, Y 9, START 10, MENU 11, L1 12 and
		// R1 13.
		keyCodesMap.put(KEYPAD_XPERIA,new KeyMapInfo[]
				{
					new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_X,GAMEPAD_BUTTON_CUSTOM_0)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_Y,GAMEPAD_BUTTON_CUSTOM_0+1)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_CENTER,OK)
					,new KeyMapInfo(KeyEvent.KEYCODE_BACK,BACK)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_START,GAMEPAD_BUTTON_CUSTOM_0+2)
					,new KeyMapInfo(KeyEvent.KEYCODE_MENU,GAMEPAD_BUTTON_CUSTOM_0+3)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_L1,GAMEPAD_BUTTON_CUSTOM_0+4)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_R1,GAMEPAD_BUTTON_CUSTOM_0+5)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_LEFT,GAMEPAD_BUTTON_LEFT)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_RIGHT,GAMEPAD_BUTTON_RIGHT)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_UP,GAMEPAD_BUTTON_UP)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_DOWN,GAMEPAD_BUTTON_DOWN)
					
				});

		// On the PS3 table, X and Y fixed as OK and BACK with no swap. The custom buttons run from
		// A (8) up to BUTTON_1 (18). Calling this method again replaces both tables.
		keyCodesMap.put(KEYPAD_PS3_CONTROLLER,new KeyMapInfo[]
				{
					new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_X,GAMEPAD_BUTTON_OK) 
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_Y,GAMEPAD_BUTTON_BACK)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_A,GAMEPAD_BUTTON_CUSTOM_0) 
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_B,GAMEPAD_BUTTON_CUSTOM_0+1)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_START,GAMEPAD_BUTTON_CUSTOM_0+2)
					,new KeyMapInfo(KeyEvent.KEYCODE_MENU,GAMEPAD_BUTTON_CUSTOM_0+3)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_LEFT,GAMEPAD_BUTTON_LEFT)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_RIGHT,GAMEPAD_BUTTON_RIGHT)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_UP,GAMEPAD_BUTTON_UP)
					,new KeyMapInfo(KeyEvent.KEYCODE_DPAD_DOWN,GAMEPAD_BUTTON_DOWN)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_L1,GAMEPAD_BUTTON_CUSTOM_0+4)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_R1,GAMEPAD_BUTTON_CUSTOM_0+5)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_L2,GAMEPAD_BUTTON_CUSTOM_0+6)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_R2,GAMEPAD_BUTTON_CUSTOM_0+7)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_THUMBL,GAMEPAD_BUTTON_CUSTOM_0+8)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_THUMBR,GAMEPAD_BUTTON_CUSTOM_0+9)
					,new KeyMapInfo(KeyEvent.KEYCODE_BUTTON_1,GAMEPAD_BUTTON_CUSTOM_0+10)
				});

	}
}
