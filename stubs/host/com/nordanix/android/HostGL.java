package com.nordanix.android;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL on the Robolectric host, which creates no GL surfaces. The host
 * (the start and the tests) hands this GL10 to the renderers: glGetString answers a plain
 * extension list, the drawing calls do nothing.
 */
public class HostGL
{
	public static final String EXTENSIONS = "GL_OES_host_stand_in";

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			( proxy, method, args ) -> method.getReturnType() == String.class ? EXTENSIONS : null );
	}
}
