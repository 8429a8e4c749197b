/*
 * Runs a full-screen game as one Android activity and links Java to a native game library through
 * GluJNI. Startup happens in stages. onCreate gathers device data, native properties and service
 * singletons, then shows a throwaway GL surface. That surface's renderer reads the GL extension
 * string and asks for the resource view. loadResourceMenu then resolves and links the native
 * library, and a later startGame swaps in the game layout. Requests from other threads are posted
 * as numbered messages to m_viewManipulationHandler, which runs on the main thread, while
 * lifecycle callbacks suspend and destroy the native side under guard flags that nativeNotReady
 * reads together.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity itself is the sensor listener and the click and cancel listener, so the same
 * instance is registered with the SensorManager and passed to every modal dialog button.
 */
public class GameLet extends Activity implements
	SensorEventListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{	//global constants -- set these to build desired version of app	
	public static final String ADS_APP_NAME = "Deer Hunter: African Safari";					//ad's api value for app name.
	public static final String ADS_CHANNEL			= "YOUR_ADS_CHANNEL";									//ad's api value for channel, AKA publisher id.
	public static final String[] ADS_GAME_SPECIFIC_KEYWORDS = { "game,bee,bzzzz", "fun,glu,games", "change+these,example" };	//optional api field for other keywords
	
	public static final int GL_DEPTH_SIZE		= 16;
	public static final int GL_STENCIL_SIZE	= 0;
	
	public static final boolean ONLY_PROCESS_MENU_AND_BACK_KEYS = true;
	public static final boolean OVERRIDE_OEM_VOLUME						= false;
	public static final boolean VARIABLE_SECONDARY_RESOURCE_SIZES = false; 
	
	public static final boolean NO_PRIMARY_RESOURCE = false;
	
	public static final boolean GLOBALNAV_USE_MARKET_LINK = true;
	
	//index of the XGA library in GenSettings.LIBRARY_ARRAY
	public static final int EXTENDED_LIBRARY_XGA_INDEX = 0;
	
	public static final String BIG_NAME_SUFFIX = "xga";
	
	//resource file and library name constants
	public static final String RESOURCE_FILENAME					= "deer4.big";
	public static final String TEMP_FILENAME							= "dh4_3d_temp";
	public static final String SDCARD_RESOURCE_FILE_LOCATION	= "/sdcard/glu/dh4_3d";	

	
	public static final int DIALOG_LIMIT_TIMER = 1000;		//milliseconds until we allow another dialog to open
		
	/**
	 * Keys looked up in m_nativeProperties, the table GluUtil.getNativeProperties returns in
	 * onCreate; the shown code reads the resource URL key (through RES_FILE_URL_KEY_TO_USE),
	 * KEY_MORE_GAMES_URL and KEY_UPGRADE_URL.
	 */
	public static final String KEY_SPECIAL_FILE_URL					= "Glu-Special-File-URL";
	public static final String KEY_RES_FILE_URL							= "Glu-Res-File-URL";
	public static final String KEY_UPGRADE_URL							= "Glu-Demo-URL";
	public static final String KEY_MORE_GAMES_URL						= "Glu-Upsell-URL";
	public static final String KEY_UPSELL_ENABLED						= "Glu-Upsell-Enabled";
	//optional resource file upload
	public static final String KEY_PREFIX_OPTIONAL_RES_URL		= "Glu-Optional-Res-URL-";
	public static final String KEY_PREFIX_OPTIONAL_RES_FILE		= "Glu-Optional-Res-File-";
	public static final String KEY_PREFIX_OPTIONAL_RES_SIZE		= "Glu-Optional-Res-Size-";
	
	public static final String NATIVE_EVENTS_FILENAME					= "events.dat";
	public static final String NATIVE_EVENTS_TEST_FILENAME				= "events-test.dat";
	public static final String NATIVE_PROPERTIES_FILENAME		    = "properties.dat";
	
	public static final String DOWNLOAD_STATUS_FILENAME				= "dlstatus.dat";
	public static final String BACKUP_NOTIFY_FILENAME					= "backupnotify.dat";
	
	//IAP-specific flags
	public static final boolean IAP_PAYPAL_SUPPORTED					= true;
	public static final boolean IAP_PAYPAL_USES_PAYPAL_API			= false;
	public static final boolean IAP_GOOGLE_CHECKOUT_SUPPORTED		= true;
	public static final boolean TAPJOY_ENABLED							= true;
	
	//controller flags
	public static final boolean USE_ACCELEROMETER						= true;
	public static final boolean USE_GYROSCOPE								= false;
	public static final boolean AUTOROTATE_TO_MATCH_USER_ORIENTATION= false;
	
	public static final boolean INTERNAL_WEB_VIEW_DRAW_ON_TOP		= false;
	
	//native bridge library
	static
	{
		// Runs once when the class is initialised, before any lifecycle callback, so GluJNI's
		// native methods can be bound; if the library cannot be found the class fails to load with
		// UnsatisfiedLinkError.
		System.loadLibrary( "glujni" );
	}
	
	//public vars
	public static String LIBRARY							= "libdh4_3d.so";
	/**
	 * Defaults that setLibraryAndChecksum may replace with the XGA entry from GenSettings; LIBRARY
	 * is then rewritten into the path whose bytes loadResourceMenu hands to GluJNI.initJNILinkJ.
	 */
	public static String RES_FILE_URL_KEY_TO_USE	= KEY_RES_FILE_URL;
	public static long RES_FILE_CHECKSUM_TO_USE		= 239150310496L;
	public static long RES_FILE_SIZE_TO_USE			= 57480047L;
	
	/**
	 * Set to the live activity in onCreate and cleared by destroySingletons, so it is null before
	 * onCreate and after onDestroy; static helpers and the dummy renderer reach the activity
	 * through it.
	 */
	public static GameLet instance					= null;
	
	//valid message types for m_viewManipulationHandler 
	public static final int HANDLER_MESSAGE_START_GAME			= 1;
	/**
	 * These codes, together with HANDLER_MESSAGE_START_GAME, are the msg.what values
	 * m_viewManipulationHandler dispatches on; any other code is logged and otherwise ignored.
	 */
	public static final int HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW = 2;
	public static final int HANDLER_MESSAGE_END_MOVIE_VIEW		= 3;
	public static final int HANDLER_MESSAGE_FACEBOOK_LOGIN		= 4;
	public static final int HANDLER_MESSAGE_FACEBOOK_LOGOUT		= 5;
	public static final int HANDLER_MESSAGE_FACEBOOK_REQUEST	= 6;
	public static final int HANDLER_MESSAGE_FACEBOOK_SENDFEED	= 7;
	public static final int HANDLER_MESSAGE_FACEBOOK_SENDINVITE	= 8;
	public static final int HANDLER_MESSAGE_IAP_OPEN_DIALOG		= 9;
	public static final int HANDLER_MESSAGE_IAP_DISMISS_DIALOG	= 10;
	public static final int HANDLER_MESSAGE_GNS_OPEN_DIALOG		= 11;
	public static final int HANDLER_MESSAGE_GNS_CLOSE_DIALOG	= 12;
	public static final int HANDLER_MESSAGE_OPEN_RES_VIEW		= 13;
	public static final int HANDLER_MESSAGE_OPEN_MODAL_DIALOG	= 14;
	public static final int HANDLER_MESSAGE_CLOSE_MODAL_DIALOG	= 15;
	public static final int HANDLER_MESSAGE_REQUEST_AIRMAIL		= 16;
	public static final int HANDLER_MESSAGE_TAPJOY_INIT			= 17;
	public static final int HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS	= 18;
	public static final int HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS= 19;
	
	//class data
	public GluView gameView;
	public ResFileDownloadView initialMenuView;
	public DummyGLView dummyView;
	/**
	 * Must be true before nativeNotReady reports ready and before onDestroy will send the destroy
	 * event to native.
	 */
	public boolean m_JNIinit;
	/**
	 * These flags feed nativeNotReady; destroyedFromAndroid and destroyedFromNative also keep the
	 * destroy event from being sent twice and block new modal dialogs.
	 */
	public boolean m_destroyQueued;
	public boolean destroyedFromAndroid;
	public boolean destroyedFromNative;
	/**
	 * Set in onPause when the suspend event is sent, and cleared in onResume only while native is
	 * ready.
	 */
	public boolean m_nativeSuspended;
	public boolean m_appPaused;
	public boolean m_supportsAtitcCompression;
	public boolean m_lowEndBuild;
	public Hashtable<String, String> m_nativeProperties;
	public PowerManager.WakeLock m_wakeLock;
	/**
	 * Start at 1, are set from the default display in onCreate and are updated by DummyGLView when
	 * its surface reports a non-zero size; setLibraryAndChecksum chooses the library from them.
	 */
	public int	m_screenWidth = 1;
	public int	m_screenHeight = 1;
	public Hashtable<Integer, Drawable> m_imageStore = new Hashtable<Integer, Drawable>();
	public AlertDialog m_modalDialog;
	/**
	 * Content for the next modal dialog, read when HANDLER_MESSAGE_OPEN_MODAL_DIALOG is handled,
	 * so it must be filled in before handlerOpenModalDialog is called; a null m_buttonTwoText
	 * gives a single neutral button.
	 */
	public String m_modalDialogTitle;
	public String m_modalDialogText;
	public String m_buttonOneText;
	public String m_buttonTwoText;
	/**
	 * Invoked by reflection with a null receiver and the clicked button constant, so it has to be
	 * a static method taking one int or Integer parameter.
	 */
	public Method m_dialogCallback;
	public long m_lastDialogCloseAt = -Long.MAX_VALUE;			//System.currentTimeMillis(), to prevent rapid-toggling of dialogs
	/**
	 * Assumed true until sensor registration fails in registerSystemServices, which only ever
	 * clears it.
	 */
	public boolean m_accelerometerSupported = true;	
	public boolean m_gyroscopeSupported = true;
	public boolean m_multiTouchSupported;
	public boolean m_keyboardSupported;
	/**
	 * Starts true, so acquireWakeLock does nothing until gameEnabledWakeLock clears it.
	 */
	public boolean m_wakeLockDisabledByGame = true;
	public boolean m_gameIsFlipped;
	public boolean m_dmaVideoPending;
	public String m_locale;
	public String m_language;
	public String m_countryCode;
	public String m_deviceID;
	public String m_versionMajor;
	public String m_versionMinor;
	public String m_versionMicro;
	public String m_platformVersion;
	public String m_platformVersionLongform;	//holds Build.VERSION.RELEASE
	public int m_platformVersionI;				//same data as m_platformVersion, but as an int, for fast compares
	public String m_timezone;
	public String m_deviceModel; 
	public String m_packageID; 
	
	public FrameLayout gameViewParent;
	public GluCanvasOverlayGroup overlayGroup;
	public String m_facebookParam;			//required to send params across to Facebook thread
	
	/**
	 * Chooses the native library and the expected resource checksum and size by screen size, then
	 * turns LIBRARY into a path. On a 1280x800 screen one side is at least 1024, so index
	 * EXTENDED_LIBRARY_XGA_INDEX is read from all three GenSettings arrays. On an 800x480 screen
	 * idx stays -1 and the defaults are kept. The method reads instance, so it must run after
	 * onCreate has set it.
	 */
	public static final void setLibraryAndChecksum()
	{
		if( GenSettings.LIBRARY_ARRAY != null )
		{
			int idx = -1;
			if( ( instance.m_screenWidth < 1024 && instance.m_screenHeight < 1024 ) || GenSettings.LIBRARY_ARRAY.length < EXTENDED_LIBRARY_XGA_INDEX )
			{
				Debug.log( "~~ Loading default library." );
			}
			else
			{
				Debug.log( "Loading library: XGA." );
				idx = EXTENDED_LIBRARY_XGA_INDEX;
			}
			
			if( idx != -1 )
			{
				// The three GenSettings arrays are indexed in parallel, so each entry in
				// LIBRARY_ARRAY needs matching entries in CHECKSUM_ARRAY and FILE_LENGTH_ARRAY.
				LIBRARY = new String( GenSettings.LIBRARY_ARRAY[ idx ] );
				RES_FILE_CHECKSUM_TO_USE = GenSettings.CHECKSUM_ARRAY[ idx ];
				RES_FILE_SIZE_TO_USE = GenSettings.FILE_LENGTH_ARRAY[ idx ];
			}
		}
		//resolve the library inside the app's lib directory; a second start keeps only the file name
		LIBRARY = GluUtil.replaceAllNotRegex( GluUtil.filePathWithEnder( instance.getCacheDir().getAbsolutePath() ), "/cache", "/lib" ) + GluUtil.getRelativeFilename( LIBRARY );
	}
	
	/**
	 * Always leaves m_lowEndBuild false; the value reaches native through
	 * setJavaGeneratedConstants in loadResourceMenu.
	 */
	public void determineLowEndBuild()
	{
		m_lowEndBuild = false;
	}
	
	public static final int ORIENTATION_SWITCH_THRESHOLD = 3000;
	
	/**
	 * Moves plain files from the old save directory into the current one, deletes .big resource
	 * files instead of moving them, and leaves subdirectories untouched. If the old directory
	 * holds a save file and deer4.big, the .big is deleted and the save file is copied, then
	 * removed. A failed copy keeps the old file, so the move is tried again on the next start.
	 */
	public void fixDirectoryPaths()
	{
		File oldDir = new File( GluUtil.getOldLocalSaveDirectory() );
		File newDir = new File( GluUtil.getLocalSaveDirectory() );
		
		Debug.log( "Save dir: " + GluUtil.getLocalSaveDirectory() );
		
		// The new directory is not created here; when it is missing the method only logs and
		// leaves the old files where they are.
		if( newDir.exists() == false )
		{
			Debug.log( "Serious error: Cannot create a local save directory!" ); 
		}
		else
		{
			File f[] = oldDir.listFiles();
			if( f == null ) return;		//old directory is missing or unreadable, nothing to move
			
			//check if we need to do the transfer
			if( f.length > 0 )
			{
				Debug.log( "Old location for save files found. Moving..." );
			}
			
			for( int i=0; i < f.length; i++ )
			{
				if( f[i].isDirectory() == false )
				{
					if( f[i].getAbsolutePath().endsWith( ".big" ) )
					{
						f[i].delete();		//remove old resource files
					}
					else
					{
						String relativeFilename = GluUtil.getRelativeFilename( f[i].getAbsolutePath() );
						
						if( GluUtil.copyFile( f[i], new File( GluUtil.filePathWithEnder( GluUtil.getLocalSaveDirectory() ) + relativeFilename ) ) )
						{	
							f[i].delete();		//copy was successful, remove old file
						}
						else
						{	Debug.log( relativeFilename + " copy failed somehow..." );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills the locale, device, version and platform fields that the rest of the app reads. The
	 * locale is the lower-case language code, so an English device gives "en", except Portuguese
	 * in Brazil, which becomes "ptbr".
	 */
	public void retrieveDeviceInformation()
	{			
		String locale = Locale.getDefault().getLanguage().toLowerCase();
		if( locale.equals( "pt" ) && Locale.getDefault().getCountry().toLowerCase().equals( "br" ) ) locale = "ptbr";
		Debug.log( "Locale found: " + locale + "   country=" + Locale.getDefault().getCountry() );
		
		m_locale = locale; 
		m_language = Locale.getDefault().getDisplayLanguage();
		
		m_countryCode = Locale.getDefault().getCountry();
		
		m_deviceID = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
		// A null ID is replaced so later string use always has a value.
		if( m_deviceID == null ) m_deviceID = "unknown";
		Debug.log( "UDID: " + m_deviceID );
		
		//parse version string, e.g. "1.0.1"
		m_versionMajor = "1"; m_versionMinor = "0"; m_versionMicro = "0";
		// Defaults stay for any part not parsed. For a version of "1.2", major becomes 1 and minor
		// 2, then elementAt(2) throws, the catch logs, and micro keeps "0".
		try
		{
			String version = GluUtil.grabVersionString();
			Debug.log( "Filtered version string: " + version );		
			Vector<String> versionTokens = GluUtil.simpleTokenizer( version, "." );
			m_versionMajor = versionTokens.elementAt( 0 ); 
			m_versionMinor = versionTokens.elementAt( 1 );
			m_versionMicro = versionTokens.elementAt( 2 );
			Debug.log( "Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro );
		}
		catch( Exception e )
		{
			Debug.log( "Warning: Version string unexpected format. Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro );
		}
		
		Debug.log( "Platform version codename: " + Build.VERSION.CODENAME );
		Debug.log( "Platform version incremental: " + Build.VERSION.INCREMENTAL );
		Debug.log( "Platform version release: " + Build.VERSION.RELEASE );
		Debug.log( "Platform model: " + Build.MODEL );
		Debug.log( "Platform version SDK: " + Build.VERSION.SDK );
		Debug.log( "Platform version SDK (int): " + Build.VERSION.SDK_INT );
		
		// The SDK level is kept both as a string and as an int; the int is what gets compared
		// against version codes, as in reportKeyboardState.
		m_platformVersion = "" + Build.VERSION.SDK_INT;
		m_platformVersionI = Build.VERSION.SDK_INT;
		m_platformVersionLongform = Build.VERSION.RELEASE;
		
		TimeZone tz = TimeZone.getDefault();
		// safeStringTruncate cuts both values to a fixed length: 99 characters for the zone ID and
		// 49 for the model name.
		m_timezone = GluUtil.safeStringTruncate( tz.getID(), 99 );
		Debug.log( "Time zone is: " + m_timezone );
		
		m_deviceModel = GluUtil.safeStringTruncate( Build.MODEL, 49 );
		Debug.log( "Passing as device model: " + m_deviceModel );
		
		m_packageID = getPackageName();
		
		// Runs last because it needs the model string and SDK level set just above.
		GluUtil.determineVideoPlaybackSettings( m_platformVersionI, m_deviceModel );
	}
	
	/**
	 * Method loadGame loads the game layout and retrieves
	 * references to its views
	 */
	public void loadGame()
	{
		// The object is not stored here; later code such as onPause reaches it through
		// DeviceSound.instance.
		new DeviceSound();
		
		Debug.printPathFiles();
		
		Window window = getWindow();
		window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// Replaces the resource view with the game layout; from here gameView is non-null, which
		// lets platformRequest open URLs in the internal web view.
		setContentView( R.layout.gameview );
		gameViewParent	 = findViewById( R.id.gameviewparent );
		overlayGroup	 = findViewById(R.id.canvasoverlaygroup);
		overlayGroup.init();
		
		gameView	= findViewById(R.id.gameview);
		new GluVideoView( this );
		
		GluAds.instance.createGameViewAds();
		
		gameView.init();
		gameViewParent.requestFocus();
	}//loadGame
	
	/**
	 * Method loadDummyView.  In order to init the JNI properly, we use this gl context
	 */
	public void loadDummyView()
	{
		// The dummy view becomes the whole content, and its renderer drives the next startup step
		// from onSurfaceCreated.
		setContentView(this.dummyView = new DummyGLView());
	}//loadDummyView
	
	/**
	 * Second startup stage, reached through HANDLER_MESSAGE_OPEN_RES_VIEW once the dummy GL
	 * surface exists. secondRoundCreate must run first because it resolves LIBRARY, and
	 * initJNILinkJ needs that path's bytes. A non-zero link result throws, so no resource view is
	 * loaded.
	 */
	public void loadResourceMenu()
	{
		Debug.log( "~~ loadResourceMenu()" );
		secondRoundCreate();
				
		getWindow().getWindowManager().getDefaultDisplay();
		
		int res = GluJNI.initJNILinkJ( GluUtil.stringToByteArray( LIBRARY ) );
		if( res != 0 )
		{
			throw new RuntimeException( "JNI link failed: " + res );
		}
		
		//call out as soon as we can, before stateful/parse operations.
		Configuration config = getResources().getConfiguration();
		// Any keyboard type other than KEYBOARD_NOKEYS, such as QWERTY or 12-key, counts as
		// supported.
		m_keyboardSupported = (config.keyboard == Configuration.KEYBOARD_NOKEYS) ? false : true;
		Debug.log( "Keyboard: " + m_keyboardSupported );
		
		//this is done early on so other function calls after this will work
		GluJNI.setJavaGeneratedConstants( GluAds.ADS_ENABLED ? 1 : 0, 0, m_lowEndBuild ? 1 : 0, 
				m_supportsAtitcCompression ? 1 : 0, m_keyboardSupported ? 1 : 0, m_accelerometerSupported ? 1 : 0, 
				m_gyroscopeSupported ? 1 : 0, m_multiTouchSupported ? 1 : 0 );	
		
		// The constants just sent include m_supportsAtitcCompression from the dummy renderer and
		// the sensor and touch flags found earlier; the second argument is always 0.
		setContentView(R.layout.resourceview);
		initialMenuView = findViewById( R.id.resview );
		GluAds.instance.createAds();
		
		initialMenuView.init( GluUtil.getScreenWidth(), GluUtil.getScreenHeight() );
		initialMenuView.requestFocus();
		
		// The GL view is no longer the content, so the reference is dropped; dummyView is null
		// from here on.
		this.dummyView = null;
	}//loadResourceMenu
	
	/**
	 *  Method onCreate sets up the singletons, device information and
	 *  native properties, then loads the dummy GL view
	 *  @param  inState Persisted state of app
	 */
	@Override
	public void onCreate(Bundle inState)
	{
		Debug.log( "~~ onCreate" ); 
		super.onCreate(inState);
		
		// Statics survive when the activity is recreated in the same process, so leftovers from an
		// earlier instance are cleared before instance is set.
		destroySingletons();
		
		instance = this;
		// Because the dialog timer starts now, a modal dialog requested within DIALOG_LIMIT_TIMER
		// of creation waits out the rest of that second.
		m_lastDialogCloseAt = System.currentTimeMillis();
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		m_screenWidth		= display.getWidth();
		m_screenHeight	= display.getHeight();		
		
		// destroySingletons does not clear GluPush, so an existing one is reused and only
		// initialised again.
		if( GluPush.instance == null ) new GluPush();
		GluPush.instance.init();
		
		fixDirectoryPaths();
		retrieveDeviceInformation();
		GluUtil.createRandomizer();
		
		// requestWindowFeature has to come before any content is set, and content is first set
		// later in loadDummyView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		GluUtil.copyPropertiesFileToNative();
		m_nativeProperties = GluUtil.getNativeProperties();
		
		new GluFBConnect();
		new GluIAP();
		new GluTapjoy();
		
		determineLowEndBuild();
		
		new GluAds();
		
		GlobalNavActivity.createEventsArray();
		m_multiTouchSupported = GluUtil.determineMultiTouchPossible();
		
		// Without the resource URL key, startup stops with a RuntimeException; which key is
		// required depends on RES_FILE_URL_KEY_TO_USE.
		if( m_nativeProperties == null || m_nativeProperties.get( RES_FILE_URL_KEY_TO_USE ) == null )
		{
			throw new RuntimeException( "Critical key: " + RES_FILE_URL_KEY_TO_USE + " missing!" );
		}

		Debug.log( "Resource URL: " + m_nativeProperties.get( RES_FILE_URL_KEY_TO_USE ) );
		loadDummyView();
	}//onCreate

	/**
	 * Called from loadResourceMenu, after the dummy renderer may have updated the screen size that
	 * setLibraryAndChecksum compares. The backup-policy notice is shown only when nothing was
	 * restored from the SD card.
	 */
	public void secondRoundCreate()
	{
		Debug.log( "~~ secondRoundCreate()" );		
		setLibraryAndChecksum();
		if( NO_PRIMARY_RESOURCE == false ) 
		{
			new GluDownloadResMgr();
		}
		
		if( GluUtil.restoreFilesFromSDCard() )
		{
			GluUtil.notifyUserOfDataRestore();
		}
		else
		{
			GluUtil.discloseDataBackupPolicy();
		}
	}//secondRoundCreate
	
	/**
	 * Both web view methods only toggle the overlay child; openWebView expects the URL to be
	 * loaded already, as platformRequest does.
	 */
	public void openWebView()
	{
		GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW, true );
	}
	
	public void closeWebView()
	{
		GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW, false );
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and every case below runs on the UI thread, whichever thread called the sender methods. Each
	 * public sender posts an empty message carrying one of the HANDLER_MESSAGE codes.
	 */
	public Handler m_viewManipulationHandler = new Handler() 
	{ 
		@Override
		public void handleMessage( Message msg ) 
		{				
			int messageType = msg.what;
			Debug.log( "~~ handleMessage(" + messageType + ")" );
			if( messageType == HANDLER_MESSAGE_START_GAME )
			{
				loadGame();		
			}
			else if( messageType == HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW )
			{
				if( GluUtil.shouldUseDeviceMovieActivity() )
				{
					// Uses request code 1; the result comes back through onActivityResult, which
					// answers any result with SYSTEM_EVENT_IAP_RESUME.
					Intent dmaIntent = new Intent( GameLet.instance, DeviceMovieActivity.class );
					GameLet.instance.startActivityForResult( dmaIntent, 1 );
				}
				else
				{
					GluVideoView.instance.initVideo();
				}
			}
			else if( messageType == HANDLER_MESSAGE_END_MOVIE_VIEW )
			{
				if( GluUtil.shouldUseDeviceMovieActivity() == false && GluVideoView.instance != null )
				{
					GluVideoView.instance.destroyVideo();
				}
			}
			else if( messageType == HANDLER_MESSAGE_FACEBOOK_LOGIN )
			{
				GluFBConnect.instance.login();
			}
			else if( messageType == HANDLER_MESSAGE_FACEBOOK_LOGOUT )
			{
				GluFBConnect.instance.logout();
			}
			else if( messageType == HANDLER_MESSAGE_FACEBOOK_REQUEST )
			{
				// m_facebookParam is read when the message is handled, not when it is sent, so if
				// two requests are posted before this runs, both use the later value.
				GluFBConnect.instance.request(m_facebookParam);
			}
			else if( messageType == HANDLER_MESSAGE_FACEBOOK_SENDFEED )
			{
				GluFBConnect.instance.sendFeed(m_facebookParam);
			}
			else if( messageType == HANDLER_MESSAGE_FACEBOOK_SENDINVITE )
			{
				GluFBConnect.instance.sendInvite(m_facebookParam);
			}
			else if( messageType == HANDLER_MESSAGE_IAP_OPEN_DIALOG )
			{
				GluIAP.instance.showPaymentSelectionDialog();				
			}
			else if( messageType == HANDLER_MESSAGE_IAP_DISMISS_DIALOG )
			{
				GluIAP.instance.dismissDialog();
			}		
			else if( messageType == HANDLER_MESSAGE_GNS_OPEN_DIALOG )
			{
				GlobalNav.instance.showGlobalNavDialog();
			}
			else if( messageType == HANDLER_MESSAGE_GNS_CLOSE_DIALOG )
			{
				GlobalNav.instance.dismissDialog();
			}
			else if( messageType == HANDLER_MESSAGE_OPEN_RES_VIEW )
			{
				GameLet.instance.loadResourceMenu();	
				GluOpenFeint.initialize();
			}
			else if( messageType == HANDLER_MESSAGE_OPEN_MODAL_DIALOG )
			{
				// A new dialog is built only when none is showing, so an open request that arrives
				// while one is visible is dropped.
				if( m_modalDialog == null || m_modalDialog.isShowing() == false )
				{
					//guard against rapid open-close calls
					int timeSinceLastClose = (int)( System.currentTimeMillis() - m_lastDialogCloseAt );
					if( timeSinceLastClose < DIALOG_LIMIT_TIMER )
					{
						GluUtil.sleep( DIALOG_LIMIT_TIMER - timeSinceLastClose );
					}
					
					AlertDialog.Builder adb = new AlertDialog.Builder( GameLet.instance );
					adb.setCancelable( true );
					adb.setOnCancelListener( GameLet.instance );		//fires when the back button is pressed, helps with rapidtoggle
					m_modalDialog = adb.create();
					
					m_modalDialog.setTitle( m_modalDialogTitle );
					m_modalDialog.setMessage( m_modalDialogText );
					
					// With one label the button is BUTTON_NEUTRAL; with two they are
					// BUTTON_POSITIVE and BUTTON_NEGATIVE, and that constant is what onClick
					// passes to m_dialogCallback.
					if( m_buttonTwoText == null ) 
					{
						m_modalDialog.setButton( DialogInterface.BUTTON_NEUTRAL, m_buttonOneText, GameLet.instance );
					}
					else
					{
						m_modalDialog.setButton( DialogInterface.BUTTON_POSITIVE, m_buttonOneText, GameLet.instance );
						m_modalDialog.setButton( DialogInterface.BUTTON_NEGATIVE, m_buttonTwoText, GameLet.instance );
					}

					m_modalDialog.show();
				}
			}
			else if( messageType == HANDLER_MESSAGE_CLOSE_MODAL_DIALOG )
			{
				if( m_modalDialog != null && m_modalDialog.isShowing() )
				{
					// The close time is recorded before dismissing, so the next open request is
					// throttled from this moment.
					handleModalDialogClosed();
					m_modalDialog.dismiss();
				}
			}
			else if( messageType == HANDLER_MESSAGE_REQUEST_AIRMAIL )
			{
				GluPush.instance.userRequestedPush();
			}
			else if( messageType == HANDLER_MESSAGE_TAPJOY_INIT )
			{
				GluTapjoy.instance.initUserData();
			}
			else if( messageType == HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS )
			{
				GluTapjoy.instance.displayInterface();
			}
			else if( messageType == HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS )
			{
				GluTapjoy.instance.showIAPInterface();
			}
		}
	};//m_viewManipulationHandler
	
	/**
	 * Like the senders below, it only posts a message and returns at once; the work runs later on
	 * the main thread.
	 */
	public void startGame()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_START_GAME );
	}
	
	public void switchToMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW );
	}
	
	public void endMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_END_MOVIE_VIEW );
	}
	
	public void openIAPDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_IAP_OPEN_DIALOG );
	}
	
	public void closeIAPDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_IAP_DISMISS_DIALOG );
	}
	
	public void openGNSDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_GNS_OPEN_DIALOG );
	}
	
	public void closeGNSDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_GNS_CLOSE_DIALOG );
	}
	/**
	 * Called from the dummy renderer's GL thread; below Froyo the dummy view's render thread is
	 * paused before the switch message is posted.
	 */
	public void handlerSwitchToResView()
	{
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO )
		{
			dummyView.onPause();
		}
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_OPEN_RES_VIEW );
	}
	
	/**
	 * Requests that arrive after either side has started destroying are dropped, so no dialog
	 * opens on a closing activity.
	 */
	public void handlerOpenModalDialog()
	{
		if( destroyedFromNative == false && destroyedFromAndroid == false )
		{
			m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_OPEN_MODAL_DIALOG );
		}
	}
	
	public void handlerCloseModalDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_CLOSE_MODAL_DIALOG );
	}
	
	public void handlerRequestAirmail()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_REQUEST_AIRMAIL );
	}
	
	public void handlerInitTapjoyUserData()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_TAPJOY_INIT );
	}
	
	public void handlerDisplayTapjoyInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS );
	}
	
	public void handlerShowTapjoyIAPInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage( HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS );
	}
	
	/**
	 * Each close path records the time: the close message, a cancel from the back button, and a
	 * click with no usable callback.
	 */
	public void handleModalDialogClosed()
	{
		m_lastDialogCloseAt = System.currentTimeMillis();
	}
	
	//// DialogInterface.OnCancelListener ////
	@Override
	public void onCancel( DialogInterface dialog )
	{
		handleModalDialogClosed();
	}
	
	//// DialogInterface.OnClickListener ////
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// A click counts as handled only when the callback is invoked without throwing. Otherwise
		// this method records the close time and dismisses the dialog itself. When the callback
		// succeeds, no close time is recorded here.
		boolean fail = true;
		if( m_dialogCallback != null )
		{
			try
			{
				// A null receiver means the callback must be static, and which is boxed to Integer
				// for the call.
				m_dialogCallback.invoke( null, which );
				fail = false;
			}
			catch( Exception ex )
			{
				Debug.log( "Error: Exception with the modal dialog callback.", ex );
			}
		}
		
		if( fail )
		{
			Debug.log( "No callback provided (or usable) for this dialog. This onClick action will close the dialog." );
			handleModalDialogClosed();
			m_modalDialog.dismiss();
		}
	}
	
	/**
	 *  Method onStart
	 *  Called when the Activity starts. 
	 **/
	@Override
	public void onStart()
	{
		Debug.log( "~~ onStart" );
		super.onStart();
	}//onStart
	
	/**
	 * Game-side switch: disabling also releases any held lock, and enabling acquires one at once;
	 * later onResume and onPause calls follow this choice.
	 */
	public void gameDisabledWakeLock()
	{
		m_wakeLockDisabledByGame = true;
		releaseWakeLock();
	}
	
	public void gameEnabledWakeLock()
	{
		m_wakeLockDisabledByGame = false;
		acquireWakeLock();
	}
	
	public void releaseWakeLock()
	{
		// Releasing clears the field so acquireWakeLock can make a new lock; a second release call
		// does nothing.
		if( m_wakeLock != null )
		{
			m_wakeLock.release();
			m_wakeLock = null;
		}
	}
	
	public void acquireWakeLock()
	{
		if( m_wakeLock == null && m_wakeLockDisabledByGame == false )
		{
			// The lock keeps the screen on at full brightness while the activity is resumed and
			// the game has enabled it.
			m_wakeLock = ((PowerManager)getSystemService( POWER_SERVICE )).newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GluGame" );
			m_wakeLock.acquire();	//obtaining wake lock...
		}
	}
	
	/**
	 * Counterpart of registerSystemServices, called from onPause and onDestroy; with
	 * USE_ACCELEROMETER set to true the sensor branch always runs.
	 */
	public void releaseSystemServices()
	{
		releaseWakeLock();

		if( AUTOROTATE_TO_MATCH_USER_ORIENTATION || USE_ACCELEROMETER )
		{
			SensorManager sensorManager = (SensorManager) getSystemService( SENSOR_SERVICE );
			sensorManager.unregisterListener( this );
		}	
	}
	
	public void registerSystemServices()
	{
		acquireWakeLock();
		
		//--> sensor listener list
		if( AUTOROTATE_TO_MATCH_USER_ORIENTATION || USE_ACCELEROMETER )
		{
			Debug.log( "Registering accelerometer listener..." );
			SensorManager sensorManager = (SensorManager)getSystemService( SENSOR_SERVICE );
			// Registration is tried on each resume; a failure clears m_accelerometerSupported, and
			// a later successful registration does not set it again.
			if( sensorManager.registerListener( 
				this, 
				sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), 
				SensorManager.SENSOR_DELAY_GAME ) == false )
			{
				m_accelerometerSupported = false;
				Debug.log( "Failed to register listener for ACCELEROMETER." );
			}
		}	
	}
	
	/**
	 *  Method onPause is called when the app loses focus.
	 *  Suspends the native side once, if it is ready.
	 */
	@Override
	public void onPause()
	{
		Debug.log( "~~ onPause" );
		super.onPause();
		
		// Sensors and the wake lock are released on every pause, even before native is ready.
		releaseSystemServices();
		
		m_appPaused = true;
		if( nativeNotReady() == false )
		{
			// Native is suspended at most once. This flag stops a second suspend event when
			// onPause repeats before a resume.
			if( m_nativeSuspended == false ) 	//important
			{
				DeviceSound.instance.stop();
				GluUtil.hideKeyboard();
				
				if( GluView.instance != null )
				{
					GluView.instance.onPause();
				}
				
				m_nativeSuspended = true;
				// The flag is set before the event is sent, and onResume clears it only while
				// native is ready.
				GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_SUSPEND );
			}
		}
	}//onPause
		
	/**
	 *  Method onResume is called when the app regains focus or
	 *  resumes after the Activity is restarted
	 */
	@Override
	public void onResume()
	{
		Debug.log( "~~ onResume" );
		super.onResume();
		
		registerSystemServices();
		
		m_appPaused = false;
		// Clears the suspend flag so the next onPause can suspend native again; if native is not
		// ready, the flag keeps its value.
		if( nativeNotReady() == false )
		{
			if( m_nativeSuspended == true )		//important
			{
				m_nativeSuspended = false;				
			}
		}
	}//onResume
	
	/**
	 *  Method onDestroy is called when the app is being
	 *  destroyed by the OS.
	 */
	@Override
	public void onDestroy()
	{
		Debug.log( "~~ onDestroy" );

		Debug.log( "Deleting cache files. (i.e. web history)" );
		GluUtil.rmrf( getCacheDir() );
		
		releaseSystemServices();
		
		// Saved before destroySingletons clears GluDownloadResMgr.instance.
		if( GluDownloadResMgr.instance != null ) GluDownloadResMgr.instance.saveFile();
		// SYSTEM_EVENT_DESTROY is sent only when JNI was linked and neither side has started
		// destroying. onNativeDestroyed sets destroyedFromNative first, so an exit started by
		// native skips it.
		if( instance.m_JNIinit && destroyedFromNative == false && destroyedFromAndroid == false )
		{
			destroyedFromAndroid = true;	//set to true so the destroy event is sent only once
			GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_DESTROY );		//tells native side to dispose of resources
		}
		
		// The backup runs after the destroy event, if any, has been sent to native.
		GluUtil.backupSaveFilesToSDCard();
		GluUtil.hideKeyboard();
		// Clearing the singletons last leaves instance null, so code that goes through
		// GameLet.instance cannot use this activity afterwards.
		destroySingletons();
		
		super.onDestroy();		
	}
	
	/**
	 * Nulls the static instance fields that this activity relies on, so a new activity starts
	 * without them; GluPush and GluTapjoy are not in the list and persist.
	 */
	public void destroySingletons()
	{
		ResFileDownloadView.instance 			= null;
		GameRenderer.instance 					= null;
		GluVideoView.instance 					= null;
		GluView.instance							= null;
		GluWebView.instance						= null;
		GluCanvasOverlayGroup.instance		= null;
		GluAds.instance 							= null;
		DMAVideoView.instance					= null;
		DeviceMovieActivity.instance 			= null;
		DeviceSound.instance						= null;
		GluPaypal.instance						= null;
		GluIAP.instance							= null;
		GluFBConnect.instance					= null;
		GNSWidgetCollection.instance			= null;
		GlobalNav.instance						= null;
		GluDownloadResMgr.instance				= null;
		
		instance = null;
	}
	
	/**
	 *  Method onStop is called when the app minimizes or
	 *	the activity window is no longer visible to the user
	 **/
	@Override
	public void onStop()
	{
		Debug.log( "~~ onStop" );
		super.onStop();
	}//onStop
	
	/**
	 *  Method onRestart is called when the app window is restarted after
	 *  the existing corresponding window has been stopped
	 **/
	@Override
	public void onRestart()
	{
		Debug.log( "~~ onRestart" );
		super.onRestart();
	}//onRestart
	
	/**
	 *  Method onAccuracyChanged is required by SensorEventListener.  Not currently implemented.
	 *  @param  s   default android Sensor object
	 *  @param  accuracy    int corresponding to accuracy changed.
	 */
	//// SensorEventListener ////
	@Override
	public void onAccuracyChanged( Sensor s, int accuracy )
	{
		if( instance.nativeNotReady() ) return;
	}//onAccuracyChanged
	
	/**
	 *  Method onSensorChanged reports accelerometer values to the native side.
	 *  @param  event   default android event
	 */
	//// SensorEventListener ////
	@Override
	public void onSensorChanged( SensorEvent event )
	{
		if( instance.nativeNotReady() ) return;
		
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		
		if( sensorType == Sensor.TYPE_ACCELEROMETER )
		{
			//acceleration max = +-maximumRange, but if zero use earth gravity
			float maxRange = event.sensor.getMaximumRange();
			if( maxRange <= 0 ) maxRange = SensorManager.GRAVITY_EARTH;
			
			// With a maximum range of 19.6 and x = 9.8, fixed_x is built from -0.5. The signs of x
			// and z are flipped, and y is always divided by standard gravity, so y = 9.80665 gives
			// 1.0 whatever the range.
			int fixed_x = GluUtil.floatToFixed( -values[0] / maxRange );
			int fixed_y = GluUtil.floatToFixed( values[1] / SensorManager.GRAVITY_EARTH );
			int fixed_z = GluUtil.floatToFixed( -values[2] / maxRange );
			
			GluJNI.reportAccelerometerPosition( fixed_x, fixed_y, fixed_z );
		}
	}//onSensorChanged
	
	/**
	 *  Method onActivityResult returns the result passed from
	 *  another Activity back to this Activity.
	 *  @param  requestCode default android requestCode
	 *  @param  resultCode  the result code from another Activity
	 *  @param  data        default android Intent
	 */
	//// ActivityResultHandler ////
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Sends SYSTEM_EVENT_IAP_RESUME for any result, whatever the request or result code.
		GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_IAP_RESUME );
	}//onActivityResult
	
	public void onNativeDestroyed()
	{
		Debug.log( "~~ onNativeDestroyed" );
		// Set before finish() so that onDestroy does not send the destroy event back to native.
		destroyedFromNative = true; 
		if( GameRenderer.instance != null ) GameRenderer.instance.m_appDone = true;
		finishApp();
	}
	
	/**
	 * Only sets the flag; from then on nativeNotReady is true, so sensor events stop reaching
	 * native and onPause no longer suspends it.
	 */
	public void queueDestroy()
	{
		Debug.log( "~~ queueDestroy" );
		m_destroyQueued = true;
	}
	
	public void finishApp()
	{
		Debug.log( "finishApp() called" );
		finish();
	}
	
	/**
	 * True while JNI is not linked or once any destroy path has started; sensor callbacks, onPause
	 * and onResume skip their native calls while it holds.
	 */
	public boolean nativeNotReady()
	{
		return m_destroyQueued || destroyedFromNative || destroyedFromAndroid || m_JNIinit == false;
	}
	
	public boolean nativeSuspended()
	{
		return m_nativeSuspended;
	}
	
	/**
	 * Passing true for doNotUseInternalView sends the upsell URL to an external viewer even while
	 * the game view is up; a missing key gives null, and platformRequest then returns.
	 */
	public void moreGamesLaunch()
	{
		platformRequest( instance.m_nativeProperties.get( KEY_MORE_GAMES_URL ), false, true );	//false = no exit on url request
	}
	
	/**
	 * Opens the demo URL externally and then finishes the activity.
	 */
	public void upgradeLaunch()
	{
		platformRequest( instance.m_nativeProperties.get( KEY_UPGRADE_URL ), true );
	}
	
	public void platformRequest( String url, boolean exitOnLaunch )
	{
		platformRequest( url, exitOnLaunch, false );
	}
	
	/**
	 * Routes a URL three ways. A URL containing the payments marker goes to the IAP dialog. A
	 * request that keeps the app open, made after loadGame and without the external flag, opens
	 * the internal web view. Anything else starts an ACTION_VIEW intent in a new task. Before
	 * loadGame, gameView is null, so even requests that keep the app open go external.
	 */
	public void platformRequest( String url, boolean exitOnLaunch, boolean doNotUseInternalView )
	{
		if( url == null ) return;
		if( url.contains( "payments.example" ) )
		{
			Debug.log( "IAP url found: " + url );
			GluIAP.instance.m_url = url;
			instance.openIAPDialog();
		}
		else
		{
			Debug.log( "calling platorm request" );
			if( exitOnLaunch == false && gameView != null && doNotUseInternalView == false )
			{
				if( GluWebView.instance == null ) 
				{
					Debug.log( "Internal web view is null..." );
				}
				else
				{
					//load the URL and then open the webview
					GluWebView.instance.loadUrl( url );
					openWebView();
				}
			}
			else
			{
				try
				{
					Uri uri = Uri.parse( url );
					Intent i = new Intent( Intent.ACTION_VIEW, uri );
					i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					// If no activity can handle the URI, startActivity throws
					// ActivityNotFoundException, which is logged, and finishApp is skipped even
					// when exitOnLaunch is true.
					startActivity( i );  
					if( exitOnLaunch ) finishApp();
				}
				catch( Exception ex )
				{
					Debug.log( "" + ex );
				}
			}
		}
	}
	
	/**
	 *  Method onConfigurationChanged is a callback method that is invoked each
	 *  time the configuration changes.
	 *  @param  newConfig   an android Configuration object
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		// Only the one device family matched by isXperia reacts; other devices ignore
		// configuration changes here.
		if( isXperia() ) checkConfig( newConfig );
	}
	
	//cached result of isXperia()
	private static boolean xperia_verified = false;
	private static boolean is_xperia = false;

	/**
	 * The manufacturer and device checks run once per process; later calls return the cached
	 * result.
	 */
	public static boolean isXperia()
	{
		if( !xperia_verified )
		{
			is_xperia = android.os.Build.MANUFACTURER.equals( "Sony Ericsson" ) && android.os.Build.DEVICE.startsWith( "R800" );
			xperia_verified = true;
		}
		return is_xperia;
	}
	
	/**
	 *  Method checkConfig reports the Xperia keyboard state to the native side
	 *  @param  c   an android Configuration object
	 */
	public static void checkConfig( Configuration c )
	{
		if( isXperia() )
		{
			// NAVIGATIONHIDDEN_YES is reported as 0 and NAVIGATIONHIDDEN_NO as 1. Any other value
			// reports nothing.
			if( c.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES )
			{
				GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, 0, null );
			}
			else if( c.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO )
			{
				GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, 1, null );
			}
		}	
	}//checkConfig
	
	
	//Xperia reports keyboard hiding through navigationHidden instead of hardKeyboardHidden
	//this may get called multiple times, it only reports changes.
	public int m_keyboardState = -1;
	/**
	 * m_keyboardState starts at -1, so the first call reports the state unless the value read is
	 * also -1; later calls send an event only on a change. On the matched device at API 5 or
	 * later, navigationHidden is read through GluUtil's reflection helper instead of
	 * hardKeyboardHidden.
	 */
	public void reportKeyboardState()
	{
		if( isXperia() && (m_platformVersionI >= Build.VERSION_CODES.ECLAIR) )
		{
			int newKeyboardState = GluUtil.reflectedConfigurationNavigationHidden( getResources().getConfiguration() );
			boolean changed = false;
			if( m_keyboardState != newKeyboardState ) changed = true;
			m_keyboardState = newKeyboardState;
			if( changed )	GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, m_keyboardState == Configuration.NAVIGATIONHIDDEN_NO ? 1 : 0, null );
		}	
		else
		{
			// Native gets 1 only while a hardware keyboard is exposed.
			int newKeyboardState = getResources().getConfiguration().hardKeyboardHidden;
			boolean changed = false;
			if( m_keyboardState != newKeyboardState ) changed = true;
			m_keyboardState = newKeyboardState;
			if( changed )	GluJNI.systemEvent( GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0, null );
		}
	}//reportKeyboardState
	
	/**
	 *  Class DummyGLView creates a GL context to query GL capabilities
	 *  before the resource view is loaded.
	 */
    public class DummyGLView extends GLSurfaceView
    {
        /**
         * Uses GameLet.instance as its context, so it must be created after onCreate has set
         * instance.
         */
        public DummyGLView()
        {
            super( GameLet.instance );
            setRenderer( new GLSurfaceView.Renderer()
            {
            	@Override
				public void onSurfaceCreated( GL10 gl, EGLConfig config ) 
                {
                	// Runs on the GL thread once a context is current, which glGetString needs
                	// before it can return the extension list.
                	String extensions = gl.glGetString( GL10.GL_EXTENSIONS );       
                	Debug.log( "GL Extensions: " + extensions );
                
                	//check for ATITC texture compression support
                	GameLet.instance.m_supportsAtitcCompression = extensions.contains( "GL_ATI_texture_compression_atitc" );  
                
                	Debug.log( "This phone " + (GameLet.instance.m_supportsAtitcCompression ? "supports":"doesn't support") + " ATITC texture compression" );
                	// Posts to the main-thread handler; the resource view is loaded there, not on
                	// this thread.
                	GameLet.instance.handlerSwitchToResView();
                }
            	
                @Override
                public void onSurfaceChanged( GL10 gl, int w, int h )
                {
                	gl.glViewport(0, 0, w, h);
					Debug.log( "dummy onSurfaceChanged(" + w + ", " + h + ")" );
                	// Zero sizes are skipped, so the screen fields keep their earlier values.
                	if( w == 0 || h == 0 ) return;
                	
                	GameLet.instance.m_screenWidth	= w;
                	GameLet.instance.m_screenHeight	= h;
                }
                                
                @Override
                public void onDrawFrame( GL10 gl )
                {
                	// Clears to black every frame; nothing else is drawn while this view is shown.
                	gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
                	gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
                }
                
            });
            
            setFocusable( true );
            setFocusableInTouchMode( true );
        }
    }//DummyGLView
   	
}//class GameLet
