package com.nordanix.android;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view of DeviceMovieActivity, laid out by its GluFrameLayout.
 */
public class DMAVideoView extends VideoView
{
	public static DMAVideoView instance = null;
	
	public DMAVideoView( Context context )
	{
		super( context );
		instance = this;
	}
}
