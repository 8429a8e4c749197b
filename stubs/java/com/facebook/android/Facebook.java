package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the Facebook SDK. Facebook is a sign-in service and is not rebuilt: this stand-in
 * refuses every sign-in, so no session is ever valid and nothing that needs one succeeds.
 */
public class Facebook
{
	/** Told how a sign-in or a dialog ended. */
	public interface DialogListener
	{
		void onComplete( Bundle values );
		void onError( String error );
	}

	public Facebook( String appId )
	{
	}

	/** No user is ever signed in. */
	public boolean isSessionValid()
	{
		return false;
	}

	/** Sign-in is refused. */
	public void authorize( Activity activity, DialogListener listener )
	{
		listener.onError( "sign-in refused" );
	}

	public void logout( Context context )
	{
	}

	/** Graph requests need a signed-in user. */
	public String request( String graphPath ) throws IOException
	{
		throw new IOException( "not signed in" );
	}

	/** Feed and invite dialogs need a signed-in user. */
	public void dialog( Context context, String action, Bundle params, DialogListener listener )
	{
		listener.onError( "not signed in" );
	}
}
