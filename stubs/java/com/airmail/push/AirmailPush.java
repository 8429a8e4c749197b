package com.airmail.push;

import android.content.Context;

/**
 * Stand-in for the push notification service, which is not rebuilt: registering records the key
 * and sends nothing. The game registers only where GenSettings.PUSH_ENABLED is true.
 */
public class AirmailPush
{
	public static String sm_registeredKey = null;

	public static void register( Context context, String appKey )
	{
		sm_registeredKey = appKey;
	}
}
