package com.nordanix.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * The global navigation dialog: a row of tabs over one GlobalNavMainView. Tab 0 is the settings,
 * which the view paints; the other tabs load their pages into it.
 */
public class GlobalNav implements DialogInterface.OnDismissListener
{
	public static final int TAB_SETTINGS	= 0;
	public static final int TAB_COUNT		= 4;
	public static final int[] TAB_NAMES = { R.string.IDS_GNS_TAB_SETTINGS, R.string.IDS_GNS_TAB_GAMES, R.string.IDS_GNS_TAB_NEWS, R.string.IDS_GNS_TAB_HELP };
	
	/** GNS_IMAGES: the tabs from 0, the selected tabs from IMAGE_SELECTED_TAB, then the settings background. */
	public static final int IMAGE_SELECTED_TAB	= 4;
	public static final int IMAGE_BACKGROUND	= 8;
	
	public static int DIALOG_WIDTH = 480;
	
	public static GlobalNav instance = null;
	
	public Drawable[] GNS_IMAGES = new Drawable[ 9 ];
	public TabView m_tabView;
	public GlobalNavMainView m_mainView;
	public Dialog m_dialog;
	public boolean[] m_validTabs = { true, true, true, false };
	public String m_appID = "";
	/** Set to have the view forget its history once the next page has loaded. */
	public boolean m_destroyHistory;
	
	public GlobalNav()
	{
		instance = this;
		DIALOG_WIDTH = GluUtil.getScreenWidth() * 9 / 10;
		for( int i = 0; i < IMAGE_BACKGROUND; i++ )
		{
			GNS_IMAGES[i] = GlobalNavActivity.instance.getResources().getDrawable( i < IMAGE_SELECTED_TAB ? R.drawable.gns_tab : R.drawable.gns_tab_selected, null );
		}
		GNS_IMAGES[ IMAGE_BACKGROUND ] = GlobalNavActivity.instance.getResources().getDrawable( R.drawable.gns_background, null );
		m_tabView = new TabView( GlobalNavActivity.instance );
		m_mainView = new GlobalNavMainView();
	}
	
	/**
	 * Shows the dialog on the selected tab.
	 */
	public void showGlobalNavDialog()
	{
		if( m_dialog == null )
		{
			m_dialog = new Dialog( GlobalNavActivity.instance );
			m_dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			LinearLayout layout = new LinearLayout( GlobalNavActivity.instance );
			layout.setOrientation( LinearLayout.VERTICAL );
			layout.addView( m_tabView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, GlobalNavMainView.FONT_SIZE * 3 ) );
			layout.addView( m_mainView, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
			m_dialog.setContentView( layout );
			m_dialog.setOnDismissListener( this );
		}
		m_dialog.show();
		m_dialog.getWindow().setLayout( DIALOG_WIDTH, GluUtil.getScreenHeight() * 9 / 10 );
		setTab( m_tabView.m_selectedTab );
	}
	
	public void dismissDialog()
	{
		if( isShowing() ) m_dialog.dismiss();
	}
	
	/**
	 * Closing the dialog ends the activity, back to the game.
	 */
	@Override
	public void onDismiss( DialogInterface dialog )
	{
		if( GlobalNavActivity.instance != null ) GlobalNavActivity.instance.finish();
	}
	
	public boolean isShowing()
	{
		return m_dialog != null && m_dialog.isShowing();
	}
	
	public void handleBackKey()
	{
		dismissDialog();
	}
	
	public void setValidTabs( boolean[] tabs )
	{
		m_validTabs = tabs;
		m_tabView.invalidate();
	}
	
	/**
	 * Selects a tab: the settings, or the tab's page loaded into the view.
	 */
	public void setTab( int index )
	{
		m_tabView.m_selectedTab = index;
		m_tabView.invalidate();
		if( index != TAB_SETTINGS )
		{
			m_destroyHistory = true;
			m_mainView.m_pageLoading = true;
			m_mainView.loadUrl( getTabUrl( index ) );
		}
		m_mainView.scrollTo( 0, 0 );
		m_mainView.invalidate();
	}
	
	/**
	 * The page of a web tab: the more-games address with the tab and the app ID.
	 */
	public String getTabUrl( int index )
	{
		return Uri.parse( GameLet.instance.m_nativeProperties.get( GameLet.KEY_MORE_GAMES_URL ) ).buildUpon()
				.appendQueryParameter( "tab", "" + index ).appendQueryParameter( "appid", m_appID ).build().toString();
	}
	
	public void setAboutText( String text )
	{
		m_mainView.setAboutText( text );
	}
	
	public void setAppID( String appID )
	{
		m_appID = appID.trim();
	}
	
	/**
	 * The row of valid tabs; a touch selects one.
	 */
	public static class TabView extends View
	{
		public int m_selectedTab = TAB_SETTINGS;
		public Paint m_paint = new Paint();
		
		public TabView( Context context )
		{
			super( context );
			m_paint.setAntiAlias( true );
			m_paint.setTextAlign( Paint.Align.CENTER );
			m_paint.setTextSize( GlobalNavMainView.FONT_SIZE );
		}
		
		public int getSelectedTab()
		{
			return m_selectedTab;
		}
		
		/** The valid tabs, in order. */
		private int[] validTabs()
		{
			int count = 0;
			int[] tabs = new int[ TAB_COUNT ];
			for( int i = 0; i < TAB_COUNT && i < instance.m_validTabs.length; i++ )
			{
				if( instance.m_validTabs[i] ) tabs[ count++ ] = i;
			}
			return java.util.Arrays.copyOf( tabs, count );
		}
		
		@Override
		protected void onDraw( Canvas canvas )
		{
			int[] tabs = validTabs();
			for( int i = 0; i < tabs.length; i++ )
			{
				boolean selected = tabs[i] == m_selectedTab;
				Drawable img = instance.GNS_IMAGES[ tabs[i] + ( selected ? IMAGE_SELECTED_TAB : 0 ) ];
				int left = getWidth() * i / tabs.length;
				img.setBounds( left, 0, getWidth() * ( i + 1 ) / tabs.length, getHeight() );
				img.draw( canvas );
				m_paint.setColor( selected ? Color.BLACK : Color.WHITE );
				canvas.drawText( getContext().getString( TAB_NAMES[ tabs[i] ] ), left + getWidth() / tabs.length / 2, getHeight() * 2 / 3, m_paint );
			}
		}
		
		@Override
		public boolean onTouchEvent( MotionEvent e )
		{
			int[] tabs = validTabs();
			if( e.getAction() == MotionEvent.ACTION_UP && tabs.length > 0 && getWidth() > 0 )
			{
				int cell = Math.min( tabs.length - 1, Math.max( 0, (int) e.getX() * tabs.length / getWidth() ) );
				instance.setTab( tabs[ cell ] );
			}
			return true;
		}
	}
}
