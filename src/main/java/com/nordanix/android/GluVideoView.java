package com.nordanix.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a movie inside the game view: it joins gameviewparent while it plays, where GluFrameLayout
 * lays it out, and leaves it when destroyed.
 */
public class GluVideoView extends VideoView implements MediaPlayer.OnCompletionListener
{
	public static GluVideoView instance = null;
	
	public boolean m_visible;
	public boolean m_pending;
	public boolean m_touchSkippable;
	public String m_moviePath;
	
	public GluVideoView( Context context )
	{
		super( context );
		instance = this;
		setOnCompletionListener( this );
	}
	
	/**
	 * Chooses the movie of that name in the SD-card folder. False when there is none.
	 */
	public boolean setActiveMovie( String name )
	{
		if( name == null || new File( GluUtil.getSDCardPath() + name ).exists() == false ) return false;
		m_moviePath = GluUtil.getSDCardPath() + name;
		m_pending = true;
		return true;
	}
	
	/**
	 * Joins the game view and plays the chosen movie.
	 */
	public void initVideo()
	{
		if( getParent() == null ) GameLet.instance.gameViewParent.addView( this );
		m_visible = true;
		m_pending = false;
		setVideoPath( m_moviePath );
		start();
		requestFocus();
	}
	
	public boolean videoPlaybackActiveOrPending()
	{
		return m_pending || m_visible;
	}
	
	public void pauseVideo()
	{
		pause();
	}
	
	public void resumeVideo()
	{
		start();
	}
	
	/**
	 * Stops the movie and leaves the game view.
	 */
	public void destroyVideo()
	{
		stopPlayback();
		m_visible = false;
		m_pending = false;
		GameLet.instance.gameViewParent.removeView( this );
	}
	
	@Override
	public void onCompletion( MediaPlayer mp )
	{
		destroyVideo();
	}
	
	/**
	 * A touch skips the movie when it is touch skippable.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent e )
	{
		if( m_touchSkippable && e.getAction() == MotionEvent.ACTION_DOWN ) GameLet.instance.endMovieView();
		return true;
	}
}
