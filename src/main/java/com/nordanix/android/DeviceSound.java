package com.nordanix.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;

/**
 * The game's sound: the native side's PCM stream through an AudioTrack, the MP3 music through a
 * MediaPlayer, and vibration.
 */
public class DeviceSound
{
	public static DeviceSound instance = null;
	
	public boolean m_soundForcedByUser;
	
	public AudioTrack m_audioTrack;
	public volatile boolean m_streaming;
	public volatile boolean m_paused;
	public int m_bufferMillis;
	private byte[] m_audioData = new byte[0];
	
	public MediaPlayer m_mediaPlayer;
	public boolean m_mp3Enabled = true;
	public boolean m_mp3StoppedWithSound;
	public int m_mp3Volume = 100;
	
	public DeviceSound()
	{
		instance = this;
	}
	
	/**
	 * Opens a streaming AudioTrack for the native side's format (8 or 16 bits a sample) and starts
	 * asking the native side for data.
	 */
	public void initAudioPlayback( int channels, int format, int sampleRate )
	{
		if( m_audioTrack != null ) m_audioTrack.release();
		
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = format == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize( sampleRate, channelConfig, encoding );
		m_bufferMillis = Math.max( 10, bufferSize * 1000 / ( sampleRate * channels * ( format == 8 ? 1 : 2 ) ) );
		Debug.log( "Audio: " + channels + " channels, " + format + " bits, " + sampleRate + " Hz, buffer " + bufferSize );
		m_audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM );
		m_paused = false;
		startStreaming();
	}
	
	/**
	 * Plays the track unless the native side paused it and, while it streams and the game has not
	 * begun to end, asks the native side for data every half buffer.
	 */
	private void startStreaming()
	{
		if( m_paused == false ) m_audioTrack.play();
		if( m_streaming ) return;
		m_streaming = true;
		new Thread( () ->
		{
			while( m_streaming )
			{
				GameLet game = GameLet.instance;
				if( game == null || game.nativeNotReady() ) break;
				if( m_paused == false ) GluJNI.requestAudioData();
				GluUtil.sleep( m_bufferMillis / 2 );
			}
		}, "GluAudio" ).start();
	}
	
	/**
	 * A buffer of at least the requested size for the native side to fill.
	 */
	public byte[] getAudioDataArray( int requestedBytes )
	{
		if( m_audioData.length < requestedBytes ) m_audioData = new byte[ requestedBytes ];
		return m_audioData;
	}
	
	public void writeAudioData( byte[] data, int length )
	{
		if( m_audioTrack != null && m_paused == false ) m_audioTrack.write( data, 0, length );
	}
	
	public void pause()
	{
		m_paused = true;
		if( m_audioTrack != null ) m_audioTrack.pause();
	}
	
	public void resume()
	{
		m_paused = false;
		if( m_audioTrack != null ) m_audioTrack.play();
	}
	
	/**
	 * Stops the stream and pauses the music, which restart brings back.
	 */
	public void stop()
	{
		m_streaming = false;
		if( m_audioTrack != null ) m_audioTrack.stop();
		if( isMP3Playing() )
		{
			m_mediaPlayer.pause();
			m_mp3StoppedWithSound = true;
		}
	}
	
	/**
	 * Resumes the stream and the music that stop ended, once focus returns.
	 */
	public void restart()
	{
		if( m_audioTrack != null ) startStreaming();
		if( m_mp3StoppedWithSound && m_mediaPlayer != null ) m_mediaPlayer.start();
		m_mp3StoppedWithSound = false;
	}
	
	/**
	 * Volume in percent.
	 */
	public void setVolume( int volume )
	{
		if( m_audioTrack != null ) m_audioTrack.setVolume( volume / 100.0f );
	}
	
	/**
	 * Whether other music is playing, unless the user forced the game's sound.
	 */
	public static boolean isOEMAudioPlaying()
	{
		if( instance == null || instance.m_soundForcedByUser || instance.isMP3Playing() ) return false;
		return ( (AudioManager) GameLet.instance.getSystemService( Context.AUDIO_SERVICE ) ).isMusicActive();
	}
	
	/**
	 * Vibrates for the duration in milliseconds, or stops.
	 */
	public void vibrationEvent( boolean vibrate, int duration )
	{
		Vibrator vibrator = (Vibrator) GameLet.instance.getSystemService( Context.VIBRATOR_SERVICE );
		if( vibrate ) vibrator.vibrate( duration );
		else vibrator.cancel();
	}
	
	// // // MP3 music // // //
	
	/**
	 * Plays the named MP3 from the SD-card folder, unless music is disabled or other music plays
	 * and the game may not play over it.
	 */
	public void playMP3( String fileName, boolean playOverOEMAudio )
	{
		stopAndDestroyMP3();
		if( m_mp3Enabled == false || ( playOverOEMAudio == false && isOEMAudioPlaying() ) ) return;
		
		File f = new File( GluUtil.getSDCardPath() + GluUtil.getRelativeFilename( fileName ) );
		if( f.exists() == false )
		{
			Debug.log( "MP3 missing: " + f );
			return;
		}
		try
		{
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setDataSource( f.getAbsolutePath() );
			m_mediaPlayer.prepare();
			volumeSetMP3( m_mp3Volume );
			m_mediaPlayer.start();
		}
		catch( Exception e )
		{
			Debug.log( "MP3 failed: " + f, e );
			m_mediaPlayer = null;
		}
	}
	
	public void pauseMP3()
	{
		if( isMP3Playing() ) m_mediaPlayer.pause();
	}
	
	public void resumeMP3()
	{
		if( m_mediaPlayer != null ) m_mediaPlayer.start();
	}
	
	public void seekToMP3( int milliseconds )
	{
		if( m_mediaPlayer != null ) m_mediaPlayer.seekTo( milliseconds );
	}
	
	public void stopAndDestroyMP3()
	{
		if( m_mediaPlayer != null )
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		m_mp3StoppedWithSound = false;
	}
	
	public void disableMP3()
	{
		m_mp3Enabled = false;
		stopAndDestroyMP3();
	}
	
	public void enableMP3()
	{
		m_mp3Enabled = true;
	}
	
	public void volumeUpMP3( int step )
	{
		volumeSetMP3( m_mp3Volume + step );
	}
	
	public void volumeDownMP3( int step )
	{
		volumeSetMP3( m_mp3Volume - step );
	}
	
	public void volumeMinMP3( int unused )
	{
		volumeSetMP3( 0 );
	}
	
	public void volumeMaxMP3( int unused )
	{
		volumeSetMP3( 100 );
	}
	
	/**
	 * Music volume in percent, kept within 0 to 100.
	 */
	public void volumeSetMP3( int volume )
	{
		m_mp3Volume = Math.max( 0, Math.min( 100, volume ) );
		if( m_mediaPlayer != null ) m_mediaPlayer.setVolume( m_mp3Volume / 100.0f, m_mp3Volume / 100.0f );
	}
	
	public boolean isMP3Playing()
	{
		return m_mediaPlayer != null && m_mediaPlayer.isPlaying();
	}
}
