/*
 * Tests the GlobalNav settings screen that native code drives through gnsEvent. openScreen builds
 * the widgets, sets the texts and requests the screen before GlobalNavActivity exists. Each test
 * then creates the activity from the intent the game started, since Robolectric does not launch
 * it. Later checks read GlobalNav's state, the native log and the WebView shadow.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GlobalNavTest extends HostedCase
{
	ActivityController<GlobalNavActivity> screen;
	
	@After
	public void endScreen()
	{
		if( screen != null ) screen.pause().stop().destroy();
	}
	
	private int gns( int action, int index, String text )
	{
		// Hands the text to native callbacks both as bytes and as chars, or null for both.
		return GluJNICallback.gnsEvent( action, index, text == null ? null : text.getBytes(), text == null ? null : text.toCharArray() );
	}
	
	/**
	 * The native side builds the settings and opens the screen before the activity exists.
	 */
	private void openScreen() throws Exception
	{
		GameLet game = host.start();
		// The answers 0, 1 and 2 follow the order of creation, matching the positions later
		// checked in m_widgets, where widget 2 holds the 60 given with Volume.
		assertEquals( 0, gns( 12, 1, "Sound" ) );
		assertEquals( 1, gns( 9, 0, "Difficulty" ) );
		gns( 13, 1, "Easy" );
		gns( 13, 1, "Hard" );
		gns( 14, 1, null );
		assertEquals( 2, gns( 10, 60, "Volume" ) );
		gns( 3, 0, "\1\1\1\1" );
		gns( 5, 0, "Hunt the big five." );
		gns( 6, 0, "app42" );
		gns( 1, 0, null );
		// The game asks for GlobalNavActivity with startActivityForResult, and the test builds
		// that activity itself from the recorded intent.
		Intent started = shadowOf( game ).getNextStartedActivityForResult().intent;
		assertEquals( GlobalNavActivity.class.getName(), started.getComponent().getClassName() );
		screen = Robolectric.buildActivity( GlobalNavActivity.class, started ).setup();
		host.idle();
	}
	
	private void touch( GlobalNavMainView view, int row, int action )
	{
		GNSWidgetCollection widgets = GNSWidgetCollection.instance;
		// Example: with topMargin 10 and rowHeight 40, row 1 is hit at y = 10 + 40 + 20 = 70, the
		// middle of the row; x lies three quarters across the widget width.
		int x = GlobalNavMainView.ROUND_RECT_PADDING + widgets.m_width * 3 / 4;
		int y = widgets.m_topMargin + widgets.m_rowHeight * row + widgets.m_rowHeight / 2;
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, x, y, 0 ) );
	}
	
	@Test
	public void queuedEventsAreReplayedAndTheDialogOpensOnSettings() throws Exception
	{
		openScreen();
		// Events sent before the activity existed must show up in its state once it is built.
		assertEquals( 1, gns( 8, 0, null ) );
		assertEquals( 0, GlobalNav.instance.m_tabView.getSelectedTab() );
		assertFalse( GlobalNav.instance.m_validTabs[3] );
		assertEquals( "app42", GlobalNav.instance.m_appID );
		assertEquals( "Hunt the big five.", GlobalNav.instance.m_mainView.m_aboutText );
		assertEquals( 3, GNSWidgetCollection.instance.m_widgets.size() );
		assertEquals( 1, GNSWidgetCollection.instance.m_widgets.elementAt( 1 ).m_value );
		assertEquals( 60, GNSWidgetCollection.instance.m_widgets.elementAt( 2 ).m_value );
		
		// closed with BACK, then opened again: the same settings, and the settings tab draws
		GlobalNav.instance.handleBackKey();
		host.idle();
		screen.pause().stop().destroy();
		gns( 1, 0, null );
		screen = Robolectric.buildActivity( GlobalNavActivity.class, shadowOf( GameLet.instance ).getNextStartedActivityForResult().intent ).setup();
		host.idle();
		assertTrue( GlobalNav.instance.isShowing() );
		assertFalse( GlobalNav.instance.m_validTabs[3] );
		assertEquals( "app42", GlobalNav.instance.m_appID );
		assertEquals( "Hunt the big five.", GlobalNav.instance.m_mainView.m_aboutText );
		assertEquals( 3, GNSWidgetCollection.instance.m_widgets.size() );
		assertEquals( 60, GNSWidgetCollection.instance.m_widgets.elementAt( 2 ).m_value );
		// Drawing on a bare Canvas checks only that painting the settings tab does not throw.
		GlobalNav.instance.m_mainView.draw( new Canvas() );
	}
	
	@Test
	public void touchesOnSettingsReachNative() throws Exception
	{
		openScreen();
		GlobalNavMainView view = GlobalNav.instance.m_mainView;
		host.markNative();
		touch( view, 0, MotionEvent.ACTION_DOWN );
		touch( view, 0, MotionEvent.ACTION_UP );
		touch( view, 1, MotionEvent.ACTION_DOWN );
		touch( view, 1, MotionEvent.ACTION_UP );
		// A tap on each row reaches native as gnsCallbackEvent with that row's index, in touch
		// order.
		assertEquals( "gnsCallbackEvent(0, 0, null)\ngnsCallbackEvent(1, 0, null)\n", host.nativeCalls() );
	}
	
	@Test
	public void webTabLoadsItsPageAndBackClosesTheScreen() throws Exception
	{
		openScreen();
		GlobalNavMainView view = GlobalNav.instance.m_mainView;
		// Makes the shadow complete each page load with the client callbacks, so m_pageLoading
		// clears once the looper idles.
		shadowOf( view ).performSuccessfulPageLoadClientCallbacks();
		gns( 4, 1, null );
		// Tab 1 loads the more-games address with the tab and the app id appended.
		assertEquals( host.m_properties.get( GameLet.KEY_MORE_GAMES_URL ) + "?tab=1&appid=app42", shadowOf( view ).getLastLoadedUrl() );
		assertTrue( view.m_pageLoading );
		host.idle();
		assertFalse( view.m_pageLoading );
		assertTrue( shadowOf( view ).wasClearHistoryCalled() );
		assertFalse( GlobalNav.instance.m_destroyHistory );
		
		// A market link is handed to an activity instead of loading in the view.
		assertTrue( shadowOf( view ).getWebViewClient().shouldOverrideUrlLoading( view, "http://market.android.com/details?id=game" ) );
		assertEquals( "http://market.android.com/details?id=game", shadowOf( GameLet.instance ).getNextStartedActivity().getDataString() );
		
		// BACK with the history cleared closes the screen and finishes its activity.
		view.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		view.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		host.idle();
		assertFalse( GlobalNav.instance.isShowing() );
		assertTrue( screen.get().isFinishing() );
	}
}
