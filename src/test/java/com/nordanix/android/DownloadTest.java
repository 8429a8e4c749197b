/*
 * Tests the resource download from launch to game using a local ContentServer that serves files of
 * chosen sizes. The tests cover the first download, failures with retry and quit, and optional
 * media that is deleted, declined and fetched again across activity restarts. Waiting is done by
 * idling the main looper until the download manager reaches a state.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;
import java.net.URI;

public class DownloadTest extends HostedCase
{
	private File sdFile( String name )
	{
		return new File( GameHost.FOLDER, name );
	}
	
	private void waitForFailure()
	{
		// Gives up after the 30 seconds that GameHost.waitFor allows.
		host.waitFor( () -> GluDownloadResMgr.instance.m_state == GluDownloadResMgr.STATE_FAILED );
	}
	
	private void touch( ResFileDownloadView view, Rect r, int action )
	{
		// Touches the centre of a button rect through dispatchTouchEvent, so
		// ResFileDownloadView.onTouchEvent handles it as a real touch would.
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, r.centerX(), r.centerY(), 0 ) );
	}
	
	@Test
	public void firstStartDownloadsTheFilesAndReachesTheGame() throws Exception
	{
		host.launch();
		assertTrue( GameLet.instance.initialMenuView == ResFileDownloadView.instance );
		host.reachGame();
		// After the download, the resource file has its full size, the optional file is present
		// and the temp file is gone.
		assertEquals( GameLet.RES_FILE_SIZE_TO_USE, sdFile( GameLet.RESOURCE_FILENAME ).length() );
		assertTrue( sdFile( host.optionalFile() ).exists() );
		assertFalse( sdFile( GameLet.TEMP_FILENAME ).exists() );
		assertTrue( host.nativeCalls().contains( "tickAndDraw(" ) );
	}
	
	@Test
	public void brokenDownloadOffersRetryUntilItCompletes() throws Exception
	{
		// The server offers a resource file 1000 bytes short, so the download fails and no
		// resource file is left on the card.
		host.putFiles( host.m_serverFolder, GameLet.RES_FILE_SIZE_TO_USE - 1000 );
		host.launch();
		waitForFailure();
		assertFalse( sdFile( GameLet.RESOURCE_FILENAME ).exists() );
		ResFileDownloadView view = ResFileDownloadView.instance;
		Rect retry = view.m_buttonRects[ ResFileDownloadView.BUTTON_RETRY ];
		
		// the server is gone: retry fails again
		host.m_server.stop();
		// DOWN selects Retry and UP on the same button presses it; with the server stopped, the
		// retry fails too.
		touch( view, retry, MotionEvent.ACTION_DOWN );
		touch( view, retry, MotionEvent.ACTION_UP );
		waitForFailure();
		
		host.putFiles( host.m_serverFolder, GameLet.RES_FILE_SIZE_TO_USE );
		// The new server listens on the port taken from the resource URL in properties.dat, where
		// the game looks.
		host.m_server = new ContentServer( host.m_serverFolder, URI.create( host.m_properties.get( GameLet.KEY_RES_FILE_URL ) ).getPort() );
		touch( view, retry, MotionEvent.ACTION_DOWN );
		touch( view, retry, MotionEvent.ACTION_UP );
		host.reachGame();
		assertEquals( GameLet.RES_FILE_SIZE_TO_USE, sdFile( GameLet.RESOURCE_FILENAME ).length() );
	}
	
	@Test
	public void quitOnAFailedDownloadEndsTheApp()
	{
		host.m_server.stop();
		GameLet game = host.launch();
		waitForFailure();
		// DPAD_RIGHT selects Quit and DPAD_CENTER presses it.
		ResFileDownloadView.instance.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT ) );
		ResFileDownloadView.instance.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER ) );
		assertTrue( game.isFinishing() );
	}
	
	@Test
	public void optionalMediaAreDeletedDeclinedAndEnabledAcrossRestarts() throws Exception
	{
		host.start();
		File media = sdFile( host.optionalFile() );
		// mp3Event 14 answers 0 while the optional file is in use; after event 12's dialog is
		// accepted, the file is deleted and 14 answers 1.
		assertEquals( 0, GluJNICallback.mp3Event( 14, 0, null ) );
		GluJNICallback.mp3Event( 12, 0, null );
		host.idle();
		host.pressDialogButton( DialogInterface.BUTTON_POSITIVE );
		assertFalse( media.exists() );
		assertEquals( 1, GluJNICallback.mp3Event( 14, 0, null ) );
		// Tears the activity down so that the next launch is a fresh start.
		host.m_controller.pause().stop().destroy();
		
		// declined files are not fetched again at the next start
		host.launch();
		host.reachGame();
		assertFalse( media.exists() );
		assertEquals( 1, GluJNICallback.mp3Event( 14, 0, null ) );
		// Event 13's dialog, when accepted, downloads the optional file again and brings 14 back
		// to 0.
		GluJNICallback.mp3Event( 13, 0, null );
		host.idle();
		host.pressDialogButton( DialogInterface.BUTTON_POSITIVE );
		host.waitFor( () -> GluDownloadResMgr.instance.m_state == GluDownloadResMgr.STATE_COMPLETE );
		assertTrue( media.exists() );
		assertEquals( 0, GluJNICallback.mp3Event( 14, 0, null ) );
		host.m_controller.pause().stop().destroy();
		
		host.launch();
		host.reachGame();
		// The re-enabled state must last through another restart.
		assertEquals( 0, GluJNICallback.mp3Event( 14, 0, null ) );
	}
}
