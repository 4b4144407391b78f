/*
 * Runs a live wallpaper drawn by an OpenGL engine. onCreate calls init so a subclass can set
 * engineClass before the system asks for an engine. Each wallpaper engine then builds a renderer,
 * which creates and starts its own engine of that class, and a GL view that draws on the wallpaper
 * surface. Visibility changes pause or resume that view, launcher offsets pass straight to the
 * engine, and finger drags reach the engine as swipes measured between touch events.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.OpenGLRenderer;
import com.fenrovo.opengl.Settings;

/**
 * Live wallpaper that renders an engine of engineClass, which subclasses set in init().
 */
public class GLLWPService extends WallpaperService
{
	/**
	 * Instantiated by reflection through its no-argument constructor, so it must be set before
	 * onCreateEngine runs.
	 */
	public Class<? extends OpenGLEngine> engineClass;

	public void init()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		init();
	}

	@Override
	public Engine onCreateEngine()
	{
		return new GLEngine();
	}

	public class GLEngine extends Engine
	{
		public OpenGLEngine engine;
		public OpenGLRenderer renderer;
		public WallpaperGLSurfaceView glView;
		private float lastX, lastY;

		/**
		 * A GL view drawing on the wallpaper's own surface.
		 */
		public class WallpaperGLSurfaceView extends GLSurfaceView
		{
			public WallpaperGLSurfaceView(Context context)
			{
				super(context);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				return getSurfaceHolder();
			}

			public void onDestroy()
			{
				super.onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			renderer = new OpenGLRenderer(engineClass, GLLWPService.this);
			engine = renderer.engine;
			Settings stored = new Settings(GLLWPService.this);
			stored.load();
			glView = new WallpaperGLSurfaceView(GLLWPService.this);
			// Read once per engine: true colour asks for 8 bits per channel with alpha, otherwise
			// 16-bit RGB 565, both with a 16-bit depth buffer.
			if (stored.trueColor)
				glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			else
				glView.setEGLConfigChooser(5, 6, 5, 0, 16, 0);
			glView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			if (visible)
				glView.onResume();
			else
				glView.onPause();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset)
		{
			engine.setOffset(xOffset, yOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			// The last point is kept on every event, so a down resets it: down at x 100, then a
			// move to 130, swipes by 30.
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				engine.swipe(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			glView.onDestroy();
			glView = null;
		}
	}
}
