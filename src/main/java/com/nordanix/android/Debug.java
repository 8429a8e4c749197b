package com.nordanix.android;

import android.util.Log;
import android.view.MotionEvent;

import java.io.File;

/**
 * Logging for the game's Java side, through android.util.Log.
 */
public class Debug
{
	public static final String TAG = "GluGame";
	
	/**
	 * Logs a line.
	 */
	public static void log( String text )
	{
		Log.i( TAG, text );
	}
	
	/**
	 * Logs a line and the exception that goes with it.
	 */
	public static void log( String text, Throwable ex )
	{
		Log.e( TAG, text, ex );
	}
	
	/**
	 * Logs the free and total memory of the Java heap, under a label.
	 */
	public static void printFreeMemory( String label )
	{
		Runtime r = Runtime.getRuntime();
		log( "Memory " + label + ": free=" + r.freeMemory() + " total=" + r.totalMemory() );
	}
	
	/**
	 * Logs the files in the local save directory and in the SD-card folder.
	 */
	public static void printPathFiles()
	{
		String[] paths = { GluUtil.getLocalSaveDirectory(), GluUtil.getSDCardPath() };
		for( int i = 0; i < paths.length; i++ )
		{
			String[] names = new File( paths[i] ).list();
			log( "Files in " + paths[i] + ": " + ( names == null ? "none" : String.join( ", ", names ) ) );
		}
	}
	
	/**
	 * Logs a touch event: where it came from, its action and its first pointer.
	 */
	public static void printTouch( String label, MotionEvent e )
	{
		log( label + ": action=" + e.getAction() + " x=" + e.getX() + " y=" + e.getY() + " pointers=" + e.getPointerCount() );
	}
}
