/*
 * Checks that a launch reaches a running game whose native side was initialised and is ticking. It
 * also checks that onCreate stops with a RuntimeException naming the resource address key when
 * that key is missing from the properties.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LaunchTest extends HostedCase
{
	@Test
	public void launchReachesTheTickingGame() throws Exception
	{
		// start returns the GameLet once the game is reached, and frames(2) then runs two renderer
		// frames, so a tickAndDraw call has been recorded.
		GameLet game = host.start();
		host.frames( 2 );
		
		assertNotNull( game.findViewById( R.id.gameview ) );
		assertTrue( game.m_JNIinit );
		String calls = host.nativeCalls();
		assertTrue( calls, calls.contains( "initJNILink(\"" ) );
		// The host screen is 800 by 480, and the locale must start with "en"; the third argument
		// is checked exactly as it stands.
		assertTrue( calls, calls.contains( "initNativeLibrary(800, 480, 2048, \"en" ) );
		assertTrue( calls, calls.contains( "tickAndDraw(" ) );
	}
	
	@Test
	public void onCreateStopsWithoutTheResourceAddress()
	{
		String key = GameLet.RES_FILE_URL_KEY_TO_USE;
		// RES_FILE_URL_KEY_TO_USE is a static field, so it stays changed for every later test
		// unless the finally block restores it.
		GameLet.RES_FILE_URL_KEY_TO_USE = "Glu-Missing-URL";
		try
		{
			host.launch();
			// fail throws an AssertionError, which is not a RuntimeException, so it is not
			// swallowed by the catch below.
			fail();
		}
		catch( RuntimeException e )
		{
			assertEquals( "Critical key: Glu-Missing-URL missing!", e.getMessage() );
		}
		finally
		{
			GameLet.RES_FILE_URL_KEY_TO_USE = key;
		}
	}
}
