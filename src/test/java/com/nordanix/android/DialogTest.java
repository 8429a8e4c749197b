package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.io.File;

public class DialogTest extends HostedCase
{
	private String shownMessage()
	{
		// Reads the message of GameLet's current dialog through its Robolectric shadow.
		return shadowOf( GameLet.instance.m_modalDialog ).getMessage().toString();
	}
	
	@Test
	public void dialogWithoutCallbackClosesOnPress() throws Exception
	{
		host.start();
		// With no callbacks, pressing the neutral button must still close the dialog.
		GluUtil.openModalDialog( "Title", "Text", "OK", null, null );
		host.idle();
		assertTrue( GluUtil.isModalDialogOpen() && GluUtil.dialogVisible() );
		assertEquals( "Text", shownMessage() );
		host.pressDialogButton( DialogInterface.BUTTON_NEUTRAL );
		assertFalse( GluUtil.isModalDialogOpen() || GluUtil.dialogVisible() );
	}
	
	@Test
	public void missingSDCardOffersRetryAndQuit() throws Exception
	{
		GameLet game = host.start();
		File resource = new File( GameHost.FOLDER, GameLet.RESOURCE_FILENAME );
		// Moving the resource file away makes the SD card look ejected; the next frame notices
		// this and shows the prompt.
		assertTrue( resource.renameTo( new File( GameHost.FOLDER, "away" ) ) );
		host.frames( 1 );
		assertEquals( game.getString( R.string.IDS_SD_EJECTED_PROMPT ), shownMessage() );
		host.markNative();
		host.frames( 1 );
		// While the prompt shows, a frame must not reach tickAndDraw in native code.
		assertEquals( 0, nativeCount( "tickAndDraw(" ) );
		
		assertTrue( new File( GameHost.FOLDER, "away" ).renameTo( resource ) );
		// With the file back in place, the positive button closes the prompt, and the next frame
		// ticks exactly once.
		host.pressDialogButton( DialogInterface.BUTTON_POSITIVE );
		assertFalse( GluUtil.isModalDialogOpen() );
		host.frames( 1 );
		assertEquals( 1, nativeCount( "tickAndDraw(" ) );
		
		// Removing the file again brings the prompt back, and its negative button ends the app.
		resource.delete();
		host.frames( 1 );
		host.pressDialogButton( DialogInterface.BUTTON_NEGATIVE );
		assertTrue( game.isFinishing() );
	}
	
	@Test
	public void quitPromptEndsTheAppOnYes() throws Exception
	{
		GameLet game = host.start();
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT, 0, null );
		// Idling lets the main looper run the posted work that opens the dialog.
		host.idle();
		assertEquals( game.getString( R.string.IDS_QUIT_PROMPT ), shownMessage() );
		// The negative button keeps the game running and closes the prompt.
		host.pressDialogButton( DialogInterface.BUTTON_NEGATIVE );
		assertFalse( game.isFinishing() || GluUtil.isModalDialogOpen() );
		
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT, 0, null );
		host.idle();
		host.pressDialogButton( DialogInterface.BUTTON_POSITIVE );
		assertTrue( game.isFinishing() );
	}
	
	@Test
	public void nativeSystemRequestsAreAnswered() throws Exception
	{
		GameLet game = host.start();
		InputMethodManager input = (InputMethodManager) game.getSystemService( Context.INPUT_METHOD_SERVICE );
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD, 1, null );
		assertTrue( shadowOf( input ).isSoftInputVisible() );
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD, 0, null );
		assertFalse( shadowOf( input ).isSoftInputVisible() );
		
		// Both the main resource file's path and the optional file count as resource files,
		// answered as 1; a save file answers 0.
		assertEquals( 1, GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE, 0, ( GameLet.SDCARD_RESOURCE_FILE_LOCATION + "/deer4.big" ).getBytes() ) );
		assertEquals( 1, GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE, 0, host.optionalFile().getBytes() ) );
		assertEquals( 0, GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE, 0, "save1.dat".getBytes() ) );
		
		// A 1-second tolerance covers a clock tick between the two readings.
		assertEquals( System.currentTimeMillis() / 1000, GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS, 0, null ), 1 );
		
		host.markNative();
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME, 500, null );
		// The (?s) flag lets .* span lines, so the replacement leaves only the number logged in
		// updateTime(n); it must be at least the 500 passed in.
		assertTrue( Integer.parseInt( host.nativeCalls().replaceAll( "(?s).*updateTime\\((\\d+)\\).*", "$1" ) ) >= 500 );
		
		// Marking the hard keyboard as shown must make the next frame send systemEvent(9, 1, null)
		// exactly once.
		game.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		host.frames( 1 );
		assertEquals( 1, nativeCount( "systemEvent(9, 1, null)" ) );
	}
}
