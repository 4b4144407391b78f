package com.fenrovo.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.fenrovo.glwallpaper.GLWallpaperSettings;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders an engine on a GL surface: the settings screen's preview and the wallpaper both use it.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer
{
	public OpenGLEngine engine;

	public OpenGLRenderer(OpenGLEngine engine)
	{
		this.engine = engine;
	}

	/**
	 * Creates an engine of engineClass and starts it with the context.
	 */
	public OpenGLRenderer(Class<? extends OpenGLEngine> engineClass, Context context)
	{
		try {
			// engineClass needs an accessible no-argument constructor. Any reflection failure
			// becomes an IllegalStateException.
			engine = engineClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The engine starts here, before any GL surface exists.
		engine.start(context);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// With no depth test, draw order alone decides what covers what, so the sky must be drawn
		// first.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE as the source factor expects premultiplied colours, which Plane.draw supplies.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0, 0, 0, 1);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		engine.setSize(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		engine.draw(gl);
		// The stored wallpaper performance is the pause between frames.
		if (engine.settings instanceof GLWallpaperSettings) {
			int delay = ((GLWallpaperSettings) engine.settings).wallpaperPerformance;
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the GL thread can still see the request.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
