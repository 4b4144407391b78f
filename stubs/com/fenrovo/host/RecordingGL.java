// Stand-in for the device's OpenGL ES renderer (GL10): a recorder, not a renderer.
package com.fenrovo.host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES renderer, which can't run here and is not rebuilt: a plain
 * recorder behind GL10 that hands out texture names from glGenTextures, accepts every other call,
 * and counts what is drawn. Each glDrawArrays is kept with the texture bound (0 with texturing
 * off), the colour, and the sum of the translations since glLoadIdentity (rotations are ignored);
 * glClear starts a new frame's list.
 */
public class RecordingGL implements InvocationHandler
{
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	public final List<Draw> draws = new ArrayList<Draw>();
	public int drawCount;
	private int nextTexture = 1, boundTexture;
	private boolean textured;
	private float x, y, z, red, green, blue, alpha;

	public static class Draw
	{
		public int texture;
		public float x, y, z, red, green, blue, alpha;
	}

	/**
	 * Does the device's GL thread's part: a surface of width x height, then the given frames.
	 */
	public static RecordingGL render(GLSurfaceView.Renderer renderer, int width, int height, int frames)
	{
		RecordingGL rec = new RecordingGL();
		renderer.onSurfaceCreated(rec.gl, null);
		renderer.onSurfaceChanged(rec.gl, width, height);
		rec.frames(renderer, frames);
		return rec;
	}

	public void frames(GLSurfaceView.Renderer renderer, int frames)
	{
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(gl);
	}

	/**
	 * The draws of the last frame with this texture.
	 */
	public List<Draw> drawsOf(int texture)
	{
		List<Draw> found = new ArrayList<Draw>();
		for (Draw d : draws)
			if (d.texture == texture)
				found.add(d);
		return found;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a)
	{
		switch (method.getName()) {
		case "glGenTextures":
			for (int i = 0; i < (Integer) a[0]; i++) {
				if (a[1] instanceof int[])
					((int[]) a[1])[(Integer) a[2] + i] = nextTexture++;
				else
					((IntBuffer) a[1]).put(i, nextTexture++);
			}
			break;
		case "glBindTexture":
			boundTexture = (Integer) a[1];
			break;
		case "glEnable":
		case "glDisable":
			if ((Integer) a[0] == GL10.GL_TEXTURE_2D)
				textured = method.getName().equals("glEnable");
			break;
		case "glLoadIdentity":
			x = y = z = 0;
			break;
		// Translations are only summed here; GL10 multiplies them into the current matrix, so
		// rotations, scales and glPushMatrix or glPopMatrix would change them there.
		case "glTranslatef":
			x += (Float) a[0];
			y += (Float) a[1];
			z += (Float) a[2];
			break;
		case "glColor4f":
			red = (Float) a[0];
			green = (Float) a[1];
			blue = (Float) a[2];
			alpha = (Float) a[3];
			break;
		case "glClear":
			draws.clear();
			break;
		case "glDrawArrays":
			Draw d = new Draw();
			d.texture = textured ? boundTexture : 0;
			d.x = x;
			d.y = y;
			d.z = z;
			d.red = red;
			d.green = green;
			d.blue = blue;
			d.alpha = alpha;
			draws.add(d);
			drawCount++;
			break;
		}
		Class<?> type = method.getReturnType();
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
	}
}
