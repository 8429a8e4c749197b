package com.nordanix.android;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Vector;

/**
 * Draws the main menu.
 */
public class GlobalNavMainView extends BaseWebView
{
	/** Layout sizes at G1 resolution. */
	public static final int		g1_ROUND_RECT_PADDING	= 9;
	/**
	 * Base values at G1 resolution. They are passed to scaleRelativeToG1 for the current screen.
	 */
	public static final int		g1_ROUND_RECT_MARGIN	= 18;
	public static final int		g1_ROUND_EDGE_RADIUS	= 6;
	public static final int		g1_FONT_SIZE			= 15;
	public static final int		g1_SECTION_TOP_MARGIN	= 20;

	/**
	 * Static and mutable. Each new view overwrites all of them in scaleLayoutConstants, so every
	 * instance shares the latest scaling. The 18 starting values only apply before the first
	 * construction.
	 */
	public static int				ROUND_RECT_PADDING		= g1_ROUND_RECT_PADDING;	
	public static int				ROUND_RECT_MARGIN		= g1_ROUND_RECT_MARGIN;	
	public static int				ROUND_EDGE_RADIUS		= 18;	
	public static int				SECTION_TOP_MARGIN		= g1_SECTION_TOP_MARGIN;	
	public static int				FONT_SIZE 				= 18;	
	
	/** Textbook text. */
	public Paint					m_textPaint				= null;
	/** Section header text. */
	public Paint					m_headerPaint			= null;
	/** Something to give the section header a shadow. */
	public Paint					m_headerShadowPaint		= null;

	/** The about this game text and the word wrapped version of it. */
	public String					m_aboutText				= null;
	/** The about this game text and the word wrapped version of it. */
	public Vector<String>			m_wrappedAboutText		= null;

	/** The 'about this game' round rect paint system. */
	public Paint					m_roundRectPaint		= null;


	public String 					m_aboutHeader		= null;

	/**
	 * Creates the main view.
	 */
	public GlobalNavMainView()
	{
		super(GlobalNavActivity.instance);
		Debug.log("~~ GlobalNavMainView created");
		setId(1201);

		// tell it to use our client so we can
		// intercept The Market request or YouTube links
		//
		setWebViewClient(new GNWebViewClient());

		// Must run before the paints are set up and before the widget collection is built, because
		// both read these scaled sizes.
		scaleLayoutConstants();
		
		// Textbook text
		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setTextSize(FONT_SIZE);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setColor(0xFF000000);
		
		// Section headers
		m_headerPaint = new Paint(m_textPaint);
		m_headerPaint.setColor(0xFF303030);
		m_headerPaint.setTextAlign(Paint.Align.LEFT);
		m_headerPaint.setFakeBoldText(true);

		// Section headering shadow
		m_headerShadowPaint = new Paint(m_headerPaint);
		// The shadow copies the header paint and differs from it only in colour.
		m_headerShadowPaint.setColor(0xFFFFFFFF);

		// Round rectangles
		m_roundRectPaint = new Paint();
		m_roundRectPaint.setAntiAlias(true);
		// ARGB white with alpha 0xA0 (160 of 255), so the background shows through.
		m_roundRectPaint.setColor(0xA0FFFFFF);
		
		m_aboutHeader = GluUtil.getString(R.string.IDS_GNS_ABOUT);
		
		// The object is not kept here; later code reaches it through GNSWidgetCollection.instance.
		// Its width leaves padding on both sides, e.g. 480 - 2*9 = 462 at G1 sizes.
		new GNSWidgetCollection(GlobalNav.DIALOG_WIDTH-(ROUND_RECT_PADDING<<1), SECTION_TOP_MARGIN);
	}


	private void scaleLayoutConstants() {
		// scale everything up to the resolutions defined by the G1
		ROUND_RECT_PADDING = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_PADDING);
		ROUND_RECT_MARGIN = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_MARGIN);
		ROUND_EDGE_RADIUS = GluUtil.scaleRelativeToG1(g1_ROUND_EDGE_RADIUS);
		FONT_SIZE = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
		SECTION_TOP_MARGIN = GluUtil.scaleRelativeToG1(g1_SECTION_TOP_MARGIN);
	}

	@Override
	protected void handleBackWithEmptyHistory()
	{
		GlobalNav.instance.handleBackKey();
	}


	/**
	 * Sets the main menu text.
	 */
	public void setAboutText(String text)
	{
		m_aboutText = text;
		// Must be called before the settings tab is measured or drawn. m_wrappedAboutText is null
		// until then, and getTextAreaHeight dereferences it.
		m_wrappedAboutText = GluUtil.wrapText(text, getTextAreaWidth(), m_textPaint);
	}
	
	@Override
	protected int computeVerticalScrollRange()
	{
		// The settings tab is painted by this view, so its scroll range is computed here. Other
		// tabs are measured by the WebView.
		return (isSettings()) ?
				calculateSettingsViewHeight() :
				super.computeVerticalScrollRange();
	}

	private int m_scrollOffset = 0, m_visibleViewHeight = 1;
	@Override
	protected int computeVerticalScrollOffset()
	{
		m_scrollOffset = super.computeVerticalScrollOffset();
		return m_scrollOffset;
	}
	
	@Override
	protected int computeVerticalScrollExtent()
	{
		m_visibleViewHeight = super.computeVerticalScrollExtent();
		return m_visibleViewHeight;
	}
	
	private int calculateSettingsViewHeight() {
		// Doubled terms cover both sides. At G1 sizes with 3 wrapped lines: 18 + 36 + 40 + 45 =
		// 139, plus the widget height.
		int ret = (ROUND_RECT_PADDING<<1) + (ROUND_RECT_MARGIN<<1) + (SECTION_TOP_MARGIN<<1) + getTextAreaHeight();
		ret += GNSWidgetCollection.instance.calculateHeight();
		// Never shorter than the view itself, so the tiled background always fills it.
		return Math.max(ret, getHeight());
	}

	private final int getTextAreaHeight() {
		// Each wrapped line takes exactly FONT_SIZE pixels.
		return FONT_SIZE * m_wrappedAboutText.size();
	}

	private final int getTextAreaWidth() {
		return GlobalNav.DIALOG_WIDTH - (ROUND_RECT_PADDING<<1) - (ROUND_RECT_MARGIN<<1);
	}
	
	protected final boolean isSettings() {
		// Settings is tab 0. A missing nav or tab view counts as not settings.
		return (GlobalNav.instance == null || GlobalNav.instance.m_tabView == null) ?
				false :
					GlobalNav.instance.m_tabView.getSelectedTab() == GlobalNav.TAB_SETTINGS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch Y is shifted by the scroll offset into content coordinates. Widgets get first
		// refusal; only unconsumed events reach the WebView.
		if(isSettings() && GNSWidgetCollection.instance.touchReceived(event.getAction(), (int)event.getX(),
				(int)event.getY() + computeVerticalScrollOffset()))
			return true;
		return super.onTouchEvent(event);
	}

	public void drawHeader(Canvas canvas, String header, int y) {
		// Bit of a cheat to give section headers a shadow
		canvas.drawText(header, ROUND_RECT_PADDING + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN, (FONT_SIZE>>1) + y + 1, m_headerShadowPaint);
		canvas.drawText(header, ROUND_RECT_PADDING + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN, (FONT_SIZE>>1) + y, m_headerPaint);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{		
		if (isSettings()) {
			GNSWidgetCollection.instance.setCollectionWidth(getWidth() - (ROUND_RECT_PADDING<<1));

			int y = 0;
			int trueHeight = calculateSettingsViewHeight();
			
			// draw background
			final Drawable img = GlobalNav.instance.GNS_IMAGES[GlobalNav.IMAGE_BACKGROUND];
			
			int settingsHeight = GNSWidgetCollection.instance.calculateHeight() + SECTION_TOP_MARGIN;
			
			GluUtil.drawImageTiled(canvas, img, 0,0,getWidth(), calculateSettingsViewHeight());
			
			// Draw the widgets
			GNSWidgetCollection.instance.paint(canvas);

			y += settingsHeight;
			y += ROUND_RECT_MARGIN;
			
			// draw the header above the round rect
			drawHeader(canvas, m_aboutHeader, y);
			
			y+= FONT_SIZE;

			// draw the round rect
			canvas.drawRoundRect(new RectF(ROUND_RECT_PADDING, //x
					y, //y
					getWidth()  -ROUND_RECT_PADDING, //r
					trueHeight  -(ROUND_RECT_PADDING<<1)), //bottom
					ROUND_EDGE_RADIUS, ROUND_EDGE_RADIUS, m_roundRectPaint);
			
			// ascent() is negative, so subtracting it moves y down to the first baseline inside
			// the rect.
			y+= ROUND_RECT_PADDING - (int) m_textPaint.ascent();
			
			// Lines are centred on the view's midpoint because m_textPaint uses Align.CENTER.
			final int cx = getWidth() >> 1;

			// draw the text lines
			for (int i = 0; i < m_wrappedAboutText.size(); i++) {
				canvas.drawText(m_wrappedAboutText.elementAt(i), //
						cx, //
						FONT_SIZE * i + y, //
						m_textPaint);
			}
			// Requests another draw every frame while the settings tab is shown.
			invalidate();
		}
		else {
			super.onDraw(canvas);
			drawProgressBar(canvas);
		}
	}

	/**
	 * Used to override web page loading so that links can be handled correctly.
	 */
	private class GNWebViewClient extends BaseWebView.BaseWebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Debug.log("URL: " + url);
			
			// The Market sneaks through!
			//
			if (url.startsWith("vnd.youtube") || url.contains("market.android.com")) {
				
				// parse the URL into a view intent
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				
				// launch the YouTube or The Market application
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameLet.instance.startActivity(i);
				
				// Force the WebView to refresh the URL we were on
				view.loadUrl(view.getUrl());
			}
			else {
				((GlobalNavMainView)view).m_pageLoading = true;
				view.loadUrl(url);
			}
			
			return true;
		}

		@Override
		protected void handlePageFinished()
		{
			Debug.log("~~ handlePageFinished (GlobalNav web view)");
			if ((GlobalNav.instance != null) && GlobalNav.instance.m_destroyHistory) {
				// Drops the back history once the new page has finished loading. The flag is then
				// cleared, so this happens only once per request.
				clearHistory();
				GlobalNav.instance.m_destroyHistory = false;
			}
		}
	}
}
