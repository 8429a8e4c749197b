/*
 * Shows the startup screen that stands before the game until the resource file is ready. init lays
 * out two buttons from the screen size and either starts the game at once or starts the download.
 * While the download runs, onDraw paints a percentage and a bar, and it repaints itself every 250
 * ms. When GluDownloadResMgr reports a failure, the same view draws Retry and Quit buttons, and
 * touches or D-pad keys choose and press them. m_gameStarting makes sure that downloadFinished and
 * init together start the game only once.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * The initial menu view: starts the game when the resource file is on the SD card, otherwise
 * shows the download's progress, and on a failure offers retry and quit.
 */
public class ResFileDownloadView extends View
{
	/**
	 * The button ids double as indices into m_buttonRects, and onTouchEvent uses the loop index as
	 * the button id, so they must keep the array's order.
	 */
	public static final int BUTTON_RETRY	= 0;
	public static final int BUTTON_QUIT		= 1;
	
	/**
	 * Starts at 18 and is replaced by a scaled value in init; it sets the text size, the button
	 * height, the gap between the buttons and the bar height.
	 */
	public static int FONT_SIZE = 18;
	
	public static ResFileDownloadView instance = null;
	
	public Paint m_buttonPaint = new Paint();
	public Paint m_textPaint = new Paint();
	public Paint m_barPaint = new Paint();
	public boolean m_usesAltSDCardPath;
	/**
	 * Set once startGame runs, so that a later downloadFinished does nothing.
	 */
	public boolean m_gameStarting;
	public Rect[] m_buttonRects = { new Rect(), new Rect() };
	/**
	 * The highlighted button, which DPAD_CENTER or ENTER presses; it starts on Retry.
	 */
	public int m_selectedButton = BUTTON_RETRY;
	
	public ResFileDownloadView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		instance = this;
		setFocusable( true );
		setFocusableInTouchMode( true );
	}
	
	/**
	 * Lays out the view for the screen, chooses the SD-card folder, then starts the game or the
	 * download.
	 */
	public void init( int width, int height )
	{
		FONT_SIZE = GluUtil.scaleRelativeToG1( 18 );
		m_textPaint.setColor( Color.WHITE );
		m_textPaint.setTextSize( FONT_SIZE );
		m_textPaint.setTextAlign( Paint.Align.CENTER );
		m_textPaint.setAntiAlias( true );
		// Copies the text paint's size, centre alignment and antialiasing, so that only the colour
		// differs for button labels.
		m_buttonPaint.set( m_textPaint );
		m_buttonPaint.setColor( Color.BLACK );
		
		// Example: on an 800x480 screen with FONT_SIZE 18, buttonW is 200, buttonH is 36 and top
		// is 288, so Retry spans x 182 to 382 and Quit spans 418 to 618, leaving a 36-pixel gap
		// around the centre at 400.
		int buttonW = width / 4;
		int buttonH = FONT_SIZE * 2;
		int top = height * 3 / 5;
		m_buttonRects[ BUTTON_RETRY ].set( width / 2 - buttonW - FONT_SIZE, top, width / 2 - FONT_SIZE, top + buttonH );
		m_buttonRects[ BUTTON_QUIT ].set( width / 2 + FONT_SIZE, top, width / 2 + FONT_SIZE + buttonW, top + buttonH );
		
		// The alternative folder is used when only it holds the resource file.
		String altLocation = GluUtil.replaceAllNotRegex( GameLet.SDCARD_RESOURCE_FILE_LOCATION, "/sdcard/", "/sdcard/sd/" );
		m_usesAltSDCardPath = new File( GameLet.SDCARD_RESOURCE_FILE_LOCATION, GameLet.RESOURCE_FILENAME ).exists() == false
				&& new File( altLocation, GameLet.RESOURCE_FILENAME ).exists();
		
		// A download that has already finished skips the progress screen entirely.
		if( GluDownloadResMgr.instance.isComplete() )
		{
			startGame();
		}
		else
		{
			GluDownloadResMgr.instance.startDownload();
		}
		invalidate();
	}
	
	private void startGame()
	{
		// Set before GameLet.startGame so that a downloadFinished arriving during or after the
		// start returns early.
		m_gameStarting = true;
		GameLet.instance.startGame();
	}
	
	/**
	 * Called by the download when it ends: starts the game once everything is there, otherwise
	 * shows the failure.
	 */
	public void downloadFinished()
	{
		if( m_gameStarting ) return;
		// Any end state other than complete just repaints, and onDraw then shows the failure
		// screen if the state is FAILED. postInvalidate works even when this is not called on the
		// UI thread.
		if( GluDownloadResMgr.instance.m_state == GluDownloadResMgr.STATE_COMPLETE ) startGame();
		postInvalidate();
	}
	
	private boolean failed()
	{
		// Guards against a null manager, because drawing and input can arrive before it exists.
		return GluDownloadResMgr.instance != null && GluDownloadResMgr.instance.m_state == GluDownloadResMgr.STATE_FAILED;
	}
	
	private void pressButton( int button )
	{
		if( button == BUTTON_RETRY )
		{
			// Starts the download again; onDraw shows the bar once the state is no longer FAILED.
			GluDownloadResMgr.instance.startDownload();
			invalidate();
		}
		else
		{
			GameLet.instance.finishApp();
		}
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		canvas.drawColor( Color.BLACK );
		// Until the manager exists, the screen stays plain black.
		if( GluDownloadResMgr.instance == null ) return;
		
		int cx = getWidth() / 2;
		if( failed() )
		{
			canvas.drawText( GluUtil.getString( R.string.IDS_DOWNLOAD_FAILED ), cx, getHeight() / 3, m_textPaint );
			GluUtil.paintButton( canvas, m_buttonRects[ BUTTON_RETRY ], m_selectedButton == BUTTON_RETRY ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT,
					GluUtil.getString( R.string.IDS_RETRY ), m_buttonPaint );
			GluUtil.paintButton( canvas, m_buttonRects[ BUTTON_QUIT ], m_selectedButton == BUTTON_QUIT ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT,
					GluUtil.getString( R.string.IDS_QUIT ), m_buttonPaint );
			return;
		}
		
		int percent = GluDownloadResMgr.instance.getProgressPercent();
		canvas.drawText( getContext().getString( R.string.IDS_DOWNLOADING, percent ), cx, getHeight() / 3, m_textPaint );
		// Example: at 800x480, the bar runs from x 100 to 700 and y 240 to 258; at 50 percent the
		// fill ends at 100 + 600 * 50 / 100 = 400. Multiplying before dividing keeps the integer
		// result exact.
		Rect bar = new Rect( getWidth() / 8, getHeight() / 2, getWidth() * 7 / 8, getHeight() / 2 + FONT_SIZE );
		m_barPaint.setColor( Color.DKGRAY );
		canvas.drawRect( bar, m_barPaint );
		m_barPaint.setColor( GluUtil.CF_BUTTON_SELECTED );
		canvas.drawRect( bar.left, bar.top, bar.left + bar.width() * percent / 100, bar.bottom, m_barPaint );
		// This polls the progress only while downloading; after that, downloadFinished's
		// postInvalidate paints the final state.
		if( GluDownloadResMgr.instance.m_state == GluDownloadResMgr.STATE_DOWNLOADING ) postInvalidateDelayed( 250 );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent e )
	{
		// Outside the failure screen, touches are swallowed and ignored.
		if( failed() == false ) return true;
		for( int i = 0; i < m_buttonRects.length; i++ )
		{
			if( GluUtil.isInRect( m_buttonRects[i], e.getX(), e.getY() ) )
			{
				// A press needs the UP inside the same button whose DOWN selected it, so releasing
				// over the other button presses nothing. MOVE events inside a button only repaint.
				if( e.getAction() == MotionEvent.ACTION_DOWN ) m_selectedButton = i;
				else if( e.getAction() == MotionEvent.ACTION_UP && m_selectedButton == i ) pressButton( i );
				invalidate();
			}
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent e )
	{
		// Keys get default handling unless the failure screen is up.
		if( failed() == false ) return super.onKeyDown( keyCode, e );
		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) m_selectedButton = BUTTON_RETRY;
		else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) m_selectedButton = BUTTON_QUIT;
		else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ) pressButton( m_selectedButton );
		else return super.onKeyDown( keyCode, e );
		// Reached only for the three handled keys; others return through super above.
		invalidate();
		return true;
	}
}
