package com.nordanix.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.Vector;

/**
 * Holds the global navigation dialog. The native side's gnsEvent calls queue while the activity
 * does not exist; each time it starts it builds GlobalNav and replays them in order.
 */
public class GlobalNavActivity extends Activity
{
	public static GlobalNavActivity instance = null;
	
	/** Widgets queued so far: the index that the next queued widget will have, plus one. */
	public static int sm_widgetCount = 0;
	public static Vector<Object[]> sm_events = null;
	
	/**
	 * Prepares an empty queue.
	 */
	public static void createEventsArray()
	{
		sm_events = new Vector<Object[]>();
		sm_widgetCount = 0;
	}
	
	public static void queueEvent( int action, int handlerIndex, byte[] cookieAsUtf8, char[] cookieAsUtf16 )
	{
		sm_events.add( new Object[] { action, handlerIndex, cookieAsUtf8, cookieAsUtf16 } );
		// actions 9 to 12 create widgets
		if( action >= 9 && action <= 12 ) sm_widgetCount++;
	}
	
	@Override
	public void onCreate( Bundle inState )
	{
		super.onCreate( inState );
		instance = this;
		new GlobalNav();
		
		for( int i = 0; i < sm_events.size(); i++ )
		{
			Object[] e = sm_events.elementAt( i );
			GluJNICallback.gnsEvent( (Integer) e[0], (Integer) e[1], (byte[]) e[2], (char[]) e[3] );
			// opening and closing belong to this start; the settings stay for the next one
			if( (Integer) e[0] <= 2 ) sm_events.remove( i-- );
		}
	}
	
	@Override
	public void onDestroy()
	{
		instance = null;
		super.onDestroy();
	}
	
	public void openGNSDialog()
	{
		GameLet.instance.openGNSDialog();
	}
	
	public void closeGNSDialog()
	{
		GameLet.instance.closeGNSDialog();
	}
}
