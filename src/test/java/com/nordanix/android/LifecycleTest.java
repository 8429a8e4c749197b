/*
 * Drives GameLet through pause, resume, destroy and native-requested shutdown, checking what
 * reaches the native side after each step. Native calls are counted only from host.markNative
 * onward, so calls made during start do not add to the counts. It also covers wake lock and
 * accelerometer listener handling, the cleanup done on destroy, and how save files move at start
 * and are restored from backup.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

public class LifecycleTest extends HostedCase
{
	@Test
	public void pauseSuspendsNativeOnceAndFocusResumesIt() throws Exception
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService( Context.SENSOR_SERVICE );
		// The accelerometer must be added before start, or GameLet finds no sensor and never
		// registers as a listener.
		shadowOf( sensors ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
		GameLet game = host.start();
		assertTrue( shadowOf( sensors ).hasListener( game ) );
		
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK, 0, null );
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue( lock.isHeld() );
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK, 0, null );
		assertFalse( lock.isHeld() );
		// Each enable acquires a new lock object, so the latest one is fetched again before
		// pausing.
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK, 0, null );
		lock = ShadowPowerManager.getLatestWakeLock();
		
		host.markNative();
		host.m_controller.pause();
		// The controller's pause already calls onPause, and this second direct call must not
		// suspend native again: the count of systemEvent(1, 0 stays 1.
		game.onPause();
		assertFalse( lock.isHeld() );
		assertFalse( shadowOf( sensors ).hasListener( game ) );
		assertEquals( 1, nativeCount( "systemEvent(1, 0" ) );
		
		host.m_controller.resume();
		// Resume alone is not enough; the resume event reaches native only when the game view
		// regains window focus.
		game.gameView.onWindowFocusChanged( true );
		assertEquals( 1, nativeCount( "systemEvent(2, 0" ) );
		// The lock released on pause is not reused; resuming acquires a new one, which must be
		// held.
		assertTrue( lock != ShadowPowerManager.getLatestWakeLock() && ShadowPowerManager.getLatestWakeLock().isHeld() );
	}
	
	@Test
	public void destroyBacksUpSavesAndDisposesNativeOnce() throws Exception
	{
		GameLet game = host.start();
		// A file placed in the cache directory must be deleted by destroy.
		File cached = new File( game.getCacheDir(), "page.html" );
		cached.createNewFile();
		host.markNative();
		host.m_controller.pause().stop().destroy();
		
		assertEquals( 1, nativeCount( "systemEvent(3, 0" ) );
		assertFalse( cached.exists() );
		// Destroy writes the download status file into the files directory and a notify file into
		// the backup folder next to the backups.
		assertTrue( new File( game.getFilesDir(), GameLet.DOWNLOAD_STATUS_FILENAME ).exists() );
		assertTrue( new File( GameHost.FOLDER, GluUtil.BACKUP_FOLDER + "/" + GameLet.BACKUP_NOTIFY_FILENAME ).exists() );
		// Both static instances are cleared, so a later launch does not pick up the destroyed
		// activity or view.
		assertNull( GameLet.instance );
		assertNull( GluView.instance );
	}
	
	@Test
	public void nativeDestroyEndsTheAppWithoutEvent3Back() throws Exception
	{
		GameLet game = host.start();
		host.markNative();
		// When native itself reports it is destroyed, the app finishes, and the later lifecycle
		// destroy must not echo event 3 back.
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED, 0, null );
		assertTrue( game.isFinishing() );
		host.m_controller.pause().stop().destroy();
		assertEquals( 0, nativeCount( "systemEvent(3," ) );
	}
	
	@Test
	public void queuedDestroyEndsTheAppFromTheRenderer() throws Exception
	{
		GameLet game = host.start();
		// Audio playback is started here so the end of the test can show that its thread stops
		// asking native for data.
		GluJNICallback.initAudioPlayback( 2, 16, 22050 );
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_QUEUE_DESTROY, 0, null );
		// The queued destroy marks native not ready at once, before any frame has run.
		assertTrue( game.nativeNotReady() );
		host.markNative();
		// The frames let the renderer act on the queued destroy and finish the app; because native
		// is not ready, no tickAndDraw is made.
		host.frames( 2 );
		assertTrue( game.isFinishing() );
		host.m_controller.pause().stop().destroy();
		assertEquals( 1, nativeCount( "systemEvent(3, 0" ) );
		assertEquals( 0, nativeCount( "tickAndDraw(" ) );
		host.markNative();
		// The 300 ms wait gives a running audio thread time to call requestAudioData; zero calls
		// show it has stopped.
		GluUtil.sleep( 300 );
		assertEquals( 0, nativeCount( "requestAudioData(" ) );
	}
	
	@Test
	public void saveFilesMoveAtStartAndComeBackFromTheSDCard() throws Exception
	{
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// "saves" sits beside the files directory. At start, save1.dat is moved into the files
		// directory and old.big is not kept, so both vanish from the old folder.
		File old = new File( files.getParentFile(), "saves" );
		old.mkdirs();
		Files.write( new File( old, "save1.dat" ).toPath(), "level 3".getBytes() );
		new File( old, "old.big" ).createNewFile();
		
		GameLet game = host.start();
		assertEquals( "level 3", new String( Files.readAllBytes( new File( files, "save1.dat" ).toPath() ) ) );
		assertFalse( new File( old, "save1.dat" ).exists() );
		assertFalse( new File( old, "old.big" ).exists() );
		// The first move tells the user the backup policy in a modal dialog.
		assertEquals( game.getString( R.string.IDS_DATA_BACKUP_POLICY ), game.m_modalDialogText );
		host.m_controller.pause().stop().destroy();
		
		// the local saves are lost, as after a reinstall: the next start brings the backup back
		GluUtil.rmrf( files );
		files.mkdirs();
		game = host.launch();
		// The dialog text is read only after GameLet.instance has a game view, which waitFor polls
		// for.
		host.waitFor( () -> GameLet.instance.gameView != null );
		assertEquals( game.getString( R.string.IDS_DATA_RESTORED ), game.m_modalDialogText );
		assertTrue( new File( files, "save1.dat" ).exists() );
		host.pressDialogButton( android.content.DialogInterface.BUTTON_NEUTRAL );
		
		// with the saves in place, the backup policy is not told again; the same library links
		host.markNative();
		game = host.launch();
		host.waitFor( () -> GameLet.instance.gameView != null );
		assertNull( game.m_modalDialog );
		// The library path is the app's data folder, the parent of the cache directory, with
		// /lib/libdh4_3d.so appended.
		assertTrue( host.nativeCalls().contains( "initJNILink(\"" + game.getCacheDir().getParent() + "/lib/libdh4_3d.so\"" ) );
	}
}
