/*
 * Tests the service callbacks native code calls through GluJNICallback: facebookEvent, tapjoyEvent
 * and pushEvent. Each answer is checked as an int, a byte array or a recorded native call. The
 * push tests also cover a notification that launched the game and a refusal kept across a restart.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

public class ServicesTest extends HostedCase
{
	private int tapjoy( int action, int value )
	{
		return GluJNICallback.tapjoyEvent( action, value, null, null );
	}
	
	@Test
	public void facebookRefusesSignInAndReportsEachRequest() throws Exception
	{
		// At start, native receives the Facebook app ID from the properties as it stands.
		assertTrue( host.start() != null && host.nativeCalls().contains( "setFBAppIDs(\"YOUR_FACEBOOK_APP_ID\"" ) );
		host.markNative();
		for( int type = 1; type <= 5; type++ )
		{
			GluJNICallback.facebookEvent( type, "me/friends".getBytes() );
			host.idle();
		}
		// The answers come back in order, one per request type; only type 2 reports 1, and every
		// other type reports 0.
		assertEquals( "javaToNativeFacebook(1, 0, null)\njavaToNativeFacebook(2, 1, null)\njavaToNativeFacebook(3, 0, null)\n"
				+ "javaToNativeFacebook(4, 0, null)\njavaToNativeFacebook(5, 0, null)\n", host.nativeCalls() );
	}
	
	@Test
	public void tapjoyStartsOnTicksThenGrantsAndSpendsPoints() throws Exception
	{
		host.start();
		// Before the service has started, the -1 with 100 has no effect, so queries 3, 14 and 6
		// all answer 0; event 5 with idle then starts it.
		tapjoy( -1, 100 );
		assertEquals( 0, tapjoy( 3, 0 ) + tapjoy( 14, 0 ) + tapjoy( 6, 0 ) );
		tapjoy( 5, 40 );
		host.idle();
		assertEquals( 1, tapjoy( 14, 0 ) );
		
		tapjoy( -1, 100 );
		// The balance is set to 100. Spending 30 succeeds and leaves 70, spending 100 is more than
		// 70 and fails without change, and query 8 reports the 30 spent.
		assertEquals( 100, tapjoy( 3, 0 ) );
		assertEquals( 1, tapjoy( 4, 30 ) );
		assertEquals( 0, tapjoy( 4, 100 ) );
		assertEquals( 70, tapjoy( 3, 0 ) );
		assertEquals( 30, tapjoy( 8, 0 ) );
		
		assertEquals( 1, tapjoy( 6, 0 ) );
		// After event 1 and idle, query 7 answers 1 and 6 answers 0; event 9 with 1 turns 7 back
		// to 0.
		tapjoy( 1, 0 );
		host.idle();
		assertEquals( 1, tapjoy( 7, 0 ) );
		assertEquals( 0, tapjoy( 6, 0 ) );
		tapjoy( 9, 1 );
		assertEquals( 0, tapjoy( 7, 0 ) );
		
		assertEquals( 0, GluJNICallback.tapjoyEvent( 11, 0, null, "rifle".toCharArray() ) );
		assertEquals( 0, GluJNICallback.tapjoyEvent( 12, 1, null, "rifle".toCharArray() ) );
		assertEquals( 1, tapjoy( 13, 0 ) );
	}
	
	@Test
	public void pushThatLaunchedTheGameIsPendingUntilConsumed() throws Exception
	{
		host.install();
		// The alert and payload extras arrive as if the game were launched from a notification.
		host.launch( new Intent().putExtra( GluPush.EXTRA_ALERT, "Come back!" ).putExtra( GluPush.EXTRA_PAYLOAD, "level=3" ) );
		host.reachGame();
		assertEquals( "Notifications", GluUtil.nativeBAToString( GluJNICallback.pushEvent( 1, 0, null ) ) );
		assertArrayEquals( new byte[] { 1 }, GluJNICallback.pushEvent( 4, 0, null ) );
		assertEquals( "Come back!", GluUtil.nativeBAToString( GluJNICallback.pushEvent( 5, 0, null ) ) );
		assertEquals( "level=3", GluUtil.nativeBAToString( GluJNICallback.pushEvent( 6, 0, null ) ) );
		// Event 7 consumes the pending notification, so the alert and the pending flag then answer
		// null.
		GluJNICallback.pushEvent( 7, 0, null );
		assertNull( GluJNICallback.pushEvent( 4, 0, null ) );
		assertNull( GluJNICallback.pushEvent( 5, 0, null ) );
	}
	
	@Test
	public void refusedNotificationsAreRemembered() throws Exception
	{
		host.start();
		// Before the user has been asked, query 2 answers null; event 3 shows the prompt once idle
		// runs.
		assertNull( GluJNICallback.pushEvent( 2, 0, null ) );
		GluJNICallback.pushEvent( 3, 0, null );
		host.idle();
		assertEquals( GluUtil.getString( R.string.IDS_PUSH_PROMPT ), GameLet.instance.m_modalDialogText );
		host.pressDialogButton( DialogInterface.BUTTON_NEGATIVE );
		assertArrayEquals( new byte[] { 1 }, GluJNICallback.pushEvent( 2, 0, null ) );
		
		host.m_controller.pause().stop().destroy();
		host.launch();
		host.reachGame();
		// The refusal is stored, so it still answers {1} after the game is destroyed and launched
		// again.
		assertArrayEquals( new byte[] { 1 }, GluJNICallback.pushEvent( 2, 0, null ) );
	}
}
