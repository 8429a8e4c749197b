/*
 * Declares the static native entry points through which Java drives the engine: per-frame tick and
 * draw, time updates, key, touch and accelerometer input, audio requests, startup configuration,
 * checksums and coded system and tapjoyConsumeEvent events. Strings cross the boundary as byte
 * arrays, usually with a separate length argument. The few plain Java methods exist to fill those
 * in: they default unused arguments to 0 or null, turn a String into bytes, or build directory
 * paths. The class holds no state, and its int constants are the codes that callers pass through
 * these methods and that GluJNICallback matches on.
 */
package com.nordanix.android;

import java.io.FileDescriptor;

/**
 * Calls into native game library.
 *
 */
public class GluJNI
{
   //CONSTANTS
	public static final int SYSTEM_EVENT_SUSPEND                   = 1;
	public static final int SYSTEM_EVENT_RESUME                    = 2;
	public static final int SYSTEM_EVENT_DESTROY                   = 3;
	public static final int SYSTEM_EVENT_GL_TEXTURES_LOST          = 4;
	public static final int SYSTEM_EVENT_IAP_RESUME		           = 5;
	public static final int SYSTEM_EVENT_DIMENSIONS_CHANGED        = 6;
	public static final int SYSTEM_EVENT_CHECKSUM                  = 7;
	public static final int SYSTEM_EVENT_INGAME_PAUSE              = 8;
	public static final int SYSTEM_EVENT_SET_KEYPAD_OPEN           = 9;
	public static final int SYSTEM_EVENT_SET_IS_PSP                = 10;
	/**
	 * These NATIVE_SYSTEM_EVENT_ codes reuse the values 1 to 10 already taken by the SYSTEM_EVENT_
	 * codes above, so a code means something only together with the method it travels through;
	 * GluJNICallback.systemEvent dispatches on this set.
	 */
	public static final int NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED      = 1;
	public static final int NATIVE_SYSTEM_EVENT_QUEUE_DESTROY         = 2;
	public static final int NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK     = 3;
	public static final int NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK      = 4;
	public static final int NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME     = 5;
	public static final int NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD = 6;
	public static final int NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD = 7;
	public static final int NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE      = 8;
	public static final int NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT      = 9;
	public static final int NATIVE_SYSTEM_EVENT_UPGRADE               = 10; 
	public static final int NATIVE_SYSTEM_EVENT_MORE_GAMES            = 11;
	public static final int NATIVE_SYSTEM_EVENT_OPEN_URL              = 12;
	public static final int NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS      = 13;
	public static final int TAPJOY_EVENT_CONSUME_CRYSTAL_PACK         = 1;
	public static final int TAPJOY_EVENT_CONSUME_BONUS_BAG            = 2;
	public static final int TAPJOY_EVENT_CONSUME_SHINY_CHEST          = 3;
	/**
	 * The color format values spell their channel bit counts as decimal digits, for example 565
	 * for 5 red, 6 green and 5 blue bits, rather than being sequential codes.
	 */
	public static final int COLOR_RGB444                              = 444;
	public static final int COLOR_RGB565                              = 565;
	public static final int COLOR_RGB888                              = 888;
	
	//---------------------------------------------------------------------------------------
   // Native methods.
	//---------------------------------------------------------------------------------------
	public static native void gnsCallbackEvent(int actionType, int actionResult, byte[] cookie);
	
	/**
	 * Like every method declared native here, it has no Java body, and a call throws
	 * UnsatisfiedLinkError until the library that implements it has been loaded.
	 */
	public static native void tickAndDraw(int milliSeconds, int drawApplicationContent);
	
	public static native void updateTime(int milliSeconds);

	public static native void setAdDimensions(int width, int height, int adWidth, int adHeight, int anchor, int debugState);

	public static native void keyPressed(int keyCode);

	public static native void keyReleased(int keyCode);

	public static native void pointerDragged(int x, int y, int id);

	public static native void pointerPressed(int x, int y, int id);

	public static native void pointerReleased(int x, int y, int id);

	public static native void reportAccelerometerPosition(int x, int y, int z);

	public static native void requestAudioData();
	
	public static native void setFBAppIDs(byte[] appID, byte[] key, byte[] secret);
	
	public static native void javaToNativeFacebook(int type, int result, byte[] cookie);
	
	/**
	 * Takes the language bytes with their length as a separate argument; initJNILinkJ below fills
	 * in the length from the array itself.
	 */
	public static native int initJNILink(byte[] langArray, int langArrayLen, int glVersion);


	public static native void setJavaGeneratedConstants(int adsEnabled,
	                                                    int reserved,
	                                                    int lowEndBuild,
	                                                    int supportsAtitcCompression,
	                                                    int keyboardSupported,
	                                                    int accelerometerSupported,
	                                                    int gyroscopeSupported,
	                                                    int multiTouchSupported);
	
	public static native int systemEvent(int action, int intToJava, byte[] byteArrayToJava);
   
	/**
	 * Overload for events with no payload: it forwards 0 and null, so the native side gets a null
	 * array for these actions.
	 */
	public static int systemEvent(int action)
	{
		return systemEvent(action, 0, null);
	}
	
	public static native int tapjoyConsumeEvent(int tapjoyEvent, int intParam, byte[] byteParam);
	
	public static int tapjoyConsumeEvent(int tapjoyEvent)
	{
		return tapjoyConsumeEvent(tapjoyEvent, 0, null);
	}
	
	/**
	 * The device and build strings arrive as byte arrays without lengths, unlike initResPaths and
	 * initResFile, which pair each array with its length.
	 */
	public static native int initNativeLibrary(int width,
	                                           int height,
	                                           int colorDepth,
	                                           byte[] szLocale,
	                                           byte[] szLanguage,
	                                           byte[] szDeviceID,
	                                           byte[] szVersionMajor,
	                                           byte[] szVersionMinor,
	                                           byte[] szVersionMicro,
	                                           byte[] szPlatformVersion,
	                                           byte[] szTimezone,
	                                           byte[] szDeviceModel,
	                                           byte[] szApplication,
	                                           byte[] szCountryCode);
	
	public static native void initGLAttributes(int r, int g, int b, int a, int depth);
	
	public static native void initResPaths(byte[] external,
	                                       int externalLen,
	                                       byte[] internal,
	                                       int internalLen);
	
	public static native int initResFile(FileDescriptor fd,
	                                     byte[] fileName,
	                                     int fileNameLen,
	                                     int missingDataChecksum);

	/**
	 * A null langArray throws NullPointerException when its length is read, before native code is
	 * reached; glVersion is passed as 0 in every call.
	 */
	public static int initJNILinkJ(byte[] langArray)
	{
		return initJNILink(langArray, langArray.length, 0);
	}
	
	public static native long nativeChecksum(byte[] filename,
	                                         int filenameLen,
	                                         int loadForAudio,
	                                         int blockSize,
	                                         int truncLength);
	
	/**
	 * Turns the String into bytes through its char array and GluUtil.charArrayToByteArray, then
	 * passes the byte count as the length; the three int arguments follow in the order given and
	 * fill the native method's last three parameters.
	 */
	public static long nativeChecksumJ(String filename,
	                                   int blockSize,
	                                   int rdbValue,
	                                   int chunkValue)
	{
		char[] filenameCA = filename.toCharArray();
		byte[] filenameBA = GluUtil.charArrayToByteArray(filenameCA);
		
		return nativeChecksum(filenameBA,
		                      filenameBA.length,
		                      blockSize,
		                      rdbValue,
		                      chunkValue);
	}
	
	/**
	 * Computes the external and internal resource directories and registers them with
	 * initResPaths; it returns 0 in every case, so callers cannot learn anything from the result.
	 */
	public static int initResFileJ()
	{
		String externalDir = "/sdcard/glu/dh4_3d";
	
		// ResFileDownloadView.instance must already exist, because its field is read without a
		// null check; when the flag is set, each literal "/sdcard/" in the path becomes
		// "/sdcard/sd/", with no regex matching.
		if (ResFileDownloadView.instance.m_usesAltSDCardPath) {
			externalDir = GluUtil.replaceAllNotRegex(externalDir, "/sdcard/",
					"/sdcard/sd/");
		}
		byte[] externalStr = GluUtil.stringToByteArray(externalDir);
	    
		String internalDir = GluUtil.getLocalSaveDirectory();
	    
		internalDir = GluUtil.filePathNoEnder(internalDir);
	    
		byte[] internalStr = GluUtil.stringToByteArray(internalDir);
	    
		// Each array goes with its own byte length, since the native side takes explicit lengths
		// rather than relying on terminators.
		initResPaths(externalStr, externalStr.length, internalStr,
		             internalStr.length);
	    
		return 0;
	}
	
}
