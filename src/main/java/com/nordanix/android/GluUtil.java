package com.nordanix.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Helpers shared by the game's Java side: strings and byte arrays for the native side, files and
 * paths, screen scaling, dialogs, input and video playback settings.
 */
public class GluUtil
{
	/** Fill colours that paintButton takes for a button's states. */
	public static final int CF_BUTTON_DEFAULT	= 0xFFB0B0B0;
	public static final int CF_BUTTON_SELECTED	= 0xFFFFC040;
	
	/** Folder inside the SD-card folder that holds the backup of the save files. */
	public static final String BACKUP_FOLDER	= "backup";
	
	private static Random sm_random = new Random();
	
	private static boolean sm_useDeviceMovieActivity;
	private static boolean sm_videoViewCanBeLargerThanScreen;
	private static boolean sm_videoViewCanHaveNegativeCoordinates;
	private static boolean sm_videoViewSizeCanBeSlightlyInaccurate;
	
	// // // strings and byte arrays // // //
	
	/**
	 * Encodes the chars as UTF-8 for the native side.
	 */
	public static byte[] charArrayToByteArray( char[] chars )
	{
		return new String( chars ).getBytes( StandardCharsets.UTF_8 );
	}
	
	/**
	 * Encodes the chars as UTF-8, with a terminating zero byte when nullTerminated is set, as the
	 * native side's C strings need.
	 */
	public static byte[] charArrayToByteArray( char[] chars, boolean nullTerminated )
	{
		byte[] bytes = charArrayToByteArray( chars );
		if( nullTerminated == false ) return bytes;
		byte[] terminated = new byte[ bytes.length + 1 ];
		System.arraycopy( bytes, 0, terminated, 0, bytes.length );
		return terminated;
	}
	
	public static byte[] stringToByteArray( String s )
	{
		return s.getBytes( StandardCharsets.UTF_8 );
	}
	
	/**
	 * Decodes a UTF-8 string from the native side, which ends at its first zero byte if it has one.
	 */
	public static String nativeBAToString( byte[] bytes )
	{
		if( bytes == null ) return null;
		int length = 0;
		while( length < bytes.length && bytes[ length ] != 0 ) length++;
		return new String( bytes, 0, length, StandardCharsets.UTF_8 );
	}
	
	/**
	 * One flag per byte: any nonzero byte is true.
	 */
	public static boolean[] byteArrayToBooleanArray( byte[] bytes )
	{
		boolean[] flags = new boolean[ bytes.length ];
		for( int i = 0; i < bytes.length; i++ ) flags[i] = bytes[i] != 0;
		return flags;
	}
	
	/**
	 * Keeps the digits and decimal separators of a price, e.g. "$1.99" becomes "1.99".
	 */
	public static String stripCurrency( String price )
	{
		return price.replaceAll( "[^0-9.,]", "" );
	}
	
	public static String safeStringTruncate( String s, int maxLength )
	{
		if( s == null ) return "";
		return s.length() > maxLength ? s.substring( 0, maxLength ) : s;
	}
	
	public static String replaceAllNotRegex( String s, String target, String replacement )
	{
		return s.replace( target, replacement );
	}
	
	public static Vector<String> simpleTokenizer( String s, String delimiter )
	{
		Vector<String> tokens = new Vector<String>();
		int start = 0;
		int end;
		while( ( end = s.indexOf( delimiter, start ) ) != -1 )
		{
			tokens.add( s.substring( start, end ) );
			start = end + delimiter.length();
		}
		tokens.add( s.substring( start ) );
		return tokens;
	}
	
	/**
	 * Splits the text into lines no wider than width when drawn with paint, at spaces and
	 * line breaks.
	 */
	public static Vector<String> wrapText( String text, int width, Paint paint )
	{
		Vector<String> lines = new Vector<String>();
		String[] paragraphs = text.split( "\n" );
		for( int p = 0; p < paragraphs.length; p++ )
		{
			String line = "";
			String[] words = paragraphs[p].split( " " );
			for( int w = 0; w < words.length; w++ )
			{
				String candidate = line.length() == 0 ? words[w] : line + " " + words[w];
				if( line.length() > 0 && paint.measureText( candidate ) > width )
				{
					lines.add( line );
					candidate = words[w];
				}
				line = candidate;
			}
			lines.add( line );
		}
		return lines;
	}
	
	/**
	 * The game's resource strings.
	 */
	public static String getString( int id )
	{
		return GameLet.instance.getString( id );
	}
	
	/**
	 * The app's version name, filtered to its digits and dots.
	 */
	public static String grabVersionString()
	{
		try
		{
			String name = GameLet.instance.getPackageManager().getPackageInfo( GameLet.instance.getPackageName(), 0 ).versionName;
			return name.replaceAll( "[^0-9.]", "" );
		}
		catch( Exception e )
		{
			return "";
		}
	}
	
	// // // numbers // // //
	
	/**
	 * 16.16 fixed point.
	 */
	public static int floatToFixed( float f )
	{
		return (int)( f * 65536.0f );
	}
	
	/**
	 * 24.8 fixed point.
	 */
	public static int intToLowFixed( int i )
	{
		return i << 8;
	}
	
	public static void createRandomizer()
	{
		sm_random = new Random();
	}
	
	public static int getRandomInt( int bound )
	{
		return sm_random.nextInt( bound );
	}
	
	public static void sleep( long milliseconds )
	{
		try
		{
			Thread.sleep( milliseconds );
		}
		catch( InterruptedException e )
		{
			Debug.log( "Sleep interrupted." );
		}
	}
	
	// // // screen // // //
	
	public static int getScreenWidth()
	{
		return GameLet.instance.m_screenWidth;
	}
	
	public static int getScreenHeight()
	{
		return GameLet.instance.m_screenHeight;
	}
	
	/**
	 * Scales a size given for the G1's 480x320 screen to this screen, keeping it within both sides.
	 */
	public static int scaleRelativeToG1( int size )
	{
		int longSide = Math.max( getScreenWidth(), getScreenHeight() );
		int shortSide = Math.min( getScreenWidth(), getScreenHeight() );
		return (int)( size * Math.min( longSide / 480.0f, shortSide / 320.0f ) );
	}
	
	/**
	 * Whether x, y lies in the rect, edges included.
	 */
	public static boolean isInRect( Rect r, float x, float y )
	{
		return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
	}
	
	/**
	 * Draws a rounded button filled with the colour of its state, its label centred on it.
	 */
	public static void paintButton( Canvas canvas, Rect r, int color, String label, Paint textPaint )
	{
		Paint fill = new Paint();
		fill.setAntiAlias( true );
		fill.setColor( color );
		canvas.drawRoundRect( new RectF( r ), 8, 8, fill );
		canvas.drawText( label, r.centerX(), r.centerY() - ( textPaint.ascent() + textPaint.descent() ) / 2, textPaint );
	}
	
	/**
	 * Repeats the image over the area at its own size.
	 */
	public static void drawImageTiled( Canvas canvas, Drawable img, int x, int y, int width, int height )
	{
		int w = Math.max( 1, img.getIntrinsicWidth() );
		int h = Math.max( 1, img.getIntrinsicHeight() );
		canvas.save();
		canvas.clipRect( x, y, x + width, y + height );
		for( int ty = y; ty < y + height; ty += h )
		{
			for( int tx = x; tx < x + width; tx += w )
			{
				img.setBounds( tx, ty, tx + w, ty + h );
				img.draw( canvas );
			}
		}
		canvas.restore();
	}
	
	// // // files // // //
	
	public static String filePathWithEnder( String path )
	{
		return path.endsWith( "/" ) ? path : path + "/";
	}
	
	public static String filePathNoEnder( String path )
	{
		return path.endsWith( "/" ) ? path.substring( 0, path.length() - 1 ) : path;
	}
	
	/**
	 * The file name at the end of a path.
	 */
	public static String getRelativeFilename( String path )
	{
		return path.substring( path.lastIndexOf( '/' ) + 1 );
	}
	
	/**
	 * Where the game keeps its save files.
	 */
	public static String getLocalSaveDirectory()
	{
		return GameLet.instance.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Where earlier versions kept the save files.
	 */
	public static String getOldLocalSaveDirectory()
	{
		return new File( GameLet.instance.getFilesDir().getParentFile(), "saves" ).getAbsolutePath();
	}
	
	/**
	 * The SD-card folder of the resource files, or its alternative when the resource view chose
	 * it, ending in '/'.
	 */
	public static String getSDCardPath()
	{
		String path = GameLet.SDCARD_RESOURCE_FILE_LOCATION;
		if( ResFileDownloadView.instance != null && ResFileDownloadView.instance.m_usesAltSDCardPath )
		{
			path = replaceAllNotRegex( path, "/sdcard/", "/sdcard/sd/" );
		}
		return filePathWithEnder( path );
	}
	
	public static boolean resFileExists()
	{
		return new File( getSDCardPath() + GameLet.RESOURCE_FILENAME ).exists();
	}
	
	/**
	 * Whether the name is one of the game's resource files: the resource file, a special or an
	 * optional media file.
	 */
	public static boolean isResourceFile( String name )
	{
		String relative = getRelativeFilename( name );
		if( relative.equals( GameLet.RESOURCE_FILENAME ) ) return true;
		if( GenSettings.SPECIAL_RES_FILENAME_ARRAY != null )
		{
			for( int i = 0; i < GenSettings.SPECIAL_RES_FILENAME_ARRAY.length; i++ )
			{
				if( relative.equals( GenSettings.SPECIAL_RES_FILENAME_ARRAY[i] ) ) return true;
			}
		}
		return GluDownloadResMgr.instance != null && GluDownloadResMgr.instance.isOptionalFile( relative );
	}
	
	public static boolean copyFile( File from, File to )
	{
		try( InputStream in = new FileInputStream( from ); OutputStream out = new FileOutputStream( to ) )
		{
			copyStream( in, out );
			return true;
		}
		catch( Exception e )
		{
			Debug.log( "Copy of " + from + " failed.", e );
			return false;
		}
	}
	
	public static void copyStream( InputStream in, OutputStream out ) throws java.io.IOException
	{
		byte[] buffer = new byte[ 16384 ];
		int n;
		while( ( n = in.read( buffer ) ) != -1 ) out.write( buffer, 0, n );
	}
	
	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void rmrf( File f )
	{
		File[] children = f.listFiles();
		if( children != null )
		{
			for( int i = 0; i < children.length; i++ ) rmrf( children[i] );
		}
		f.delete();
	}
	
	/**
	 * The save files in a folder: its files, less the copy of the native properties.
	 */
	private static File[] listSaveFiles( File dir )
	{
		File[] files = dir.listFiles( f -> f.isFile() && !f.getName().equals( GameLet.NATIVE_PROPERTIES_FILENAME ) );
		return files == null ? new File[0] : files;
	}
	
	/**
	 * Copies the save files to the backup folder on the SD card.
	 */
	public static void backupSaveFilesToSDCard()
	{
		File backup = new File( getSDCardPath() + BACKUP_FOLDER );
		backup.mkdirs();
		File[] files = listSaveFiles( new File( getLocalSaveDirectory() ) );
		for( int i = 0; i < files.length; i++ )
		{
			copyFile( files[i], new File( backup, files[i].getName() ) );
		}
		Debug.log( "Backed up " + files.length + " save files to " + backup );
	}
	
	/**
	 * Brings the backup back when the local save files are gone. True when it did.
	 */
	public static boolean restoreFilesFromSDCard()
	{
		File local = new File( getLocalSaveDirectory() );
		File[] backup = listSaveFiles( new File( getSDCardPath() + BACKUP_FOLDER ) );
		if( listSaveFiles( local ).length > 0 || backup.length == 0 ) return false;
		
		for( int i = 0; i < backup.length; i++ )
		{
			copyFile( backup[i], new File( local, backup[i].getName() ) );
		}
		Debug.log( "Restored " + backup.length + " save files from the SD card." );
		return true;
	}
	
	public static void notifyUserOfDataRestore()
	{
		openModalDialog( getString( R.string.app_name ), getString( R.string.IDS_DATA_RESTORED ), getString( R.string.IDS_OK ), null, null );
	}
	
	/**
	 * Tells the user the backup policy, once: BACKUP_NOTIFY_FILENAME records that it was shown.
	 */
	public static void discloseDataBackupPolicy()
	{
		File shown = new File( filePathWithEnder( getLocalSaveDirectory() ) + GameLet.BACKUP_NOTIFY_FILENAME );
		if( shown.exists() ) return;
		
		openModalDialog( getString( R.string.app_name ), getString( R.string.IDS_DATA_BACKUP_POLICY ), getString( R.string.IDS_OK ), null, null );
		try
		{
			shown.createNewFile();
		}
		catch( Exception e )
		{
			Debug.log( "Could not record the backup notice.", e );
		}
	}
	
	/**
	 * Copies the properties file from the assets to the save folder, where the native side reads it.
	 */
	public static void copyPropertiesFileToNative()
	{
		File to = new File( filePathWithEnder( getLocalSaveDirectory() ) + GameLet.NATIVE_PROPERTIES_FILENAME );
		try( InputStream in = GameLet.instance.getAssets().open( GameLet.NATIVE_PROPERTIES_FILENAME ); OutputStream out = new FileOutputStream( to ) )
		{
			copyStream( in, out );
		}
		catch( Exception e )
		{
			Debug.log( "Could not copy the properties file.", e );
		}
	}
	
	/**
	 * Reads the "key: value" lines of the native properties, or null when the file is missing.
	 */
	public static Hashtable<String, String> getNativeProperties()
	{
		File f = new File( filePathWithEnder( getLocalSaveDirectory() ) + GameLet.NATIVE_PROPERTIES_FILENAME );
		Hashtable<String, String> properties = new Hashtable<String, String>();
		try( BufferedReader reader = new BufferedReader( new FileReader( f ) ) )
		{
			String line;
			while( ( line = reader.readLine() ) != null )
			{
				int colon = line.indexOf( ':' );
				if( colon > 0 ) properties.put( line.substring( 0, colon ).trim(), line.substring( colon + 1 ).trim() );
			}
		}
		catch( Exception e )
		{
			Debug.log( "Could not read the properties file.", e );
			return null;
		}
		return properties;
	}
	
	// // // dialogs // // //
	
	/**
	 * Opens GameLet's modal dialog. With no second button its one button is neutral; the callback,
	 * a static method taking the button constant, may be null to let a press close the dialog.
	 */
	public static void openModalDialog( String title, String text, String buttonOne, String buttonTwo, Method callback )
	{
		GameLet.instance.m_modalDialogTitle = title;
		GameLet.instance.m_modalDialogText = text;
		GameLet.instance.m_buttonOneText = buttonOne;
		GameLet.instance.m_buttonTwoText = buttonTwo;
		GameLet.instance.m_dialogCallback = callback;
		GameLet.instance.handlerOpenModalDialog();
	}
	
	/**
	 * The static method of this package's class that takes a button constant.
	 */
	public static Method getMethod( String className, String methodName )
	{
		try
		{
			return Class.forName( GluUtil.class.getPackage().getName() + "." + className ).getMethod( methodName, int.class );
		}
		catch( Exception e )
		{
			Debug.log( "No callback " + className + "." + methodName, e );
			return null;
		}
	}
	
	public static boolean isModalDialogOpen()
	{
		return GameLet.instance.m_modalDialog != null && GameLet.instance.m_modalDialog.isShowing();
	}
	
	/**
	 * Whether a dialog covers the game: the modal dialog or the payment dialog.
	 */
	public static boolean dialogVisible()
	{
		return isModalDialogOpen() || ( GluIAP.instance != null && GluIAP.instance.m_dialog != null && GluIAP.instance.m_dialog.isShowing() );
	}
	
	/**
	 * Asks a yes or no question under the game's name; the button pressed goes to the static
	 * callback of that class.
	 */
	public static void openYesNoDialog( int questionId, String className, String methodName )
	{
		openModalDialog( getString( R.string.app_name ), getString( questionId ), getString( R.string.IDS_YES ),
				getString( R.string.IDS_NO ), getMethod( className, methodName ) );
	}
	
	/**
	 * Asks the user whether to quit.
	 */
	public static void promptUserQuit()
	{
		openYesNoDialog( R.string.IDS_QUIT_PROMPT, "GluUtil", "quitDialogCallback" );
	}
	
	/**
	 * Yes ends the app; no closes the dialog.
	 */
	public static void quitDialogCallback( int button )
	{
		GameLet.instance.handlerCloseModalDialog();
		if( button == DialogInterface.BUTTON_POSITIVE )
		{
			GameLet.instance.finishApp();
		}
	}
	
	// // // input // // //
	
	private static InputMethodManager inputMethodManager()
	{
		return (InputMethodManager) GameLet.instance.getSystemService( Context.INPUT_METHOD_SERVICE );
	}
	
	public static void showKeyboard( boolean forced )
	{
		View view = GameLet.instance.gameView != null ? GameLet.instance.gameView : GameLet.instance.getWindow().getDecorView();
		inputMethodManager().showSoftInput( view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT );
	}
	
	public static void hideKeyboard()
	{
		inputMethodManager().hideSoftInputFromWindow( GameLet.instance.getWindow().getDecorView().getWindowToken(), 0 );
	}
	
	public static boolean determineMultiTouchPossible()
	{
		return GameLet.instance.getPackageManager().hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH );
	}
	
	public static int reflectedConfigurationNavigationHidden( Configuration c )
	{
		return c.navigationHidden;
	}
	
	public static int reflectedMotionEventGetSource( MotionEvent e )
	{
		return e.getSource();
	}
	
	public static int reflectedMotionEventGetPointerCount( MotionEvent e )
	{
		return e.getPointerCount();
	}
	
	/**
	 * The id of the pointer at an index.
	 */
	public static int reflectedMotionEventGetPointerId( MotionEvent e, int index )
	{
		return e.getPointerId( index );
	}
	
	/**
	 * The x of the pointer at an index.
	 */
	public static int reflectedMotionEventGetX( MotionEvent e, int index )
	{
		return (int) e.getX( index );
	}
	
	/**
	 * The y of the pointer at an index.
	 */
	public static int reflectedMotionEventGetY( MotionEvent e, int index )
	{
		return (int) e.getY( index );
	}
	
	/**
	 * Turns the Xperia's delivery of the PSP pad's position events on or off, through its
	 * firmware's view root; other firmware lacks the method, which is logged.
	 */
	public static void reflectedViewRootProcessPositionEvents( boolean enable )
	{
		try
		{
			Class.forName( "android.view.ViewRoot" ).getMethod( "processPositionEvents", boolean.class ).invoke( null, enable );
		}
		catch( Exception e )
		{
			Debug.log( "processPositionEvents unavailable: " + e );
		}
	}
	
	// // // video playback settings // // //
	
	/**
	 * Decides how movies play on this platform version and model: from 9 on in the device movie
	 * activity; the view may pass the screen's edges from 5 and start left of it from 7; the
	 * Droid's video view needs the exact aspect ratio.
	 */
	public static void determineVideoPlaybackSettings( int platformVersion, String model )
	{
		sm_useDeviceMovieActivity = platformVersion >= 9;
		sm_videoViewCanBeLargerThanScreen = platformVersion >= 5;
		sm_videoViewCanHaveNegativeCoordinates = platformVersion >= 7;
		sm_videoViewSizeCanBeSlightlyInaccurate = model.startsWith( "Droid" ) == false;
	}
	
	public static boolean shouldUseDeviceMovieActivity()
	{
		return sm_useDeviceMovieActivity;
	}
	
	public static boolean canVideoViewBeLargerThanScreen()
	{
		return sm_videoViewCanBeLargerThanScreen;
	}
	
	public static boolean canVideoViewHaveNegativeCoordinates()
	{
		return sm_videoViewCanHaveNegativeCoordinates;
	}
	
	public static boolean canVideoViewSizeBeSlightlyInaccurate()
	{
		return sm_videoViewSizeCanBeSlightlyInaccurate;
	}
}
