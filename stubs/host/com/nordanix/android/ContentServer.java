package com.nordanix.android;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the game's content server, which is not rebuilt: it serves the files of one folder
 * over HTTP on loopback only, at the port of the resource address in properties.dat.
 */
public class ContentServer
{
	public HttpServer m_server;

	public ContentServer( File folder, int port ) throws Exception
	{
		m_server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		m_server.createContext( "/", exchange ->
		{
			File f = new File( folder, new File( exchange.getRequestURI().getPath() ).getName() );
			if( !f.isFile() )
			{
				exchange.sendResponseHeaders( 404, -1 );
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders( 200, f.length() );
			try( OutputStream out = exchange.getResponseBody() )
			{
				Files.copy( f.toPath(), out );
			}
			catch( Exception e )
			{
				exchange.close();
			}
		} );
		m_server.start();
	}

	public void stop()
	{
		m_server.stop( 0 );
	}
}
