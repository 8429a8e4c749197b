package com.nordanix.android;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * The main game rendering loop.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	/** Not used. */
	public static final int MAX_TICK = 0;

	/** Used for timing */
	public long lastTickTime = 0;

	/** The view width in pixels. */
	public int width = 480;

	/** The view height in pixels. */
	public int height = 320;

	/** Set true if the applet needs to exit. */
	public boolean m_appDone = false;

	/** the number of ticks that have passed */
	public int numTicks = 0;

	/** The desired updates-per-second. */
	public static final int THROTTLEhZ = 25;

	/** The milliseconds per update at our desired updates-per-second. */
	public static final int THROTTLEms = 1000 / THROTTLEhZ;

	/** The amount which we wish to sleep per-frame. */
	public static final int sleepPerTick = 0;

	/** The singleton instance of this class. */
	public static GameRenderer instance = null;

	/** True if rendering surface is currently available. */
	public boolean m_hasSurface = false;

	public GameRenderer()
	{
		// The most recently constructed renderer replaces any earlier one as the shared instance.
		instance = this;
	}

	/**
	 * Main application loop.
	 * 
	 * Called once for every new frame of graphics (if the SurfaceView is in
	 * <i>continuous</i> paint mode), and whenever the view needs to be painted
	 * (if in <i>paint when dirty</i> mode).
	 */
	public void onDrawFrame(GL10 gl)
	{
		// the main loop
		//
		if (!m_appDone) {
			// A queued destroy is handled on the render thread. Setting m_appDone makes every
			// later frame a no-op.
			if(GameLet.instance.m_destroyQueued) {
				GameLet.instance.destroyedFromAndroid = true; 
				GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DESTROY);
				GameLet.instance.finishApp();
				m_appDone = true;
				return;
			}

			// check to see if we are degrossified
			// - the context has been lost
			//
			EGL10 egl = (EGL10) EGLContext.getEGL();
			// Reading the EGL error also clears it, so each frame sees only errors raised since
			// the previous read.
			final int gl_error = egl.eglGetError();
			
			// don't render or update if the GL context has been blown away or
			// the surface is unavailable
			//
			if (gl_error != EGL11.EGL_CONTEXT_LOST && m_hasSurface) {

				// are we suspended? if so, don't do anything for a bit
				//
				if (GameLet.instance.m_nativeSuspended) {
					// Waits at most six sleeps of 333 ms, about 2 s. If the game is still
					// suspended after the sixth, the frame returns without ticking, and numTicks
					// and lastTickTime stay unchanged.
					for (int i = 0; i < 6; ++i) {
						GluUtil.sleep(333);
						if (!GameLet.instance.m_nativeSuspended)
							break;
						if (i == 5)
							return;
					}
				}

				// present any modal dialogs
				//
				final boolean drawApplicationContent = !GluUtil.dialogVisible()
						&& (GluVideoView.instance == null || !GluVideoView.instance.videoPlaybackActiveOrPending())
						&& (GluCanvasOverlayGroup.instance == null || !GluCanvasOverlayGroup.instance.isViewVisible(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD));

				// do an update
				//
				if (GameLet.instance.m_JNIinit) { // is the library loaded?
					// Throttles to THROTTLEms = 1000 / 25 = 40 ms per tick. If 15 ms have passed,
					// it sleeps 25 ms and reports 40. Longer gaps are not clamped, so a 300 ms
					// stall passes 300.
					long systemTime = System.currentTimeMillis();
					long tick = systemTime - lastTickTime;
					if (tick < THROTTLEms) {
						GluUtil.sleep(THROTTLEms - tick);
						tick = THROTTLEms;
						systemTime = System.currentTimeMillis();
					}

					if (GameLet.instance == null) {
						return;
					}

					// before ticking, make sure the media is still available
					// (SD card)
					//
					if (!GluUtil.resFileExists()) {
						// open a dialog to tell the user the SD card is gone
						if (!GluUtil.isModalDialogOpen()) {
							GluUtil.openModalDialog(GluUtil.getString(R.string.app_name),
									GluUtil.getString(R.string.IDS_SD_EJECTED_PROMPT),
									GluUtil.getString(R.string.IDS_SD_EJECTED_RETRY),
									GluUtil.getString(R.string.IDS_SD_EJECTED_QUIT),
									GluUtil.getMethod("GameRenderer", "sdDialogCallback"));
						}
					} else {
						// tick the game and present graphics
						//
						GameLet.instance.reportKeyboardState();
						// The last argument is 1 only when no dialog, active video or visible
						// large ad covers the game. The tick still runs when it is 0.
						GluJNI.tickAndDraw((int) tick, drawApplicationContent ? 1 : 0);
					}

					// Also advanced while the SD card dialog is showing, so returning from it does
					// not produce one huge tick.
					lastTickTime = systemTime;
				}

				// Counts every frame that reaches this point, even before the native library is
				// initialised.
				numTicks++;
			} else {
				// we are degrossified - do nothing, check again next frame
				Debug.log("Context lost OR surface unavavilable.");
				// Stays false until onSurfaceCreated runs again, so frames do nothing until then.
				m_hasSurface = false;
			}
		}
	}

	public void updateTime(int delta)
	{
		Debug.log("~~ updateTime(" + delta + ")");
		if (delta > 0) {
			// do sleeping and now stuff:
			//
			long systemTime = System.currentTimeMillis();
			// The sleep fills out the rest of delta. For example, delta 40 with 15 ms elapsed
			// sleeps 25 ms.
			int time = delta - (int) (systemTime - lastTickTime);
			Debug.log("sleeping for " + time + "ms     at:" + systemTime);
			if (time > 0) {
				GluUtil.sleep(time);
			}
			systemTime = System.currentTimeMillis();
			Debug.log("done sleeping at:" + systemTime);

			// The native side is never given less than delta, even if the sleep ended early.
			int dt = Math.max((int) (systemTime - lastTickTime), delta);
			GluJNI.updateTime(dt);

			lastTickTime = systemTime;
		}
	}

	/**
	 * Called when the rendering surface changes size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Debug.log("~~ onSurfaceChanged(gl, " + width + ", " + height + ")");
		this.width = width;
		this.height = height;

		// initialize native engine
		//
		if (!GameLet.instance.m_JNIinit) {
			// The flag is set before initialisation is tried, so later size changes don't run it a
			// second time. A failure clears it: no frame ticks the library, and the next size
			// change tries again.
			GameLet.instance.m_JNIinit = true;
			try { // <-- this is a big try:
				{
					final int rc;
					{
						int off = GluJNI.initResFileJ();
						Debug.log("Resource file offset: " + off);
						Debug.log("width=" + width + "   height=" + height);

						// initialize the Facebook connection
						//
						GluFBConnect.instance.init();

						// initialize the in-app purchasing system
						//
						GluIAP.instance.init();

						Debug.printFreeMemory("before init");
						// The package ID is reduced to the part after its last '.': "a.b.game"
						// becomes "game". With no dot, lastIndexOf returns -1 and the whole string
						// is kept.
						rc = GluJNI.initNativeLibrary(width, //
								this.height, //
								2048,
								GluUtil.charArrayToByteArray(GameLet.instance.m_locale.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_language.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_deviceID.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_versionMajor.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_versionMinor.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_versionMicro.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_platformVersion.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_timezone.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_deviceModel.toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_packageID.substring(GameLet.instance.m_packageID.lastIndexOf(".") + 1).toCharArray(), true), //
								GluUtil.charArrayToByteArray(GameLet.instance.m_countryCode.toCharArray(), true));
						Debug.printFreeMemory("after init");
						if (rc == -506) {
							Debug.log("ERROR: Could not create applet instance.");
						} else if (rc == -505) {
							Debug.log("ERROR: Could not load mspace.");
						} else if (rc != 0) {
							Debug.log("Native error: " + rc);
						}
					}

					// Sent whether or not the native init succeeded, before a failure returns.
					GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SET_IS_PSP, GameLet.isXperia() ? 1 : 0, null);
					if (rc != 0) {
						GameLet.instance.m_JNIinit = false;
						return;
					}
				}

				Debug.log("Native library loaded successfully!");
				// Starts the tick clock here, so the first frame's elapsed time is measured from
				// the end of initialisation.
				lastTickTime = System.currentTimeMillis();
			} catch (Exception e) {
				Debug.log("Exception: " + e);
				e.printStackTrace();
				// Any exception becomes an unchecked one on the GL thread. Only the log and the
				// stack trace keep the cause.
				throw new RuntimeException("Failed to load native libraries!");
			}
		}
	}

	/**
	 * Called when the rendering surface is created.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Re-enables drawing after onDrawFrame cleared the flag on context loss.
		m_hasSurface = true;
	}

	/**
	 * Called when the button is pressed on the SD card ejected system dialog.
	 */
	public static void sdDialogCallback(int button)
	{
		Debug.log("sdDialogCallback: " + button);
		// Retry and neutral both just close the dialog. The next frame checks the resource file
		// again and reopens the dialog if the file is still missing.
		if (button == DialogInterface.BUTTON_POSITIVE) {
			// retry
			GameLet.instance.handlerCloseModalDialog();
		} else if (button == DialogInterface.BUTTON_NEGATIVE) {
			// quit
			GameLet.instance.finishApp();
		} else if (button == DialogInterface.BUTTON_NEUTRAL) {
			GameLet.instance.handlerCloseModalDialog();
		} else {
			Debug.log("Magical button pressed! wtf");
		}
	}
}
