package com.nordanix.android;

import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Downloads the resource file and the optional media files into the SD-card folder, and keeps
 * which optional files the user declined in DOWNLOAD_STATUS_FILENAME.
 */
public class GluDownloadResMgr
{
	public static final int STATE_IDLE			= 0;
	public static final int STATE_DOWNLOADING	= 1;
	public static final int STATE_COMPLETE		= 2;
	public static final int STATE_FAILED		= 3;
	
	public static GluDownloadResMgr instance = null;
	
	public Vector<String> m_optionalUrls = new Vector<String>();
	public Vector<String> m_optionalFiles = new Vector<String>();
	public Vector<Long> m_optionalSizes = new Vector<Long>();
	public boolean[] m_declined;
	
	public volatile int m_state = STATE_IDLE;
	public volatile long m_bytesDone;
	public volatile long m_bytesTotal;
	
	/**
	 * Reads the optional files from the native properties and what was declined from the status file.
	 */
	public GluDownloadResMgr()
	{
		instance = this;
		for( int i = 0; GameLet.instance.m_nativeProperties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_URL + i ) != null; i++ )
		{
			m_optionalUrls.add( GameLet.instance.m_nativeProperties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_URL + i ) );
			m_optionalFiles.add( GameLet.instance.m_nativeProperties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_FILE + i ) );
			m_optionalSizes.add( Long.valueOf( GameLet.instance.m_nativeProperties.get( GameLet.KEY_PREFIX_OPTIONAL_RES_SIZE + i ) ) );
		}
		m_declined = new boolean[ m_optionalFiles.size() ];
		
		try( BufferedReader reader = new BufferedReader( new FileReader( statusFile() ) ) )
		{
			String name;
			while( ( name = reader.readLine() ) != null )
			{
				int i = m_optionalFiles.indexOf( name );
				if( i != -1 ) m_declined[i] = true;
			}
		}
		catch( IOException e )
		{
			Debug.log( "No download status yet." );
		}
	}
	
	private File statusFile()
	{
		return new File( GluUtil.filePathWithEnder( GluUtil.getLocalSaveDirectory() ) + GameLet.DOWNLOAD_STATUS_FILENAME );
	}
	
	/**
	 * Writes the names of the declined optional files to the status file.
	 */
	public void saveFile()
	{
		try( FileWriter writer = new FileWriter( statusFile() ) )
		{
			for( int i = 0; i < m_declined.length; i++ )
			{
				if( m_declined[i] ) writer.write( m_optionalFiles.elementAt( i ) + "\n" );
			}
		}
		catch( IOException e )
		{
			Debug.log( "Could not save the download status.", e );
		}
	}
	
	private static boolean hasSize( String name, long size )
	{
		return new File( GluUtil.getSDCardPath() + name ).length() == size;
	}
	
	/** Name, size and address of file i: the resource file for -1, else optional file i. */
	private String fileName( int i )
	{
		return i == -1 ? GameLet.RESOURCE_FILENAME : m_optionalFiles.elementAt( i );
	}
	
	private long fileSize( int i )
	{
		return i == -1 ? GameLet.RES_FILE_SIZE_TO_USE : m_optionalSizes.elementAt( i );
	}
	
	private String fileUrl( int i )
	{
		return i == -1 ? GameLet.instance.m_nativeProperties.get( GameLet.RES_FILE_URL_KEY_TO_USE ) : m_optionalUrls.elementAt( i );
	}
	
	/**
	 * The files that are not there at their sizes: the resource file (-1) and the optional files
	 * not declined.
	 */
	private Vector<Integer> missingFiles()
	{
		Vector<Integer> missing = new Vector<Integer>();
		for( int i = -1; i < m_declined.length; i++ )
		{
			if( ( i == -1 || m_declined[i] == false ) && hasSize( fileName( i ), fileSize( i ) ) == false ) missing.add( i );
		}
		return missing;
	}
	
	/**
	 * True when the resource file and every optional file not declined are there at their sizes.
	 */
	public boolean isComplete()
	{
		return missingFiles().isEmpty();
	}
	
	public boolean isOptionalFile( String name )
	{
		return m_optionalFiles.contains( name );
	}
	
	public boolean areAnyFilesDeclined()
	{
		for( int i = 0; i < m_declined.length; i++ )
		{
			if( m_declined[i] ) return true;
		}
		return false;
	}
	
	public int getProgressPercent()
	{
		return m_bytesTotal <= 0 ? 0 : (int)( 100 * m_bytesDone / m_bytesTotal );
	}
	
	/**
	 * Starts fetching what is missing in the background, unless a download is running.
	 */
	public synchronized void startDownload()
	{
		if( m_state == STATE_DOWNLOADING ) return;
		m_state = STATE_DOWNLOADING;
		new Thread( this::download, "GluDownload" ).start();
	}
	
	private void download()
	{
		Vector<Integer> missing = missingFiles();
		m_bytesDone = 0;
		m_bytesTotal = 0;
		for( int i = 0; i < missing.size(); i++ ) m_bytesTotal += fileSize( missing.elementAt( i ) );
		try
		{
			new File( GluUtil.getSDCardPath() ).mkdirs();
			for( int i = 0; i < missing.size(); i++ )
			{
				int file = missing.elementAt( i );
				fetch( fileUrl( file ), fileName( file ), fileSize( file ) );
			}
			m_state = STATE_COMPLETE;
		}
		catch( Exception e )
		{
			Debug.log( "Download failed: " + e );
			m_state = STATE_FAILED;
		}
		if( ResFileDownloadView.instance != null ) ResFileDownloadView.instance.downloadFinished();
	}
	
	/**
	 * Downloads one file to TEMP_FILENAME and renames it to its name once it has its full size.
	 */
	private void fetch( String url, String name, long size ) throws IOException
	{
		Debug.log( "Downloading " + url );
		File temp = new File( GluUtil.getSDCardPath() + GameLet.TEMP_FILENAME );
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		try( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( temp ) )
		{
			byte[] buffer = new byte[ 65536 ];
			int n;
			while( ( n = in.read( buffer ) ) != -1 )
			{
				out.write( buffer, 0, n );
				m_bytesDone += n;
			}
		}
		finally
		{
			connection.disconnect();
		}
		if( temp.length() != size || temp.renameTo( new File( GluUtil.getSDCardPath() + name ) ) == false )
		{
			throw new IOException( name + ": " + temp.length() + " of " + size + " bytes" );
		}
	}
	
	/**
	 * Asks whether to delete the optional media files.
	 */
	public void promptDeleteMediaDialog()
	{
		GluUtil.openYesNoDialog( R.string.IDS_DELETE_MEDIA_PROMPT, "GluDownloadResMgr", "deleteMediaDialogCallback" );
	}
	
	/**
	 * Yes deletes the optional files and records them declined.
	 */
	public static void deleteMediaDialogCallback( int button )
	{
		GameLet.instance.handlerCloseModalDialog();
		if( button != DialogInterface.BUTTON_POSITIVE ) return;
		for( int i = 0; i < instance.m_declined.length; i++ )
		{
			new File( GluUtil.getSDCardPath() + instance.m_optionalFiles.elementAt( i ) ).delete();
			instance.m_declined[i] = true;
		}
		instance.saveFile();
	}
	
	/**
	 * Asks whether to download the declined optional media files.
	 */
	public void promptEnableMediaDialog()
	{
		GluUtil.openYesNoDialog( R.string.IDS_ENABLE_MEDIA_PROMPT, "GluDownloadResMgr", "enableMediaDialogCallback" );
	}
	
	/**
	 * Yes clears the declined files and downloads them.
	 */
	public static void enableMediaDialogCallback( int button )
	{
		GameLet.instance.handlerCloseModalDialog();
		if( button != DialogInterface.BUTTON_POSITIVE ) return;
		instance.m_declined = new boolean[ instance.m_optionalFiles.size() ];
		instance.saveFile();
		instance.startDownload();
	}
}
