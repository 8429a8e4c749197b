package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the host's part for the tests and the start: the content server stand-in at the address
 * that properties.dat names, the SD-card folder, GameLet launched from the launcher, and the GL
 * surface callbacks and frames that Robolectric does not give.
 */
public class GameHost
{
	public static final int SCREEN_WIDTH = 800;
	public static final int SCREEN_HEIGHT = 480;
	public static final File SDCARD_GAME_ROOT = new File( "/sdcard/glu" );
	public static final File FOLDER = new File( GameLet.SDCARD_RESOURCE_FILE_LOCATION );
	
	public Hashtable<String, String> m_properties = new Hashtable<String, String>();
	public File m_serverFolder;
	public ContentServer m_server;
	public ActivityController<GameLet> m_controller;
	public GameLet m_game;
	public GL10 m_gl = HostGL.create();
	public File m_nativeLog = new File( System.getenv( "GLUJNI_LOG" ) );
	public long m_nativeMark;
	
	/**
	 * Starts from an empty SD-card folder, with the content server serving the game's files.
	 */
	public GameHost() throws Exception
	{
		for( String line : Files.readAllLines( new File( "src/main/assets/properties.dat" ).toPath() ) )
		{
			m_properties.put( line.substring( 0, line.indexOf( ':' ) ), line.substring( line.indexOf( ':' ) + 1 ).trim() );
		}
		GluUtil.rmrf( SDCARD_GAME_ROOT );
		m_serverFolder = Files.createTempDirectory( "content" ).toFile();
		putFiles( m_serverFolder, GameLet.RES_FILE_SIZE_TO_USE );
		m_server = new ContentServer( m_serverFolder, URI.create( m_properties.get( GameLet.KEY_RES_FILE_URL ) ).getPort() );
		markNative();
	}
	
	public String optionalFile()
	{
		return m_properties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_FILE + 0 );
	}
	
	/**
	 * Puts the resource file, of the given size, and the optional file into a folder.
	 */
	public void putFiles( File folder, long resourceSize ) throws Exception
	{
		folder.mkdirs();
		try( RandomAccessFile f = new RandomAccessFile( new File( folder, GameLet.RESOURCE_FILENAME ), "rw" ) )
		{
			f.setLength( resourceSize );
		}
		try( RandomAccessFile f = new RandomAccessFile( new File( folder, optionalFile() ), "rw" ) )
		{
			f.setLength( Long.parseLong( m_properties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_SIZE + 0 ) ) );
		}
	}
	
	/**
	 * Puts the game's files on the SD card, as a finished download would.
	 */
	public void install() throws Exception
	{
		putFiles( FOLDER, GameLet.RES_FILE_SIZE_TO_USE );
	}
	
	/**
	 * Launches GameLet from the launcher intent and hands the dummy view's renderer its surface,
	 * so that the resource view opens.
	 */
	public GameLet launch( Intent intent )
	{
		intent.setAction( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		m_controller = Robolectric.buildActivity( GameLet.class, intent ).setup();
		m_game = m_controller.get();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField( m_game.dummyView, "mRenderer" );
		renderer.onSurfaceCreated( m_gl, null );
		renderer.onSurfaceChanged( m_gl, SCREEN_WIDTH, SCREEN_HEIGHT );
		idle();
		return m_game;
	}
	
	public GameLet launch()
	{
		return launch( new Intent() );
	}
	
	/**
	 * Launches the game with its files installed, waits for the game view, closes the first
	 * start's notice and hands GluView's renderer its surface and a frame.
	 */
	public GameLet start() throws Exception
	{
		install();
		launch();
		reachGame();
		return m_game;
	}
	
	/**
	 * Waits for the game view, closes the notice and initialises the native game.
	 */
	public void reachGame()
	{
		waitFor( () -> m_game.gameView != null );
		pressDialogButton( DialogInterface.BUTTON_NEUTRAL );
		GameRenderer renderer = m_game.gameView.m_renderer;
		renderer.onSurfaceCreated( m_gl, null );
		renderer.onSurfaceChanged( m_gl, SCREEN_WIDTH, SCREEN_HEIGHT );
		frames( 1 );
	}
	
	public void frames( int count )
	{
		for( int i = 0; i < count; i++ )
		{
			m_game.gameView.m_renderer.onDrawFrame( m_gl );
			idle();
		}
	}
	
	public void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	/**
	 * Idles the main looper until the condition holds, for at most 30 seconds.
	 */
	public void waitFor( BooleanSupplier condition )
	{
		long end = System.currentTimeMillis() + 30000;
		while( condition.getAsBoolean() == false )
		{
			if( System.currentTimeMillis() > end ) throw new AssertionError( "timed out" );
			idle();
			GluUtil.sleep( 20 );
		}
	}
	
	/**
	 * Presses a button of GameLet's modal dialog, as the user does, if it shows.
	 */
	public void pressDialogButton( int which )
	{
		AlertDialog dialog = m_game.m_modalDialog;
		if( dialog != null && dialog.isShowing() ) dialog.getButton( which ).performClick();
		idle();
	}
	
	public void markNative()
	{
		m_nativeMark = m_nativeLog.length();
	}
	
	/**
	 * What reached the native stand-in since the last mark.
	 */
	public String nativeCalls()
	{
		try( RandomAccessFile f = new RandomAccessFile( m_nativeLog, "r" ) )
		{
			byte[] bytes = new byte[ (int)( f.length() - m_nativeMark ) ];
			f.seek( m_nativeMark );
			f.readFully( bytes );
			return new String( bytes );
		}
		catch( java.io.IOException e )
		{
			throw new java.io.UncheckedIOException( e );
		}
	}
	
	/**
	 * Stops the content server and removes what the host put on the SD card and the server.
	 */
	public void stop()
	{
		m_server.stop();
		GluUtil.rmrf( SDCARD_GAME_ROOT );
		GluUtil.rmrf( m_serverFolder );
	}
}
