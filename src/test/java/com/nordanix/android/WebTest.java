/*
 * Tests what native opens outside the game view: web pages in GluWebView, the browser for more
 * games and upgrades, banner and interstitial ads on the overlay group, and the purchase dialog.
 * BACK and touches are dispatched to the game view or overlay, as a user would send them.
 * GluAds.ADS_ENABLED is global, so it is switched off after each test.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;

public class WebTest extends HostedCase
{
	@After
	public void adsOff()
	{
		// ADS_ENABLED is static; without resetting it, tests after an ads test would run with ads
		// on.
		GluAds.ADS_ENABLED = false;
	}
	
	private void pressBack( GameLet game )
	{
		game.gameView.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		game.gameView.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
	}
	
	private void touch( android.view.View view, int action, int x, int y )
	{
		MotionEvent e = MotionEvent.obtain( 0, 0, action, x, y, 0 );
		// The source is set to the touchscreen so the view handles the event as a touch.
		e.setSource( android.view.InputDevice.SOURCE_TOUCHSCREEN );
		view.dispatchTouchEvent( e );
	}
	
	@Test
	public void addressOpensInTheWebViewAndBackClosesIt() throws Exception
	{
		GameLet game = host.start();
		for( String page : new String[] { "http://localhost:18093/news.html", "http://localhost:18093/news2.html" } )
		{
			GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL, 0, page.getBytes() );
			// The shadow web view keeps a history only as pushed here, and the first BACK needs it
			// to go back instead of closing.
			shadowOf( GluWebView.instance ).pushEntryToHistory( page );
		}
		assertTrue( GluWebView.instance.isShowing() );
		assertEquals( "http://localhost:18093/news2.html", shadowOf( GluWebView.instance ).getLastLoadedUrl() );
		
		// The first BACK goes back one page and the view stays open; the second BACK closes it.
		pressBack( game );
		assertEquals( 1, shadowOf( GluWebView.instance ).getGoBackInvocations() );
		assertTrue( GluWebView.instance.isShowing() );
		pressBack( game );
		assertFalse( GluWebView.instance.isShowing() );
		
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL, 0, "http://localhost:18093/news.html".getBytes() );
		// A touch on the game view closes the page and starts no activity.
		touch( game.gameView, MotionEvent.ACTION_DOWN, 10, 10 );
		assertFalse( GluWebView.instance.isShowing() );
		assertNull( shadowOf( game ).getNextStartedActivity() );
	}
	
	@Test
	public void moreGamesOpensTheBrowserAndUpgradeEndsTheApp() throws Exception
	{
		GameLet game = host.start();
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_MORE_GAMES, 0, null );
		Intent browser = shadowOf( game ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, browser.getAction() );
		// More games opens the browser at the property's address and leaves the game running;
		// upgrade also finishes it.
		assertEquals( host.m_properties.get( GameLet.KEY_MORE_GAMES_URL ), browser.getDataString() );
		assertFalse( game.isFinishing() || GluWebView.instance.isShowing() );
		
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_UPGRADE, 0, null );
		assertEquals( host.m_properties.get( GameLet.KEY_UPGRADE_URL ), shadowOf( game ).getNextStartedActivity().getDataString() );
		assertTrue( game.isFinishing() );
	}
	
	@Test
	public void bannerAndInterstitialShowAndClose() throws Exception
	{
		GluAds.ADS_ENABLED = true;
		GameLet game = host.start();
		GluCanvasOverlayGroup overlay = game.overlayGroup;
		// The position is packed as x in the high 16 bits and y in the low ones: (100 << 16) | 40
		// = 6553640, so the banner's left is 100 and its bottom is 40 plus the banner height.
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_BANNER_XY, ( 100 << 16 ) | 40, null );
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_AD_DELAY_TIMER, 100, null );
		// With a delay of 100, the banner stays hidden until a tick of 150 passes the delay.
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER, null );
		assertFalse( overlay.isViewVisible( GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD ) );
		GluJNICallback.adEvent( GluAds.AD_EVENT_TICK, 150, null );
		host.idle();
		// A layout pass is needed before getLeft and getBottom report the placed position.
		overlay.layout( 0, 0, GameHost.SCREEN_WIDTH, GameHost.SCREEN_HEIGHT );
		assertEquals( GluAds.AD_STATE_SHOW_BANNER, GluJNICallback.adEvent( GluAds.AD_EVENT_GET_AD_STATE, 0, null ) );
		// The view found by id must be the one GluAds holds, having shown one ad; a different view
		// gives -1 and fails.
		assertEquals( 1, game.findViewById( R.id.gameAdviewSmall ) == GluAds.instance.m_gameAdViewSmall ? GluAds.instance.m_gameAdViewSmall.m_adsShown : -1 );
		assertTrue( GluAds.instance.m_gameAdViewSmall.m_spec == GluAds.instance.m_adSmall );
		assertEquals( 100, GluAds.instance.m_gameAdViewSmall.getLeft() );
		assertEquals( 40 + GluJNICallback.adEvent( GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT, 0, null ), GluAds.instance.m_gameAdViewSmall.getBottom() );
		
		GluJNICallback.adEvent( GluAds.AD_EVENT_START_AD_LOADING_TIMER, 500, null );
		assertEquals( 0, GluJNICallback.adEvent( GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED, 0, null ) );
		// A loading timer of 500 is finished after a tick of 600.
		GluJNICallback.adEvent( GluAds.AD_EVENT_TICK, 600, null );
		assertEquals( 1, GluJNICallback.adEvent( GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED, 0, null ) );
		
		// the interstitial closes by its close button, then by BACK
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN, null );
		host.idle();
		overlay.layout( 0, 0, GameHost.SCREEN_WIDTH, GameHost.SCREEN_HEIGHT );
		assertEquals( 0, GluJNICallback.adEvent( GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0, null ) );
		assertEquals( 1, GluAds.instance.m_gameAdViewLarge.m_adsShown );
		assertFalse( overlay.isViewVisible( GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD ) );
		// A press and release near the lower right corner hits the close button and ends the
		// interstitial.
		touch( overlay, MotionEvent.ACTION_DOWN, GameHost.SCREEN_WIDTH - 20, GameHost.SCREEN_HEIGHT - 20 );
		touch( overlay, MotionEvent.ACTION_UP, GameHost.SCREEN_WIDTH - 20, GameHost.SCREEN_HEIGHT - 20 );
		assertEquals( 1, GluJNICallback.adEvent( GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0, null ) );
		assertFalse( overlay.isViewVisible( GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON ) );
		
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN, null );
		pressBack( game );
		assertEquals( 1, GluJNICallback.adEvent( GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0, null ) );
		assertFalse( overlay.isViewVisible( GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD ) );
		
		// reason 14 with 1 switches ads off; while they are off, 0 cannot switch them on
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_ADS_DISABLED, 1, null );
		assertTrue( !GluAds.ADS_ENABLED && GluAds.instance.areAdsDisabled() );
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_ADS_DISABLED, 0, null );
		assertFalse( GluAds.ADS_ENABLED );
	}
	
	@Test
	public void menuAdsShowOnTheResourceView() throws Exception
	{
		// With the server stopped, the download cannot finish, so the app stays on the resource
		// view.
		host.m_server.stop();
		GluAds.ADS_ENABLED = true;
		host.launch();
		GluJNICallback.adEvent( GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER, null );
		assertEquals( android.view.View.VISIBLE, GluAds.instance.m_adViewSmall.getVisibility() );
		assertEquals( android.view.View.GONE, GluAds.instance.m_adViewLarge.getVisibility() );
		assertTrue( GluAds.instance.m_adViewSmall.m_spec == GluAds.instance.m_adSmall );
		// The menu ad height is 50 scaled by GluUtil.scaleRelativeToG1.
		assertEquals( GluUtil.scaleRelativeToG1( 50 ), GluAds.instance.m_adHeight );
	}
	
	@Test
	public void purchaseGoesThroughTheDialogToTheBrowser() throws Exception
	{
		GameLet game = host.start();
		GluJNICallback.iapRequest( "http://payments.example/buy?item=7".getBytes(), "Rifle".getBytes(), "A better rifle".getBytes(), "$1.99".getBytes() );
		host.idle();
		AlertDialog dialog = GluIAP.instance.m_dialog;
		assertTrue( dialog.isShowing() && GluUtil.dialogVisible() );
		assertEquals( "Rifle", shadowOf( dialog ).getTitle().toString() );
		// The message is the description, a line break, "Price: " and the price with its "$"
		// dropped: "$1.99" shows as 1.99.
		assertEquals( "A better rifle\nPrice: 1.99", shadowOf( dialog ).getMessage().toString() );
		
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		host.idle();
		assertFalse( dialog.isShowing() );
		Intent payment = shadowOf( game ).getNextStartedActivityForResult().intent;
		// Confirming appends the payment parameter to the request address and starts it for a
		// result.
		assertEquals( "http://payments.example/buy?item=7&payment=paypal", payment.getDataString() );
		host.markNative();
		shadowOf( game ).receiveResult( payment, Activity.RESULT_CANCELED, null );
		// Even a cancelled payment sends native one systemEvent(5, 0.
		assertEquals( 1, nativeCount( "systemEvent(5, 0" ) );
		
		// Opening an address of the same form also shows the purchase dialog; declining it closes
		// the dialog and starts nothing.
		GluJNICallback.systemEvent( GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL, 0, "http://payments.example/buy?item=8".getBytes() );
		host.idle();
		GluIAP.instance.m_dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		host.idle();
		assertFalse( GluUtil.dialogVisible() );
		assertNull( shadowOf( game ).getNextStartedActivityForResult() );
	}
}
