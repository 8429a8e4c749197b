/*
 * Hosts the game's OpenGL renderer and turns Android key and touch input into GluJNI calls for the
 * native game. init must run first: it publishes the static instance, picks an RGB565 EGL
 * configuration and installs the renderer. Key events pass the native-ready check, then the canvas
 * overlay, then a per-key pressed array that drops auto-repeats, before platform-specific routing
 * decides what reaches native code. Touchscreen and mouse events are split into per-pointer press,
 * drag and release calls through touchEventToNative, which clamps coordinates and holds back small
 * first drags. Xperia touchpad events are remapped in onPSPEvent and then take the same route.
 */
package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GluView extends GLSurfaceView{ 
	
	private static final int PSP_POINTER_ID_OFFSET = 512;
    private static final int PSP_TOUCH_INVALID = -1;
    private static final int PSP_TOUCH_LEFT_MIDPOINT_X = 180;
    private static final int PSP_TOUCH_RIGHT_MIDPOINT_X = 786;
    private static final int PSP_TOUCH_MIDPOINT_Y = 180;
    private static final int PSP_TOUCH_DIAMETER = 360;
    
    public static final int XPERIA_TOUCH_PAD_POINTER_ID = 100;
    public static GluView instance = null;
    
    /**
     * Same values as the masked action codes Android uses for a secondary pointer going down or
     * up.
     */
    public static final int ACTION_MT_POINTER_DOWN = 5;
    public static final int ACTION_MT_POINTER_UP = 6;
    /**
     * The touchscreen multi-touch path forwards only pointer ids 0 to 3; higher ids are dropped.
     */
    public static final int MAX_TOUCHES = 4;
    
    public static final int MT_ACTION_SHIFT = 8;
    /**
     * The low eight bits (mask 255) hold the action code and the bits above hold the pointer
     * index, so an action of 0x0105 splits into code 5, a pointer down, at index 1.
     */
    public static final int MT_ACTION_MASK = ((1<<MT_ACTION_SHIFT)-1);
    
    public static int m_glVersionMinor = 1;
    public static int m_glVersionMajor = 1;
	
    /**
     * These values match Android's gamepad codes for the X, Y and START buttons; only START is
     * tested, to keep it out of the Xperia translation.
     */
    private static int KEYCODE_BUTTON_X = 99;
    private static int KEYCODE_BUTTON_Y = 100;
    private static int KEYCODE_BUTTON_START = 108;
 
    int lastPointerDraggedX;
    int lastPointerDraggedY;
    
    public GameRenderer m_renderer = null;
    
    /** Store pressed state for every possible key. */
    public boolean[] keyStates = new boolean[255];
    
    boolean pointerDown = false;
    
    /**
     * -1 means not yet computed; touchEventToNative sets it once from
     * GluUtil.scaleRelativeToG1(10) on its first call.
     */
    private static int TOUCH_MOVE_THRESHOLD = -1;
    
    /**
     * Press position of pointer 0 while it has not yet moved past the drag threshold; -1 means no
     * such press is pending and turns the drag filter off.
     */
    private int m_lastX = -1;
    private int m_lastY = -1;
    
	// PSP
    public static int PSP_GUNBROS_LEFT_XMIN = -1;
	public static int PSP_GUNBROS_LEFT_XMAX = -1;
	public static int PSP_GUNBROS_RIGHT_XMIN = -1;
	public static int PSP_GUNBROS_RIGHT_XMAX = -1;
	public static int PSP_GUNBROS_YMIN = -1;
	public static int PSP_GUNBROS_YMAX = -1;
	public static int PSP_DEVICE_LEFT_XMIN = -1;
	public static int PSP_DEVICE_LEFT_XMAX = -1;
	public static int PSP_DEVICE_RIGHT_XMIN = -1;
	public static int PSP_DEVICE_RIGHT_XMAX = -1;
	public static int PSP_DEVICE_YMIN = -1;
	public static int PSP_DEVICE_YMAX = -1;
	
	/**
	 * Gives the view the gameview id; as with the other constructor, init must still be called
	 * before it renders.
	 */
	public GluView(Context context, AttributeSet attrs){
		super(context);
		setId(R.id.gameview);
	}
	
	public GluView(Context context){
		super(context);
	}
	
	/**
	 * setEGLConfigChooser must come before setRenderer, because GLSurfaceView throws if the
	 * chooser is set afterwards. The 5-6-5 bits with no alpha match the COLOR_RGB565 format handed
	 * to native code, and the static instance is the one onWindowFocusChanged resumes.
	 */
	public void init(){
		instance = this;
		
		m_renderer = new GameRenderer();
		setEGLConfigChooser(5, 6, 5, 0, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE);
        
        GluJNI.initGLAttributes(GluJNI.COLOR_RGB565, 1, 1, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE);
        setRenderer(m_renderer);
        setFocusable(true);
        setFocusableInTouchMode(true);
	}
	
	/**
	 * Replaces whatever super measured with the full screen size from GluUtil and ignores the
	 * parent's specs. The one exception is before Froyo while a video is visible, when it reports
	 * 1 by 1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int desiredWidth = GluUtil.getScreenWidth();
		int desiredHeight = GluUtil.getScreenHeight();
		
		if(GameLet.instance.m_platformVersionI < Build.VERSION_CODES.FROYO && GluVideoView.instance != null && GluVideoView.instance.m_visible){
			// on older platforms, shrink the game view while a video is visible
			desiredWidth = 1;
			desiredHeight = 1;
		}
		
		Debug.log("Calling (in game view) setMeasuredDimension("+desiredWidth+", "+desiredHeight+")");
		setMeasuredDimension(desiredWidth, desiredHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		
		Debug.log("~~ onLayout("+changed+", "+left+", "+top+", "+right+", "+" "+bottom+")");
	}
	
	/**
	 * Clears the repeat filter so the next onKeyDown of each key is forwarded again instead of
	 * being treated as a repeat.
	 */
	public void resetKeyStates(){
		for ( int i=0; i<keyStates.length; ++i ){
			keyStates[i] = false;
		}
	}
	
	/**
	 * Gaining focus restarts sounds, resumes the GL thread through the static instance and sends
	 * the native resume event; losing focus only reaches super.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Debug.log("~~ onWindowFocusChanged("+hasWindowFocus+")");
		
		if(true == hasWindowFocus){
			DeviceSound.instance.restart(); //refresh sounds
		
			if (instance != null){
				instance.onResume();
			}			
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_RESUME);
			
		}
		
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	public void onStartTemporaryDetach(){
		Debug.log("~~ onStartTemporaryDetach()");
		
		super.onStartTemporaryDetach();
	}
	
	@Override
	public void onFinishTemporaryDetach(){
		Debug.log("~~ onFinishTemporaryDetach()");
		
		super.onFinishTemporaryDetach();
	}
	
	@Override
	public void onDetachedFromWindow(){
		Debug.log("~~ onDetachedFromWindow()");
		
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onAttachedToWindow(){
		Debug.log("~~ onAttachedToWindow()");
		
		super.onAttachedToWindow();
	}
	
	/**
	 * PSP controls follow visibility before super runs. Native code is told its GL textures are
	 * lost only once it is ready, and only for GONE, not INVISIBLE.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility){
		Debug.log("~~ onWindowVisibilityChanged("+visibility+")");
		
		if(visibility == VISIBLE){
			PSP.enablePSPControls();
		}
		else{
			PSP.disablePSPControls();
		}
		
		super.onWindowVisibilityChanged(visibility);
		
		if( GameLet.instance != null && GameLet.instance.nativeNotReady() != true ){
			if (visibility == GONE){
				Debug.log("The system destroyed your GL textures. You will have to bring them back upon resuming from this.");
				
				GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_GL_TEXTURES_LOST);
			}
		}
	}
   
	/**
	 * keyStates is cleared before any routing, so the next press of this key is forwarded even
	 * when the release itself goes to the system. MENU pauses the game on release. On Xperia every
	 * key but START is released in translated form, while START sends the pause event and then
	 * also falls through to keyReleased with its raw code. On other devices only BACK reaches
	 * keyReleased.
	 */
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ){
		if( GameLet.instance.nativeNotReady() ){
			return true;
		}
		
		if (null != GluCanvasOverlayGroup.instance && GluCanvasOverlayGroup.instance.handleKeyUp(keyCode, event)){
			return true;
		}
		
		if( keyCode >= 0 && keyCode < 255 ){
			keyStates[keyCode] = false;
		}
		
		//let the system handle volume keys
		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP||
			keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return false;
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_INGAME_PAUSE);
			return true;
		}
		
		if(GameLet.isXperia()){
			if(keyCode != KEYCODE_BUTTON_START){
				GluJNI.keyReleased(PSP.translatePSPKey(event));
				return true;
			}
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_INGAME_PAUSE);
		}
		else{
			if( keyCode == KeyEvent.KEYCODE_DPAD_UP ||
				 (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
				 (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) ){
				return false;
			}
			if(keyCode != KeyEvent.KEYCODE_BACK){
				return false;
			}
		}
		
		GluJNI.keyReleased(keyCode);
		return true;
	}


	/**
	 * A key already marked pressed is consumed without being forwarded, so native code sees one
	 * press per hold until onKeyUp clears the mark. On Xperia, non-START keys are sent translated
	 * and START falls through untranslated. Elsewhere only BACK and MENU reach keyPressed, and
	 * other keys return false for Android to handle.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		if ( GameLet.instance.nativeNotReady() ){
			return true;
		}
		
		if (null != GluCanvasOverlayGroup.instance && GluCanvasOverlayGroup.instance.handleKeyDown(keyCode, event)){
			return true;
		}
		
		if( keyCode >= 0 && keyCode < 255 ){
			if( keyStates[keyCode] == true ){
				return true;
			}
			
			keyStates[keyCode] = true;
		}

		//let the system handle volume keys
		if( keyCode == KeyEvent.KEYCODE_VOLUME_UP||
			keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return false;
		}
		
		if(GameLet.isXperia()){
			if(keyCode != KEYCODE_BUTTON_START){
				GluJNI.keyPressed(PSP.translatePSPKey(event));
				return true;
			}
		}
		else{
			if( keyCode == KeyEvent.KEYCODE_DPAD_UP ||
				 (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
				 (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) ){
				return false;
			}
			//return false, so it gets passed down to android
			if(keyCode != KeyEvent.KEYCODE_BACK &&
					keyCode != KeyEvent.KEYCODE_MENU){				
				return false;				
			}
		}
		
		GluJNI.keyPressed(keyCode);
		return true;
	}
	
	/**
	 * Always returns true. Touchpad events on Xperia go to onPSPEvent. Touchscreen and mouse
	 * events become pointer calls unless a web view is showing, in which case a down closes it and
	 * the gesture is swallowed. Events from other sources are only logged.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event ){
		//always consume the event, no further propagation is needed
		
		if(null != GameLet.instance && GameLet.instance.nativeNotReady())
			return true;
		
		int srcId = GluUtil.reflectedMotionEventGetSource(event);

		if(srcId == InputDevice.SOURCE_TOUCHPAD && GameLet.isXperia()){
			onPSPEvent(event);
			return true;
		}

		if(srcId == InputDevice.SOURCE_TOUCHSCREEN || srcId == InputDevice.SOURCE_MOUSE){				
			if(null != GluWebView.instance && GluWebView.instance.isShowing())
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					GameLet.instance.closeWebView();
				
				return true;
			}
			
			int touchIndex = 0;

	        int trueAction = event.getAction() & MT_ACTION_MASK;
			
			// Without multi-touch support every event is sent as pointer 0 at the first pointer's
			// position, and pointer up and down actions send nothing.
			if (GameLet.instance != null && !GameLet.instance.m_multiTouchSupported)
			{
				switch (trueAction)
				{
					case MotionEvent.ACTION_MOVE :
	    				touchEventToNative(MotionEvent.ACTION_MOVE, (int) event.getX(), (int) event.getY(), touchIndex);
	    				break;

					case MotionEvent.ACTION_DOWN :
	    				touchEventToNative(MotionEvent.ACTION_DOWN, (int) event.getX(), (int) event.getY(), touchIndex);
	    				break;

					case MotionEvent.ACTION_UP :
	    				touchEventToNative(MotionEvent.ACTION_UP, (int) event.getX(), (int) event.getY(), touchIndex);
	    				break;
				}
			}
			else
			{
				switch (trueAction)
				{
					case MotionEvent.ACTION_DOWN :
						// DOWN and UP carry the id of pointer index 0, the same id that later
						// moves report for that finger.
						touchEventToNative(MotionEvent.ACTION_DOWN, (int) event.getX(), (int) event.getY(), GluUtil.reflectedMotionEventGetPointerId(event, 0));
						break;

					case MotionEvent.ACTION_UP :
						touchEventToNative(MotionEvent.ACTION_UP, (int) event.getX(), (int) event.getY(), GluUtil.reflectedMotionEventGetPointerId(event, 0));
						break;

					case MotionEvent.ACTION_MOVE :
					case ACTION_MT_POINTER_UP :
					case ACTION_MT_POINTER_DOWN :
					{
						// Upper bits hold a pointer index. For pointer up and down, only the
						// pointer at that index is sent. Moves send every pointer with an id
						// below MAX_TOUCHES.
						int actionIndex = event.getAction() >> MT_ACTION_SHIFT;						
					    int count = GluUtil.reflectedMotionEventGetPointerCount(event);
					    
						for (int j = 0 ; j < count; j++)
						{ 						
    						touchIndex = GluUtil.reflectedMotionEventGetPointerId(event, j);
    						
    						// For example, a pointer down of 0x0105 with two pointers forwards
    						// only j = 1, and only if its id is below MAX_TOUCHES; a move forwards
    						// every pointer whose id is small enough.
    						if(touchIndex < MAX_TOUCHES && (j == actionIndex || trueAction == MotionEvent.ACTION_MOVE))
    						{
								if (trueAction == MotionEvent.ACTION_MOVE)
								{							
		    						touchEventToNative(MotionEvent.ACTION_MOVE, GluUtil.reflectedMotionEventGetX(event, j), GluUtil.reflectedMotionEventGetY(event, j), touchIndex);
		    					}
								else if (trueAction == ACTION_MT_POINTER_UP)
								{
		    						touchEventToNative(MotionEvent.ACTION_UP, GluUtil.reflectedMotionEventGetX(event, j), GluUtil.reflectedMotionEventGetY(event, j), touchIndex);
		    					}
								else if (trueAction == ACTION_MT_POINTER_DOWN)
								{
		    						touchEventToNative(MotionEvent.ACTION_DOWN, GluUtil.reflectedMotionEventGetX(event, j), GluUtil.reflectedMotionEventGetY(event, j), touchIndex);
		    					}
							}
						}
					}
	    			break;

					default :
						break;
				}
			}
		}
		else{
			Debug.printTouch("Input event from invalid source", event);
		}
		
		return true;
	}
	
	/**
	 * Coordinates are clamped to the screen first, so x = -3 becomes 0 and x = width becomes width
	 * - 1. With a threshold of 10, if pointer 0 was pressed at (100, 200), a drag to (105, 208) is
	 * dropped. A drag to (112, 200) is sent and clears the stored press, so later small drags
	 * pass. Codes other than down, move and up send nothing.
	 */
	public void touchEventToNative(int event, int x, int y, int pointerId)
	{
		if (TOUCH_MOVE_THRESHOLD == -1)
		{
			TOUCH_MOVE_THRESHOLD = GluUtil.scaleRelativeToG1(10);
		}
		
		if(x < 0)
			x = 0;
		else if(x >= GluUtil.getScreenWidth())
			x = GluUtil.getScreenWidth() - 1;
		
		if(y < 0)
			y = 0;
		else if(y >= GluUtil.getScreenHeight())
			y = GluUtil.getScreenHeight() - 1;
		
		if(event == MotionEvent.ACTION_MOVE)
		{
			if (m_lastX != -1 && m_lastY != -1 && pointerId == 0)
			{
				// ignore small drags of the first pointer right after it was pressed
				if (Math.abs(x-m_lastX) < TOUCH_MOVE_THRESHOLD && Math.abs(y-m_lastY) < TOUCH_MOVE_THRESHOLD)
				{
					return;
				}
				
				m_lastX = -1;
				m_lastY = -1;
			}
			
			GluJNI.pointerDragged(x, y, pointerId);
		}
		else if(event == MotionEvent.ACTION_DOWN)
		{
			if(pointerId == 0)
			{
				m_lastX = x;
				m_lastY = y;
			}
			
			GluJNI.pointerPressed(x, y, pointerId);
		}
		else if(event == MotionEvent.ACTION_UP)
		{
			if(pointerId == 0)
			{
				m_lastX = -1;
				m_lastY = -1;
			}
			
			GluJNI.pointerReleased(x, y, pointerId);
		}
	}

	
	/**
	 * Accepts only the left half of the screen and doubles x to span the full width; with a width
	 * of 854, x = 400 becomes 800 and x = 500 is invalid.
	 */
	private int getAdjustedPSPX(MotionEvent ev, int pointerIndex){
		int x = PSP_TOUCH_INVALID;
		int tmpX = GluUtil.reflectedMotionEventGetX(ev, pointerIndex);
			
		if (tmpX < 0 || tmpX > GluUtil.getScreenWidth() / 2){
			return x;
		}else{
			x = tmpX * 2;
		}
		
		return x;
	}
	/**
	 * Flips y so it counts up from the bottom; with a height of 480, y = 100 becomes 380.
	 * touchEventToNative clamps the result afterwards.
	 */
	private int getAdjustedPSPY(MotionEvent ev, int pointerIndex){
		int y = GluUtil.reflectedMotionEventGetY(ev, pointerIndex);
		
		y = GluUtil.getScreenHeight() - y;
		return y;
	}

	/**
	 * Mirrors the touchscreen multi-touch path on remapped coordinates. Points rejected by
	 * getAdjustedPSPX are dropped, DOWN and UP use pointer index 0, and no MAX_TOUCHES limit
	 * applies.
	 */
	private void onPSPEvent( MotionEvent ev ){		
		int action = ev.getAction();
		int actionIndex = action >> MT_ACTION_SHIFT;
		
		action &= MT_ACTION_MASK;
		
		switch( action ){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			{
				int pad_x = getAdjustedPSPX(ev, 0);
                int pad_y = getAdjustedPSPY(ev, 0);
                if (pad_x != PSP_TOUCH_INVALID && pad_y != PSP_TOUCH_INVALID)
                {
    				touchEventToNative(action, pad_x, pad_y, GluUtil.reflectedMotionEventGetPointerId(ev, 0));
                }
				break;
			}
			case MotionEvent.ACTION_MOVE:
		       case ACTION_MT_POINTER_DOWN:
		       case ACTION_MT_POINTER_UP:
		       {                   
				    int count = GluUtil.reflectedMotionEventGetPointerCount(ev);
				    for (int j = 0 ; j < count; j++)
					{     
				    	int pointerId = GluUtil.reflectedMotionEventGetPointerId(ev, j);
				    	int pad_x = getAdjustedPSPX(ev, j);
		                int pad_y = getAdjustedPSPY(ev, j);
		                // For pointer up and down only the pointer at actionIndex is sent; a move
		                // sends every valid pointer.
		                if (pad_x != PSP_TOUCH_INVALID && pad_y != PSP_TOUCH_INVALID && (action == MotionEvent.ACTION_MOVE || j == actionIndex))
		                {
			            	if(action == MotionEvent.ACTION_MOVE){
								touchEventToNative(MotionEvent.ACTION_MOVE, pad_x, pad_y, pointerId);
							}else if(action == ACTION_MT_POINTER_UP){
								touchEventToNative(MotionEvent.ACTION_UP, pad_x, pad_y, pointerId);
							}else if(action == ACTION_MT_POINTER_DOWN){
								touchEventToNative(MotionEvent.ACTION_DOWN, pad_x, pad_y, pointerId);
							}
		                }
					}
			}
    			break;

			default:
				break;
		}
	}
}
