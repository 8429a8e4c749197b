package com.nordanix.android;

/**
 * Configuration and code generation parameters.
 */
public class GenSettings
{
	/** Debug build flag. */
	public static final boolean DEBUG = false;
	
	/** True iff the ad system is enabled for this game. */
	public static final boolean ADS_ENABLED = false;
	/**
	 * A compile-time constant like the flags above. While it is false, javac drops any if
	 * statement guarded by it.
	 */
	public static final boolean PUSH_ENABLED = false;
	
	/** The names of the native libraries to load. */
	public static final String[] LIBRARY_ARRAY = new String[] { "libgamealt0.so" };
	
	/** The checksums for the library files. */
	public static final long[] CHECKSUM_ARRAY = new long[] { 670903235737L };
	
	/** The lengths of the library files. */
	public static final long[] FILE_LENGTH_ARRAY = new long[] { 161263860L };
	
	/** The filenames of the special resource files. */
	public static final String[] SPECIAL_RES_FILENAME_ARRAY = null;
	
	/** The filesizes of special resource files. */
	public static final int[] SPECIAL_RES_FILESIZE_ARRAY = null;
}
