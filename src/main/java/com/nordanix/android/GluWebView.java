package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The internal web view, VIEW_INTERNAL_WEB_VIEW of the overlay group, that addresses open in
 * while the game runs.
 */
public class GluWebView extends BaseWebView
{
	public static GluWebView instance = null;
	
	public GluWebView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		instance = this;
		setWebViewClient( new BaseWebViewClient() );
	}
	
	public boolean isShowing()
	{
		return GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.isViewVisible( GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW );
	}
	
	@Override
	protected void handleBackWithEmptyHistory()
	{
		GameLet.instance.closeWebView();
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		drawProgressBar( canvas );
	}
}
