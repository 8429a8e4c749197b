package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * View group that sits on top of the game canvas and holds the overlay views
 * (ads, the interstitial backdrop and close button, the internal web view).
 * Calls from the game go through this object, which sets state on the views
 * and forwards touch and key events to them.
 */
public class GluCanvasOverlayGroup extends ViewGroup { 
	// // // // // // // // 
	// Constants / enums /singletons
	// // // // // // // // 
	
	public static GluCanvasOverlayGroup instance		= null;

	// Offsets for m_views.
	/**
	 * These constants are positions in m_views as well as ids, so they must stay 0..VIEW_COUNT-1
	 * in the order init adds the views.
	 */
	public static final int VIEW_SMALL_GOOGLE_AD = 0;
	public static final int VIEW_LARGE_AD_BACKGROUND = 1;
	public static final int VIEW_LARGE_GOOGLE_AD = 2;
	public static final int VIEW_LARGE_AD_CLOSE_BUTTON = 3;
	public static final int VIEW_INTERNAL_WEB_VIEW = 4;
	public static final int VIEW_TEST_VIEW = 5;
	public static final int VIEW_COUNT = 6;

	// Message codes.
	private static final int MESSAGE_REQUEST_LAYOUT = 1; 
	private static final int MESSAGE_SHOW_SMALL_AD = 2;
	private static final int MESSAGE_SHOW_LARGE_AD = 3;

	// // // // // // // // 
	// DataStructures // // 
	// // // // // // // // 

	// All of the views, keyed by their ids.
	public Vector<GCOGView> m_views = new Vector<GCOGView>();

	// Sort of functions like a mutex; if false, a request layout message should be sent.
	private boolean m_layoutPending = false;

	// Handler for all of the view operations.
	private Handler m_viewManipulationHandler = new Handler() { 
		// The no-argument Handler binds to the looper of the thread that builds this group, so
		// every message below runs on that thread.
		@Override public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REQUEST_LAYOUT) {
				// onLayout clears m_layoutPending as the layout starts, so a change made during it
				// posts a new request.
				requestLayout();
			} else if (msg.what == MESSAGE_SHOW_SMALL_AD) {
				GluAds.instance.handledShowSmallAd();
			} else if (msg.what == MESSAGE_SHOW_LARGE_AD) {
				GluAds.instance.handledShowLargeAd();
			} 
		}
	};


	// // // // // // // // 
	// Constructors // // // 
	// // // // // // // // 


	public GluCanvasOverlayGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	/**
	 * You must call init before anything will work.
	 * Creates the overlay views and adds the ones not already in the
	 * activity's layout to this group.
	 */
	public void init() {
		Debug.log("initting GCOG");

		// Each case must add exactly one element, or m_views.elementAt(VIEW_...) stops matching
		// the constant.
		for (int i = 0; i < VIEW_COUNT; ++i) { Debug.log("view " + i);
			switch (i) {
			case VIEW_SMALL_GOOGLE_AD:
				m_views.add(new GCOGView(GameLet.instance.findViewById(R.id.gameAdviewSmall), i));
				break;
			case VIEW_LARGE_AD_BACKGROUND:
				GCOGView backdrop = new GCOGView(new InterstitialBackdropView(GameLet.instance), i);
				// The backdrop covers the whole screen from 0,0.
				backdrop.m_rect.right = GluUtil.getScreenWidth();
				backdrop.m_rect.bottom = GluUtil.getScreenHeight();
				m_views.add(backdrop);
				break;
			case VIEW_LARGE_GOOGLE_AD:
				m_views.add(new GCOGView(GameLet.instance.findViewById(R.id.gameAdviewLarge), i));
				break;
			case VIEW_LARGE_AD_CLOSE_BUTTON:
				GCOGView closeButton = new GCOGView(
						new InterstitialCloseButton(
								GameLet.instance,
								GluUtil.getString(R.string.IDS_CLOSE),
								i),
						i);
				int buttonW = GluUtil.scaleRelativeToG1(100);
				int buttonH = GluUtil.scaleRelativeToG1(60);
				// The close button sits in the bottom-right corner with inclusive edges. If
				// buttonW were 100 on a 480-wide screen, left would be 380 and right 479.
				closeButton.m_rect.right = GluUtil.getScreenWidth() - 1;
				closeButton.m_rect.bottom = GluUtil.getScreenHeight() - 1;
				closeButton.m_rect.left = GluUtil.getScreenWidth() - buttonW;
				closeButton.m_rect.top = GluUtil.getScreenHeight() - buttonH;
				m_views.add(closeButton);
				break;
			case VIEW_INTERNAL_WEB_VIEW:
				GCOGView webView = new GCOGView(new GluWebView(GameLet.instance, null), i);
				webView.m_rect.left = 0;
				// The web view fills the lower two thirds of the screen, so a 480 high screen
				// gives top = 160.
				webView.m_rect.top = 1 * GluUtil.getScreenHeight()/3;
				webView.m_rect.right = GluUtil.getScreenWidth();
				webView.m_rect.bottom = GluUtil.getScreenHeight();
				m_views.add(webView);
				break;
				
			case VIEW_TEST_VIEW:
				m_views.add(new GCOGView(new TestView(GameLet.instance), i));
				break;
			default:{	
				Debug.log("View " + i + " not configured for adding to the " +
				"GluCanvasOverlayGroup view vector. Expect a crash to happen eventually.");
				continue;
			}
			}

			// The Google ad views already live in the activity's layout; only add our own.
			if (i != VIEW_SMALL_GOOGLE_AD
					&& i != VIEW_LARGE_GOOGLE_AD) {
				// The view is added in the same loop step that puts it in m_views, so children
				// keep index order and later views draw over earlier ones.
				this.addView(m_views.elementAt(m_views.size() - 1).m_view, i);
			} 
		}

		// Focus and clickability let key and touch events reach this group rather than the views
		// beneath it.
		setVisibility(View.VISIBLE);

		// Lets this group take focus so key events such as back reach it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	/**
	 * Handles a press on one of the overlay buttons.  The close button hides
	 * the large ad and its backdrop.
	 */
	public void handleButtonPressed(int whichButton) {
		// Closing hides the backdrop, the button and the ad together, so none of them is left
		// showing alone.
		if (whichButton == VIEW_LARGE_AD_CLOSE_BUTTON) {
			setViewVisibility(VIEW_LARGE_AD_BACKGROUND, false);
			setViewVisibility(VIEW_LARGE_AD_CLOSE_BUTTON, false);
			setViewVisibility(VIEW_LARGE_GOOGLE_AD, false);
			GluAds.instance.setAdState(GluAds.AD_STATE_HIDE);
		}
	}


	// // // // // // // // 
	// UI event handling // 
	// // // // // // // // 


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Iterate top down, and find the foremost view that handles this call.
		for (int i = m_views.size() - 1; i >= 0; --i) {
			// Higher indices draw on top, so the search runs from the top down and the first view
			// that takes the touch ends it.
			if (m_views.elementAt(i).handleTouch(e)) {
				return true;
			}
		}

		return false;
	}




	// // // // // // // // 
	// Focus and sub-view manipulation // 
	// // // // // // // // 


	/*
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int x1, int y1, int x2, int y2) {
		// Laying out the various views.
		int count = m_views.size();
		int visibility = View.VISIBLE;
		Debug.log("GCOG.onLayout(" + changed + ", " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ");");
		m_layoutPending = false;

		for (int i = 0; i < count; ++i) {
			GCOGView item = m_views.elementAt(i);
			View view = item.m_view;
			// Visibility is copied from m_visible only here, so setViewVisibility takes effect at
			// the next layout pass.
			visibility = item.m_visible ? View.VISIBLE : View.INVISIBLE;
			view.setVisibility(visibility);

			x1 = item.m_rect.left;
			y1 = item.m_rect.top;
			x2 = item.m_rect.right;
			y2 = item.m_rect.bottom;

			// The bounds come from m_rect in this group's coordinates, and the arguments passed to
			// onLayout are ignored.
			view.layout(x1, y1, x2, y2);
			Debug.log("idx=" + i + "    " +
					"visibility=" + item.m_visible +
					"   " +
					"x1,y1=" + x1 + "," + y1 + 
					"   " +
					"x2,y2=" + x2 + "," + y2);
		}
	}

	/*
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = m_views.size();

		int maxHeight = GluUtil.getScreenHeight();
		int maxWidth = GluUtil.getScreenWidth();

		// Find out how big everyone wants to be, unused. Okay?
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);

		// Always take up the whole screen.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children built from XML default to full-screen size at 0,0.
		return new LayoutParams(GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), 0, 0);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}


	// // // // // // // // 
	// handle* methods - these post messages to the view manipulation
	// handler instead of touching the views directly.
	// // // // // // // // 

	/**
	 * Queues a request layout message, unless one is already pending.
	 */
	private void handlerRequestLayout() {
		// Calls made before the handler runs send only one request layout message, however many
		// setters fire.
		if (!m_layoutPending) {
			m_layoutPending = true;
			m_viewManipulationHandler.sendEmptyMessage(MESSAGE_REQUEST_LAYOUT);
		}
	}

	/**
	 * See handlerRequestLayout.
	 */
	public void handlerShowSmallAd() {
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SHOW_SMALL_AD);
	}

	/**
	 * See handlerRequestLayout.
	 */
	public void handlerShowLargeAd() {
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SHOW_LARGE_AD);
	}

	public boolean handleKeyDown(int keyCode, KeyEvent e) {
		// You can mimic the below pattern for things that are gobbled up.
		boolean handled = false;

		// The large ad takes precedence and swallows every key while it shows. The web view gets
		// keys only when no large ad is visible.
		if (isViewVisible(VIEW_LARGE_GOOGLE_AD)) {
			// Stop plebian clicking.
			handled = true;
		} else if (isViewVisible(VIEW_INTERNAL_WEB_VIEW)) {
			// XXX: pass to our internal webview.
			m_views.elementAt(VIEW_INTERNAL_WEB_VIEW).m_view.dispatchKeyEvent(e);
			handled = true;
		}

		return handled;
	}

	public boolean handleKeyUp(int keyCode, KeyEvent e) {
		// You can mimic the below pattern for things that are gobbled up.
		// XXX: now handling back events when these panels are up!
		boolean handled = false;

		if (isViewVisible(VIEW_LARGE_GOOGLE_AD)) {
			// Back closes the ad on release. The press was already swallowed in handleKeyDown.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				handleButtonPressed(VIEW_LARGE_AD_CLOSE_BUTTON);
			}
			handled = true;
		} else if (isViewVisible(VIEW_INTERNAL_WEB_VIEW)) {
			// XXX: pass to our internal webview.
			m_views.elementAt(VIEW_INTERNAL_WEB_VIEW).m_view.dispatchKeyEvent(e);
			handled = true;
		}
		return handled;		
	}

	/**
	 * Set to this exact size in the x1, y1 - x2, y2 rect.
	 */
	public void setViewBounds(int whichView, int x1, int y1, int x2, int y2) {
		boolean layoutReq = m_views.elementAt(whichView).setCoords(x1, y1, x2, y2);
		
		if (layoutReq) {
			handlerRequestLayout();
		}
	}
	
	/**
	 * Set view to this exact x, y.
	 */
	public void setViewXY(int whichView, int x1, int y1) {
		GCOGView v = m_views.elementAt(whichView);
		
		// This one is not applicable for VIEW_LARGE_GOOGLE_AD.
		if (whichView != VIEW_LARGE_GOOGLE_AD) {
			setViewBounds(
					whichView, 
					x1, 
					y1, 
					x1 + (v.m_rect.right - v.m_rect.left), 
					y1 + (v.m_rect.bottom - v.m_rect.top));
		}
		
	}

	/**
	 * Set to this w/h.  The large ad is centered on the screen.
	 */
	public void setViewWH(int whichView, int w, int h) {
		GCOGView v = m_views.elementAt(whichView);
		
		if (whichView == VIEW_LARGE_GOOGLE_AD) {
			// The shift binds more loosely than the minus, so this centres the ad. A screen 480
			// wide and w = 300 give left 90 and right 390.
			setViewBounds(whichView, GluUtil.getScreenWidth() - w >> 1, GluUtil.getScreenHeight() - h >> 1, (GluUtil.getScreenWidth() - w >> 1) + w, (GluUtil.getScreenHeight() - h >> 1) + h);
		} else {
			// The top-left corner stays fixed, and only the size changes.
			setViewBounds(whichView, v.m_rect.left, v.m_rect.top, v.m_rect.left + w, v.m_rect.top + h);
		}
	}
	
	/**
	 * Whether to show this view or not.
	 */
	public void setViewVisibility(int whichView, boolean visible) {
		boolean layoutReq = m_views.elementAt(whichView).setVisible(visible);
		if (layoutReq) {
			handlerRequestLayout();
		}
	}
	
	/**
	 * @return whether the given view is set to visible
	 */
	public boolean isViewVisible(int whichView) {
		return m_views.elementAt(whichView).m_visible;
	}



	// // // // // // // // 
	// Subclasses // // // // 
	// // // // // // // // 


	/**
	 * Small structure to hold the extra params necessary to layout the interface panels.  Think
	 * wrapper around the {@link ViewGroup.LayoutParams}.
	 *
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;
		public int y;

		public LayoutParams(int width, int height, int x, int y) {
			super(width, height);
			this.x = x;
			this.y = y;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			x = 0; y = 0;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Internal helper struct to let you use a View derived class as a child
	 * of this ViewGroup.
	 *
	 */
	public static class GCOGView {
		/**
		 * Views start as a 1x1 rect at the origin until init or a setter sizes them.
		 */
		public Rect m_rect = new Rect(0, 0, 1, 1);
		public boolean m_visible = false;
		public View m_view = null;
		public int m_viewId = -1;

		public GCOGView(View v, int id) {
			Debug.log("v="+((v == null) ? "null" : "not null"));
			m_view = v;
			m_viewId = id;
			// m_visible is already false, so this call reports no change.
			setVisible(false);
		}

		/**
		 * @return whether call will cause a layout change
		 */
		public boolean setVisible(boolean visible) {
			// The method returns true only when the value changes, so setting the same value again
			// does not lay out.
			boolean layoutChange = m_visible != visible;
			m_visible = visible;
			return layoutChange;
		}

		/**
		 * @return whether call will cause a layout change
		 */
		public boolean setCoords(int x1, int y1, int x2, int y2) {
			// The rect is written only when a side differs, and the result decides whether a
			// layout is queued.
			boolean layoutChange = (m_rect.top != y1)
			|| (m_rect.bottom != y2)
			|| (m_rect.left != x1)
			|| (m_rect.right != x2);

			if (layoutChange) {
				m_rect.top = y1;
				m_rect.bottom = y2;
				m_rect.left = x1;
				m_rect.right = x2;
			}

			return layoutChange;
		}

		public boolean handleTouch(MotionEvent e ) {
			// Touch events are not delivered to the child views unless they
			// are passed on explicitly, so dispatch them here.  The event only
			// counts as handled when it lies within this view's rect.
			boolean handled = false;

			// This checks the real View visibility, which is set in onLayout. A view marked
			// visible gets no touches until the next layout has run.
			if (m_view.getVisibility() == View.VISIBLE) {
				int trueX = (int) e.getX();
				int trueY = (int) e.getY();

				boolean canBeHandled = GluUtil.isInRect(m_rect, trueX, trueY);

				// The child sees the event even outside its rect, so it still gets the matching up
				// or move. Only the return value is limited by the rect.
				handled = m_view.dispatchTouchEvent(e);
				handled = handled && canBeHandled;

				Debug.printTouch(viewIdAsString(), e);
			}

			return handled;
		}

		/**
		 * @return a printable string of m_viewId
		 */
		public String viewIdAsString() {
			// VIEW_LARGE_AD_CLOSE_BUTTON has no case here and prints as "UNKNOWN".
			switch(m_viewId) {
			case VIEW_SMALL_GOOGLE_AD:
				return "VIEW_SMALL_GOOGLE_AD";
			case VIEW_LARGE_AD_BACKGROUND:
				return "VIEW_LARGE_AD_BACKGROUND";
			case VIEW_LARGE_GOOGLE_AD:
				return "VIEW_LARGE_GOOGLE_AD";
			case VIEW_INTERNAL_WEB_VIEW:
				return "VIEW_INTERNAL_WEB_VIEW";
			case VIEW_TEST_VIEW:
				return "VIEW_TEST_VIEW";
			case VIEW_COUNT:
				return "VIEW_COUNT";
			default:
				return "UNKNOWN";
			}
		}
	}

	/**
	 * Draws a simple close button.
	 *
	 */
	public static class InterstitialCloseButton extends View {
		public Paint m_buttonPaint = null;
		public int m_buttonId = -1;
		public String m_buttonLabel = null;
		public Rect m_tweakedRect = new Rect();
		public boolean m_selected = false;

		public InterstitialCloseButton(Context c, String label, int id) {
			super(c);
			m_buttonPaint = new Paint();
			m_buttonPaint.setColor(Color.BLACK);
			m_buttonPaint.setTextSize(ResFileDownloadView.FONT_SIZE);
			m_buttonPaint.setTextAlign(Paint.Align.CENTER);
			m_buttonPaint.setFilterBitmap(true);
			m_buttonPaint.setAntiAlias(true);
			m_buttonId = id;
			m_buttonLabel = label;
			
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		private void setTweakedRect() {
			// Remap this to our 0,0 origin.
			GCOGView gv = GluCanvasOverlayGroup.instance.m_views.elementAt(VIEW_LARGE_AD_CLOSE_BUTTON);
			m_tweakedRect.left = 0;
			m_tweakedRect.top = 0;	
			m_tweakedRect.right = gv.m_rect.right - gv.m_rect.left;
			m_tweakedRect.bottom = gv.m_rect.bottom - gv.m_rect.top;
		}

		@Override protected void onDraw(Canvas c) {
			setTweakedRect();
			GluUtil.paintButton(c, m_tweakedRect, 
					m_selected ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT,
					m_buttonLabel, ResFileDownloadView.instance.m_buttonPaint);

			// Invalidating inside onDraw asks for another draw, so the button is redrawn every
			// frame.
			invalidate();
		}

		@Override public boolean onTouchEvent(MotionEvent e) {
			setTweakedRect();
			// Selection starts on down. The press fires only on an up inside the button's own
			// 0,0-based rect.
			if (!m_selected
					&& e.getAction() == MotionEvent.ACTION_DOWN) {
				m_selected = true;	
			} else if (m_selected 
					&& e.getAction() == MotionEvent.ACTION_UP) {
				if (GluUtil.isInRect(m_tweakedRect, e.getX(), e.getY())) {
					GluCanvasOverlayGroup.instance.handleButtonPressed(m_buttonId);
				}
				m_selected = false;
			}

			// The button always returns true so it keeps getting the rest of the gesture.
			return true;
		}
	}

	/**
	 * Drawn underneath ad to make it stand out better, and also to make it
	 * easier to grab touch events from.
	 * 
	 */
	public static class InterstitialBackdropView extends View {
		public Paint m_bgPaint = null;
		
		public InterstitialBackdropView(Context c) {
			super(c);
			
			m_bgPaint = new Paint();
			m_bgPaint.setStrokeWidth(1.0f);
			m_bgPaint.setAntiAlias(false);
			m_bgPaint.setColor(Color.BLACK);
		}
		
		@Override protected void onDraw(Canvas c) {
			c.drawRect(0.0f, 0.0f, GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), m_bgPaint);
			invalidate();
		}
		
		/**
		 * The backdrop takes every touch, so views beneath it get none while it shows.
		 */
		@Override public boolean onTouchEvent(MotionEvent e) { return true; }
	}
	
	public static class TestView extends View {
		public TestView(Context c) {
			super(c);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override protected void onDraw(Canvas c) {
			GluUtil.paintButton(c, new Rect(0,0,250,110), GluUtil.CF_BUTTON_SELECTED, "blah blah", ResFileDownloadView.instance.m_buttonPaint);
		}

		@Override public boolean onTouchEvent(MotionEvent e) {
			Debug.log("I'm touched by the sentiment.");
			return true;
		}
	}
	
}
