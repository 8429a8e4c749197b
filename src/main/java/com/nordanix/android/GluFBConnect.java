package com.nordanix.android;

import android.os.Bundle;

import com.facebook.android.Facebook;

/**
 * Facebook for the native side: login, logout, graph requests, feed posts and invites, each
 * reporting its outcome back with GluJNI.javaToNativeFacebook( type, result, cookie ).
 */
public class GluFBConnect implements Facebook.DialogListener
{
	/** Types, as facebookEvent numbers them. */
	public static final int FB_LOGIN		= 1;
	public static final int FB_LOGOUT		= 2;
	public static final int FB_REQUEST		= 3;
	public static final int FB_SENDFEED		= 4;
	public static final int FB_SENDINVITE	= 5;
	
	public static final int FB_RESULT_FAILURE	= 0;
	public static final int FB_RESULT_SUCCESS	= 1;
	
	//app keys for Facebook, placeholders like the other services' keys
	public static final String FB_APP_ID		= "YOUR_FACEBOOK_APP_ID";
	public static final String FB_API_KEY		= "YOUR_FACEBOOK_API_KEY";
	public static final String FB_APP_SECRET	= "YOUR_FACEBOOK_APP_SECRET";
	
	public static GluFBConnect instance = null;
	
	public Facebook m_facebook;
	
	public GluFBConnect()
	{
		instance = this;
	}
	
	/**
	 * Hands the app's Facebook IDs to the native side.
	 */
	public void init()
	{
		m_facebook = new Facebook( FB_APP_ID );
		GluJNI.setFBAppIDs( GluUtil.stringToByteArray( FB_APP_ID ), GluUtil.stringToByteArray( FB_API_KEY ), GluUtil.stringToByteArray( FB_APP_SECRET ) );
	}
	
	private void report( int type, int result, String cookie )
	{
		Debug.log( "Facebook " + type + " result " + result );
		GluJNI.javaToNativeFacebook( type, result, cookie == null ? null : GluUtil.charArrayToByteArray( cookie.toCharArray(), true ) );
	}
	
	public void login()
	{
		m_facebook.authorize( GameLet.instance, this );
	}
	
	@Override
	public void onComplete( Bundle values )
	{
		report( FB_LOGIN, FB_RESULT_SUCCESS, null );
	}
	
	@Override
	public void onError( String error )
	{
		Debug.log( "Facebook login failed: " + error );
		report( FB_LOGIN, FB_RESULT_FAILURE, null );
	}
	
	public void logout()
	{
		m_facebook.logout( GameLet.instance );
		report( FB_LOGOUT, FB_RESULT_SUCCESS, null );
	}
	
	/**
	 * A graph request for a path; the answer goes back as the cookie.
	 */
	public void request( String graphPath )
	{
		if( m_facebook.isSessionValid() )
		{
			try
			{
				report( FB_REQUEST, FB_RESULT_SUCCESS, m_facebook.request( graphPath ) );
				return;
			}
			catch( Exception e )
			{
				Debug.log( "Facebook request failed: " + e );
			}
		}
		report( FB_REQUEST, FB_RESULT_FAILURE, null );
	}
	
	public void sendFeed( String message )
	{
		dialog( FB_SENDFEED, "feed", message );
	}
	
	public void sendInvite( String message )
	{
		dialog( FB_SENDINVITE, "apprequests", message );
	}
	
	/**
	 * A feed or invite dialog with the message, which needs a signed-in user.
	 */
	private void dialog( final int type, String action, String message )
	{
		if( m_facebook.isSessionValid() == false )
		{
			report( type, FB_RESULT_FAILURE, null );
			return;
		}
		Bundle params = new Bundle();
		params.putString( "message", message );
		m_facebook.dialog( GameLet.instance, action, params, new Facebook.DialogListener()
		{
			public void onComplete( Bundle values ) { report( type, FB_RESULT_SUCCESS, null ); }
			public void onError( String error ) { report( type, FB_RESULT_FAILURE, null ); }
		} );
	}
}
