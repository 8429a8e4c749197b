/*
 * Static helpers for Xperia PSP-style controls. sm_pspControlsEnabled records whether reflected
 * position-event processing is on, so enable and disable make the reflected call only when the
 * state changes. translatePSPKey maps key events to the codes passed to native code.
 */
package com.nordanix.android;

import android.view.KeyEvent;

public class PSP 
{
	public static final  int GAMEPAD_OFFSET = 0x10000000;
	
	public static final  int KEYCODE_BUTTON_L1 = 102;
	public static final int KEYCODE_BUTTON_R1  = 103;
	
	public final static int KEYS_DEVICE_ID = 196611; //0x30003
	public final static int KEYS_DEVICE_ID_START_SELECT = 65537;
	public final static int TOUCH_DEVICE_ID = 65540;
	
	public final static boolean FILTER_PSP_KEYS = false;
	public static boolean sm_pspControlsEnabled = false;
	
	/**
	 * Clears the flag without the reflected call, so the next enablePSPControls makes that call
	 * again.
	 */
	public static void reset(){
		sm_pspControlsEnabled = false;
	}
	
	public static void enablePSPControls(){
		if(GameLet.isXperia() && sm_pspControlsEnabled == false){
			Debug.log("PSP controls enabled");
			GluUtil.reflectedViewRootProcessPositionEvents(true);	
			sm_pspControlsEnabled = true;
		}
	}
	
	public static void disablePSPControls(){
		if(GameLet.isXperia() && sm_pspControlsEnabled == true){
			Debug.log("PSP controls disabled");
			GluUtil.reflectedViewRootProcessPositionEvents(false);
			sm_pspControlsEnabled = false;
		}
	}
	
	public static int translatePSPKey(KeyEvent ev){
		//keys coming from the PSP key devices are offset by GAMEPAD_OFFSET on Xperia
		int keyCode = 0;
		// On Xperia, key 99 from device 196611 becomes 0x10000000 + 99 = 268435555; keys from
		// other devices keep their code.
		if( ev.getDeviceId() == KEYS_DEVICE_ID || ev.getDeviceId() == KEYS_DEVICE_ID_START_SELECT){
			if (GameLet.isXperia())
				keyCode = ev.getKeyCode() + GAMEPAD_OFFSET;
			else
				keyCode = ev.getKeyCode();
		}
		else{
			keyCode = ev.getKeyCode();
		}

		return keyCode;
	}

}
