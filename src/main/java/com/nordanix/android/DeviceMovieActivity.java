package com.nordanix.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.File;

/**
 * Plays a movie full screen, for devices whose game view can't hold a video view. GameLet's
 * m_dmaVideoPending stays set until it finishes; its end returns to GameLet.
 */
public class DeviceMovieActivity extends Activity implements MediaPlayer.OnCompletionListener
{
	public static DeviceMovieActivity instance = null;
	public static String sm_moviePath = null;
	
	/**
	 * Chooses the movie of that name in the SD-card folder. False when there is none.
	 */
	public static boolean setActiveMovie( String name )
	{
		if( name == null || new File( GluUtil.getSDCardPath() + name ).exists() == false ) return false;
		sm_moviePath = GluUtil.getSDCardPath() + name;
		return true;
	}
	
	@Override
	public void onCreate( Bundle inState )
	{
		super.onCreate( inState );
		instance = this;
		GluFrameLayout layout = new GluFrameLayout( this );
		DMAVideoView video = new DMAVideoView( this );
		layout.addView( video );
		setContentView( layout );
		video.setOnCompletionListener( this );
		video.setVideoPath( sm_moviePath );
		video.start();
	}
	
	@Override
	public void onCompletion( MediaPlayer mp )
	{
		finish();
	}
	
	@Override
	public void finish()
	{
		if( GameLet.instance != null ) GameLet.instance.m_dmaVideoPending = false;
		super.finish();
	}
}
