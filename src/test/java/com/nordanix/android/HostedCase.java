package com.nordanix.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: a fresh GameHost around each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedCase
{
	protected GameHost host;
	
	@Before
	public void startHost() throws Exception
	{
		host = new GameHost();
	}
	
	@After
	public void stopHost()
	{
		host.stop();
	}
	
	/**
	 * How often the native stand-in saw a call since the last mark.
	 */
	protected int nativeCount( String call )
	{
		return host.nativeCalls().split( java.util.regex.Pattern.quote( call ), -1 ).length - 1;
	}
}
