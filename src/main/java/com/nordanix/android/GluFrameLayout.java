package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that positions the video view so the video keeps its
 * aspect ratio.
 *
 */
public class GluFrameLayout extends FrameLayout {
	public GluFrameLayout(Context context, AttributeSet attr) { super(context, attr); }
	public GluFrameLayout(Context context) { super(context); }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int
			r, int b) {
		// The super call lays out the other children in the normal way first. The video view's
		// bounds are then set again below.
		super.onLayout(changed, l, t, r, b);
		
		// Only lay out a video view when one exists.
		if (GluVideoView.instance != null) {
			int width = GluUtil.getScreenWidth();
			int height = GluUtil.getScreenHeight();
			int x = 0;
			int y = 0;

			// If we can write over the lower area in wide screen mode, set
			// the x rect to be the middle, and the width.
			if (GluUtil.canVideoViewBeLargerThanScreen()) {
				// Use the smaller of the two screen dimensions as the height.
				height = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
				// The width keeps the 854:480 ratio. A height of 320 gives 854*320/480 = 569.
				width = 854 * height/480;
				
				if (GluUtil.canVideoViewHaveNegativeCoordinates()) {
					// A frame wider than the screen is centred with a negative x. On a screen 480
					// wide, a width of 569 gives x = -44.
					x = (GluUtil.getScreenWidth() - width) / 2;
				}
				
				// If width and height are not a perfect aspect ratio
				// multiple, then we can only set the rect to the entire
				// screen.
				if (!GluUtil.canVideoViewSizeBeSlightlyInaccurate()
				&& GluUtil.intToLowFixed(854 * height) / 480 != GluUtil.intToLowFixed(width)) {
					// When the ratio cannot be kept exactly, the frame falls back to the full
					// screen.
					height = GluUtil.getScreenHeight();
					width = GluUtil.getScreenWidth();
				}
				
			} else {
				// Set y & height to center the area in the middle of the screen,
				// width should not be changed.
				height = 480 * GluUtil.getScreenWidth() / 854;
				// This centres a 854:480 band vertically. A 480x800 screen gives height 269 and y
				// = 265, and the next line stretches the height to the bottom edge, 535.
				y = (GluUtil.getScreenHeight() - height) / 2;
				height = GluUtil.getScreenHeight() - y;
			}

			Debug.log("dma=" + GluUtil.shouldUseDeviceMovieActivity()
					+ "    x=" + x
					+ "  y=" + y 
					+ "   w=" + width
					+ "   h=" + height);
			
			// In case we're added to the hierarchy, then these are the params we should appropriate.
			if (GluUtil.shouldUseDeviceMovieActivity()
					&& DMAVideoView.instance != null) {
				// The child is laid out only when it is attached to this layout.
				if (this.indexOfChild(DMAVideoView.instance) != -1) {
					DMAVideoView.instance.layout(x, y, x + width, y + height);
				}
			} else if (!GluUtil.shouldUseDeviceMovieActivity()
					&& GluVideoView.instance != null) {
				if (this.indexOfChild(GluVideoView.instance) != -1) {
					GluVideoView.instance.layout(x, y, x + width, y + height);
				}
			}
		}
	}
	
	
}
