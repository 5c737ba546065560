package org.cocos2dx.lib;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the cocos2d-x engine's renderer: keeps the surface's size, and gives a GL whose
 * frame is one solid colour (glReadPixels fills it; every other call does nothing).
 */
public class Cocos2dxRenderer
{
	/** The solid frame colour, as RGBA bytes. */
	private static final byte[] FRAME_RGBA = { (byte) 0x20, (byte) 0x80, (byte) 0xE0, (byte) 0xFF };

	private static final GL10 sGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glReadPixels"))
				{
					ByteBuffer pixels = (ByteBuffer) args[6];
					int count = (Integer) args[2] * (Integer) args[3];
					for (int i = 0; i < count; i++)
						pixels.put(i * 4, FRAME_RGBA, 0, 4);
				}
				// Every other GL call does nothing, and glReadPixels ignores position, format and
				// type, unlike real GL.
				return null;
			});

	public int mScreenWidth = 0;
	public int mScreenHeight = 0;

	public static GL10 getCurrentGL()
	{
		return sGL;
	}
}
