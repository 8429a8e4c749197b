package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view whose BACK key goes back in its history and, with no history left, calls
 * handleBackWithEmptyHistory; it shows a progress bar while a page loads.
 */
public abstract class BaseWebView extends WebView
{
	/** True while a page loads. */
	public boolean m_pageLoading = false;
	
	private Paint m_progressPaint = new Paint();
	
	public BaseWebView( Context context )
	{
		super( context );
		m_progressPaint.setColor( GluUtil.CF_BUTTON_SELECTED );
	}
	
	public BaseWebView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		m_progressPaint.setColor( GluUtil.CF_BUTTON_SELECTED );
	}
	
	/**
	 * What BACK does when there is no page to go back to.
	 */
	protected abstract void handleBackWithEmptyHistory();
	
	/**
	 * Takes BACK itself, on release: back in the history, or handleBackWithEmptyHistory.
	 */
	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		if( event.getKeyCode() != KeyEvent.KEYCODE_BACK ) return super.dispatchKeyEvent( event );
		if( event.getAction() == KeyEvent.ACTION_UP )
		{
			if( canGoBack() )
			{
				goBack();
			}
			else
			{
				handleBackWithEmptyHistory();
			}
		}
		return true;
	}
	
	/**
	 * Draws a bar along the top, as long as the page's progress, while a page loads.
	 */
	public void drawProgressBar( Canvas canvas )
	{
		if( m_pageLoading == false ) return;
		int top = getScrollY();
		canvas.drawRect( getScrollX(), top, getScrollX() + getWidth() * getProgress() / 100, top + GluUtil.scaleRelativeToG1( 4 ), m_progressPaint );
		invalidate();
	}
	
	/**
	 * Keeps m_pageLoading while a page loads and calls handlePageFinished when it ends.
	 */
	public class BaseWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon )
		{
			m_pageLoading = true;
		}
		
		@Override
		public void onPageFinished( WebView view, String url )
		{
			m_pageLoading = false;
			handlePageFinished();
		}
		
		protected void handlePageFinished()
		{
		}
	}
}
