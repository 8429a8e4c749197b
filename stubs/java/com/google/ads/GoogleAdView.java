package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's ad view, which no registry serves. showAds shows a plain placeholder
 * for the spec it is given (its colours, app name and keywords); nothing leaves the machine.
 */
public class GoogleAdView extends View
{
	public AdSenseSpec m_spec = null;
	public int m_adsShown = 0;
	private Paint m_paint = new Paint();

	public GoogleAdView( Context context ) { super( context ); }
	public GoogleAdView( Context context, AttributeSet attrs ) { super( context, attrs ); }

	/** Shows a placeholder ad for the spec. */
	public void showAds( AdSenseSpec spec )
	{
		m_spec = spec;
		m_adsShown++;
		postInvalidate();
	}

	private static int color( String hex, int fallback )
	{
		return hex == null ? fallback : Color.parseColor( "#" + hex );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		if( m_adsShown == 0 ) return;
		m_paint.setColor( color( m_spec.m_colorBorder, Color.DKGRAY ) );
		canvas.drawRect( 0, 0, getWidth(), getHeight(), m_paint );
		m_paint.setColor( color( m_spec.m_colorBackground, Color.LTGRAY ) );
		canvas.drawRect( 2, 2, getWidth() - 2, getHeight() - 2, m_paint );
		m_paint.setColor( color( m_spec.m_colorText, Color.BLACK ) );
		m_paint.setTextSize( getHeight() / 3 );
		canvas.drawText( "Ad: " + m_spec.m_appName + " (" + m_spec.m_keywords + ")", 6, getHeight() * 2 / 3, m_paint );
	}
}
