/*
 * Tests the media callbacks native code calls through GluJNICallback: the streamed audio track,
 * music through the media player, vibration, and movies. Movies play either in a view added over
 * the game or in DeviceMovieActivity, and the choice follows GluUtil's video playback settings.
 * Each test returns to native through the recorded native calls or the CHECKACTIVE answer.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaTest extends HostedCase
{
	/**
	 * The movie name is passed as bytes, as native passes names, under the SD card resource
	 * location.
	 */
	private static final byte[] MOVIE = ( GameLet.SDCARD_RESOURCE_FILE_LOCATION + "/intro.mp4" ).getBytes();
	
	private int movieEvent( int handling, int speed, byte[] name )
	{
		return GluJNICallback.movieEvent( handling, speed, name );
	}
	
	@Test
	public void audioStreamWritesWhatNativeHandsBack() throws Exception
	{
		host.start();
		List<Integer> written = new ArrayList<Integer>();
		// The listener records the length of each buffer actually written to an AudioTrack.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = ( track, data, format ) -> written.add( data.length );
		ShadowAudioTrack.addAudioDataListener( listener );
		host.markNative();
		GluJNICallback.initAudioPlayback( 2, 16, 22050 );
		AudioTrack track = DeviceSound.instance.m_audioTrack;
		assertEquals( AudioTrack.PLAYSTATE_PLAYING, track.getPlayState() );
		// Once playing, the audio thread asks native for data through requestAudioData.
		host.waitFor( () -> host.nativeCalls().contains( "requestAudioData()" ) );
		
		// Event 6 hands native's 512 bytes back, and they are written; the 256 bytes handed over
		// while paused are not, so the list ends as just [512].
		GluJNICallback.soundEvent( 6, 512, GluJNICallback.getAudioDataArray( 512 ) );
		GluJNICallback.soundEvent( 1, 0, null );
		// Regaining window focus must not restart a track that sound event 1 paused.
		GluView.instance.onWindowFocusChanged( true );
		assertEquals( AudioTrack.PLAYSTATE_PAUSED, track.getPlayState() );
		GluJNICallback.soundEvent( 6, 256, GluJNICallback.getAudioDataArray( 256 ) );
		GluJNICallback.soundEvent( 2, 0, null );
		assertEquals( AudioTrack.PLAYSTATE_PLAYING, track.getPlayState() );
		GluJNICallback.soundEvent( 3, 0, null );
		assertEquals( AudioTrack.PLAYSTATE_STOPPED, track.getPlayState() );
		ShadowAudioTrack.removeAudioDataListener( listener );
		assertEquals( List.of( 512 ), written );
	}
	
	@Test
	public void musicPlaysPausesAndFollowsOtherMusic() throws Exception
	{
		GameLet game = host.start();
		byte[] name = host.optionalFile().getBytes();
		// The shadow media player can prepare only data sources it has media info for, here with a
		// 60000 ms duration.
		ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( GameHost.FOLDER + "/" + host.optionalFile() ), new ShadowMediaPlayer.MediaInfo( 60000, 0 ) );
		shadowOf( (AudioManager) game.getSystemService( Context.AUDIO_SERVICE ) ).setIsMusicActive( true );
		
		// While other music is active, soundEvent 7 answers 1 and mp3Event 1 starts nothing, so
		// query 16 answers 0; after soundEvent 4 the same request plays.
		assertEquals( 1, GluJNICallback.soundEvent( 7, 0, null ) );
		GluJNICallback.mp3Event( 1, 0, name );
		assertEquals( 0, GluJNICallback.mp3Event( 16, 0, null ) );
		GluJNICallback.soundEvent( 4, 0, null );
		assertEquals( 0, GluJNICallback.soundEvent( 7, 0, null ) );
		
		GluJNICallback.mp3Event( 1, 0, name );
		assertEquals( 1, GluJNICallback.mp3Event( 16, 0, null ) );
		// mp3Event 9 with 30 gives a left volume of 0.7, and event 11 brings it back to 1.0.
		GluJNICallback.mp3Event( 9, 30, null );
		assertEquals( 0.7f, shadowOf( DeviceSound.instance.m_mediaPlayer ).getLeftVolume(), 0.001f );
		GluJNICallback.mp3Event( 11, 0, null );
		assertEquals( 1.0f, shadowOf( DeviceSound.instance.m_mediaPlayer ).getLeftVolume(), 0.001f );
		// After event 2 the query answers 0, and after event 3 it answers 1 again.
		GluJNICallback.mp3Event( 2, 0, null );
		assertEquals( 0, GluJNICallback.mp3Event( 16, 0, null ) );
		GluJNICallback.mp3Event( 3, 0, null );
		assertEquals( 1, GluJNICallback.mp3Event( 16, 0, null ) );
		
		// A file that does not exist leaves nothing playing.
		GluJNICallback.mp3Event( 1, 1, "missing.mp3".getBytes() );
		assertEquals( 0, GluJNICallback.mp3Event( 16, 0, null ) );
	}
	
	@Test
	public void vibrationRunsForItsDurationOrStops() throws Exception
	{
		GameLet game = host.start();
		Vibrator vibrator = (Vibrator) game.getSystemService( Context.VIBRATOR_SERVICE );
		GluJNICallback.vibrationEvent( 1, 250 );
		assertTrue( shadowOf( vibrator ).isVibrating() );
		assertEquals( 250, shadowOf( vibrator ).getMilliseconds() );
		GluJNICallback.vibrationEvent( 0, 0 );
		assertTrue( shadowOf( vibrator ).isCancelled() );
	}
	
	@Test
	public void movieInTheGameViewPlaysPausesAndIsSkipped() throws Exception
	{
		GameLet game = host.start();
		// With these settings the movie plays in a view inside the game rather than in
		// DeviceMovieActivity.
		GluUtil.determineVideoPlaybackSettings( 8, "Nexus One" );
		// PLAY answers 0 while intro.mp4 is absent from the host folder, and 1 once the file
		// exists.
		assertEquals( 0, movieEvent( GluJNICallback.MOVIE_EVENT_PLAY, 0, MOVIE ) );
		new File( GameHost.FOLDER, "intro.mp4" ).createNewFile();
		
		assertEquals( 1, movieEvent( GluJNICallback.MOVIE_EVENT_PLAY, 0, MOVIE ) );
		assertEquals( 1, movieEvent( GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null ) );
		// idle runs the posted UI work that adds the video view to gameViewParent.
		host.idle();
		GluVideoView video = GluVideoView.instance;
		ShadowVideoView shadow = shadowOf( video );
		assertTrue( video.getParent() == game.gameViewParent );
		assertTrue( shadow.getVideoPath().endsWith( "/intro.mp4" ) );
		assertEquals( ShadowVideoView.START, shadow.getCurrentVideoState() );
		game.gameViewParent.layout( 0, 0, GameHost.SCREEN_WIDTH, GameHost.SCREEN_HEIGHT );
		assertEquals( -27, video.getLeft() );
		assertEquals( GameHost.SCREEN_HEIGHT, video.getBottom() );
		host.markNative();
		host.frames( 1 );
		// matches covers the whole recorded text, so the frame made exactly one native call:
		// tickAndDraw with 0 as its second argument.
		assertTrue( host.nativeCalls().matches( "tickAndDraw\\(\\d+, 0\\)\n" ) );
		
		movieEvent( GluJNICallback.MOVIE_EVENT_PAUSE, 0, null );
		assertEquals( ShadowVideoView.PAUSE, shadow.getCurrentVideoState() );
		movieEvent( GluJNICallback.MOVIE_EVENT_RESUME, 0, null );
		assertEquals( ShadowVideoView.START, shadow.getCurrentVideoState() );
		// Once skippable is set to 1, a single touch down removes the view after idle, and
		// CHECKACTIVE then answers 0.
		movieEvent( GluJNICallback.MOVIE_EVENT_SET_TOUCH_SKIPPABLE, 1, null );
		video.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0 ) );
		host.idle();
		assertNull( video.getParent() );
		assertEquals( 0, movieEvent( GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null ) );
		
		// played to its end, the native side sees it inactive
		movieEvent( GluJNICallback.MOVIE_EVENT_PLAY, 0, MOVIE );
		host.idle();
		// Calling the completion listener directly stands for playback reaching its end.
		shadow.getOnCompletionListener().onCompletion( null );
		assertEquals( 0, movieEvent( GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null ) );
		assertNull( video.getParent() );
		
		// once the game is gone, a request finds no view to play in
		host.m_controller.pause().stop().destroy();
		// After destroy there is no view to play in, so PLAY answers 0.
		assertEquals( 0, movieEvent( GluJNICallback.MOVIE_EVENT_PLAY, 0, MOVIE ) );
	}
	
	@Test
	public void movieThroughTheDeviceMovieActivityReturnsToTheGame() throws Exception
	{
		GameLet game = host.start();
		// With the default settings the movie goes through DeviceMovieActivity.
		assertTrue( GluUtil.shouldUseDeviceMovieActivity() );
		new File( GameHost.FOLDER, "intro.mp4" ).createNewFile();
		assertEquals( 1, movieEvent( GluJNICallback.MOVIE_EVENT_PLAY, 0, MOVIE ) );
		host.idle();
		// The activity is started for a result, so the game is told when the movie ends.
		Intent started = shadowOf( game ).getNextStartedActivityForResult().intent;
		assertEquals( DeviceMovieActivity.class.getName(), started.getComponent().getClassName() );
		
		DeviceMovieActivity movie = Robolectric.buildActivity( DeviceMovieActivity.class, started ).setup().get();
		assertTrue( shadowOf( DMAVideoView.instance ).getVideoPath().endsWith( "/intro.mp4" ) );
		assertEquals( 1, movieEvent( GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null ) );
		// Completion finishes DeviceMovieActivity, and from then on CHECKACTIVE answers 0.
		shadowOf( DMAVideoView.instance ).getOnCompletionListener().onCompletion( null );
		assertTrue( movie.isFinishing() );
		assertEquals( 0, movieEvent( GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null ) );
		
		host.markNative();
		// The result arriving back in the game sends native exactly one systemEvent(5, 0.
		shadowOf( game ).receiveResult( started, Activity.RESULT_OK, null );
		assertEquals( 1, nativeCount( "systemEvent(5, 0" ) );
	}
}
