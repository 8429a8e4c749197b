/*
 * Tests how GluView turns keys, single and multi-touch, the accelerometer and the Xperia pad into
 * native calls. Each test starts the game, sets a native log mark, dispatches built events and
 * compares the exact calls logged. The key and touch helpers build events with a chosen device id,
 * source and pointer ids.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class InputTest extends HostedCase
{
	@After
	public void forgetDevice()
	{
		// Xperia detection is kept in a static field, so it must be reset after each test or the
		// next one would see a verified device.
		ReflectionHelpers.setStaticField( GameLet.class, "xperia_verified", false );
	}
	
	private static KeyEvent key( int action, int code, int device )
	{
		// Builds an event with no repeat count or meta state, tagged with the given device id so
		// that Xperia key devices can be told apart.
		return new KeyEvent( 0, 0, action, code, 0, 0, device, 0 );
	}
	
	/** A touch of one or more pointers, with ids 0, 1, ... at the given x, y pairs. */
	private static MotionEvent touch( int action, int source, int... xy )
	{
		// The default ids cover at most three pointers.
		return touch( action, source, new int[] { 0, 1, 2 }, xy );
	}
	
	/** A touch of pointers with the given ids at the given x, y pairs. */
	private static MotionEvent touch( int action, int source, int[] ids, int... xy )
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ count ];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ count ];
		for( int i = 0; i < count; i++ )
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[ 2 * i ];
			coords[i].y = xy[ 2 * i + 1 ];
		}
		long now = SystemClock.uptimeMillis();
		// Pointer count, ids and coordinates come from the arrays; meta and button state, device
		// id, edge flags and flags are 0, and both precisions are 1.
		return MotionEvent.obtain( now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, source, 0 );
	}
	
	@Test
	public void keysFollowGluViewsRules() throws Exception
	{
		GluView view = host.start().gameView;
		host.markNative();
		// Volume and the A key stay unconsumed and unsent, as the zero counts for codes 24 and 29
		// below confirm. A repeated BACK DOWN yields only one keyPressed(4), and MENU UP sends
		// systemEvent(8, 0, ...) once.
		assertFalse( view.dispatchKeyEvent( key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0 ) ) );
		assertFalse( view.dispatchKeyEvent( key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0 ) ) );
		assertTrue( view.dispatchKeyEvent( key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0 ) ) );
		assertTrue( view.dispatchKeyEvent( key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0 ) ) );
		assertTrue( view.dispatchKeyEvent( key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0 ) ) );
		assertTrue( view.dispatchKeyEvent( key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0 ) ) );
		
		assertEquals( 1, nativeCount( "systemEvent(8, 0" ) );
		assertEquals( 1, nativeCount( "keyPressed(4)" ) );
		assertEquals( 1, nativeCount( "keyReleased(4)" ) );
		assertEquals( 0, nativeCount( "keyPressed(29)" ) + nativeCount( "keyPressed(24)" ) );
	}
	
	@Test
	public void singleTouchIsClampedAndSmallFirstDragsDropped() throws Exception
	{
		GluView view = host.start().gameView;
		host.markNative();
		// Coordinates are clamped to the 800x480 surface: -5 becomes 0, 900 becomes 799 and 500
		// becomes 479. The small first move to (5, 105) sends nothing.
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, -5, 100 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 5, 105 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 900, 105 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHSCREEN, 900, 500 ) );
		
		assertEquals( "pointerPressed(0, 100, 0)\npointerDragged(799, 105, 0)\npointerReleased(799, 479, 0)\n", host.nativeCalls() );
	}
	
	@Test
	public void multiTouchSendsEachPointer() throws Exception
	{
		// Multi-touch must be declared before start so that the game sees the feature.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).setSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true );
		GluView view = host.start().gameView;
		host.markNative();
		// Puts pointer index 1 into the action's pointer-index bits.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 10, 20 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_DOWN | second, InputDevice.SOURCE_TOUCHSCREEN, 10, 20, 300, 200 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_DOWN | ( 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), InputDevice.SOURCE_TOUCHSCREEN, 10, 20, 300, 200, 500, 400 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_UP | second, InputDevice.SOURCE_TOUCHSCREEN, 10, 20, 300, 200, 500, 400 ) );
		// the middle finger is gone: pointer 2 is now at index 1
		int[] left = { 0, 2 };
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, left, 40, 60, 520, 410 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_UP | second, InputDevice.SOURCE_TOUCHSCREEN, left, 40, 60, 520, 410 ) );
		
		// Native gets pointer ids, not indices, so after the middle finger lifts, the finger at
		// index 1 is still reported as 2.
		assertEquals( "pointerPressed(10, 20, 0)\npointerPressed(300, 200, 1)\npointerPressed(500, 400, 2)\npointerReleased(300, 200, 1)\n"
				+ "pointerDragged(40, 60, 0)\npointerDragged(520, 410, 2)\npointerReleased(520, 410, 2)\n", host.nativeCalls() );
	}
	
	@Test
	public void accelerometerIsScaledForNative() throws Exception
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService( Context.SENSOR_SERVICE );
		Sensor sensor = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
		shadowOf( sensor ).setMaximumRange( 2 * SensorManager.GRAVITY_EARTH );
		// The sensor is added before start so that it exists when the game registers for sensor
		// events.
		shadowOf( sensors ).addSensor( sensor );
		host.start();
		host.markNative();
		shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder( sensor,
				new float[] { SensorManager.GRAVITY_EARTH, SensorManager.GRAVITY_EARTH, -2 * SensorManager.GRAVITY_EARTH } ).build() );
		// A reading of g, g, -2g on a sensor with a 2g range must arrive as exactly these three
		// integers.
		assertEquals( "reportAccelerometerPosition(-32768, 65536, 65536)\n", host.nativeCalls() );
	}
	
	@Test
	public void xperiaPadAndKeysReachNative() throws Exception
	{
		ShadowBuild.setManufacturer( "Sony Ericsson" );
		// These Build values make the game treat the device as an Xperia pad, which is why
		// forgetDevice resets the flag.
		ShadowBuild.setDevice( "R800i" );
		GluView view = host.start().gameView;
		host.markNative();
		view.dispatchKeyEvent( key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, PSP.KEYS_DEVICE_ID ) );
		view.dispatchKeyEvent( key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, PSP.KEYS_DEVICE_ID ) );
		view.dispatchKeyEvent( key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, PSP.KEYS_DEVICE_ID_START_SELECT ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHPAD, 100, 100 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD, 600, 100 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD, 100, 100, 150, 200 ) );
		view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_UP | ( 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT ), InputDevice.SOURCE_TOUCHPAD, 100, 100, 150, 200 ) );
		
		// X on the keys device reaches native shifted by GAMEPAD_OFFSET. START on the start/select
		// device sends systemEvent(8, 0, null) and keyReleased(108). The touchpad values fit x
		// doubled and y measured up from the bottom of the 480-pixel screen, and the move to (600,
		// 100) logs nothing.
		int lifted = PSP.GAMEPAD_OFFSET + KeyEvent.KEYCODE_BUTTON_X;
		assertEquals( "keyPressed(" + lifted + ")\nkeyReleased(" + lifted + ")\nsystemEvent(8, 0, null)\nkeyReleased(108)\npointerPressed(200, 380, 0)\npointerDragged(300, 280, 1)\npointerReleased(300, 280, 1)\n",
				host.nativeCalls() );
	}
}
