package com.nordanix.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.airmail.push.AirmailPush;

/**
 * Push notifications for the native side: the push that launched the game stays pending until
 * consumed, and the user's answer to the request for notifications is remembered.
 */
public class GluPush
{
	/** Extras of the launching intent that carry a push. */
	public static final String EXTRA_ALERT		= "com.nordanix.android.PUSH_ALERT";
	public static final String EXTRA_PAYLOAD	= "com.nordanix.android.PUSH_PAYLOAD";
	
	public static final String PREFERENCES		= "push";
	public static final String KEY_REFUSED		= "refused";
	
	//app key for the push service, a placeholder like the other services' keys
	public static final String AIRMAIL_APP_KEY	= "YOUR_AIRMAIL_APP_KEY";
	
	public static GluPush instance = null;
	
	public boolean m_pending;
	public String m_alert;
	public String m_payload;
	
	public GluPush()
	{
		instance = this;
	}
	
	/**
	 * Takes the push that launched the game, if one did.
	 */
	public void init()
	{
		Intent intent = GameLet.instance.getIntent();
		if( intent != null && intent.hasExtra( EXTRA_ALERT ) )
		{
			m_pending = true;
			m_alert = intent.getStringExtra( EXTRA_ALERT );
			m_payload = intent.getStringExtra( EXTRA_PAYLOAD );
			Debug.log( "Launched by push: " + m_alert );
		}
	}
	
	private static SharedPreferences preferences()
	{
		return GameLet.instance.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
	}
	
	public int wasPushRefused()
	{
		return preferences().getBoolean( KEY_REFUSED, false ) ? 1 : 0;
	}
	
	public int isPushPending()
	{
		return m_pending ? 1 : 0;
	}
	
	private static byte[] toNative( String s )
	{
		return s == null ? null : GluUtil.charArrayToByteArray( s.toCharArray(), true );
	}
	
	public byte[] getCurrentAlert()
	{
		return toNative( m_alert );
	}
	
	public byte[] getCurrentPayload()
	{
		return toNative( m_payload );
	}
	
	public void consumeEvent()
	{
		m_pending = false;
		m_alert = null;
		m_payload = null;
	}
	
	/**
	 * Asks the user to allow notifications.
	 */
	public void userRequestedPush()
	{
		GluUtil.openYesNoDialog( R.string.IDS_PUSH_PROMPT, "GluPush", "pushDialogCallback" );
	}
	
	/**
	 * Remembers the answer; yes registers with the push service where push is enabled.
	 */
	public static void pushDialogCallback( int button )
	{
		GameLet.instance.handlerCloseModalDialog();
		boolean allowed = button == DialogInterface.BUTTON_POSITIVE;
		preferences().edit().putBoolean( KEY_REFUSED, allowed == false ).apply();
		if( GenSettings.PUSH_ENABLED && allowed )
		{
			AirmailPush.register( GameLet.instance, AIRMAIL_APP_KEY );
		}
	}
}
