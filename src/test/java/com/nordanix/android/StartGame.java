package com.nordanix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start: GameLet launched from the launcher in its host, Robolectric, with no resource
 * file on the SD card, so that it is downloaded from the content server stand-in before the game
 * starts; then the GL surface and some frames. The log shows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		GameHost host = new GameHost();
		try
		{
			host.launch();
			host.reachGame();
			host.frames( 10 );
			host.m_controller.pause().stop().destroy();
		}
		finally
		{
			host.stop();
		}
	}
}
