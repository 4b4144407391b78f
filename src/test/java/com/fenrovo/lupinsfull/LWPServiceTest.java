/*
 * Checks the full edition's live wallpaper. open() creates an engine from LWPService as the picker
 * would, after the test has seeded preferences. The test then draws frames with RecordingGL and
 * feeds in home-screen offsets and touches, as the launcher would. It covers which stored settings
 * are honoured, how the view trails the scroll, swipe scrolling, and the EGL colour depth chosen.
 */
package com.fenrovo.lupinsfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.host.RecordingGL;
import com.fenrovo.lupins.FinalEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LWPServiceTest
{
	static SharedPreferences.Editor prefs()
	{
		Context c = RuntimeEnvironment.getApplication();
		// Returns an editor, so callers chain their values and must commit() before the engine
		// reads them.
		return c.getSharedPreferences(c.getString(R.string.sharedPrefs), Context.MODE_PRIVATE).edit();
	}

	/** As the wallpaper picker would. */
	static GLLWPService.GLEngine open()
	{
		LWPService service = Robolectric.setupService(LWPService.class);
		GLLWPService.GLEngine wallpaper = (GLLWPService.GLEngine) service.onCreateEngine();
		// onCreate is called by hand with the engine's own surface holder; setupService does not
		// do this.
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		return wallpaper;
	}

	static void swipe(GLLWPService.GLEngine wallpaper, float fromX, float toX)
	{
		// A down and a move 10 ms apart at the same height, so only the x distance counts.
		wallpaper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		wallpaper.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 300, 0));
	}

	@Test
	public void drawsTheStoredSceneAndScrollsWithTheHomeScreen()
	{
		// unlock_settings lets the stored 22:00 take effect; without it the time stays 600
		// minutes, as the next test shows.
		prefs().putBoolean("unlock_settings", true).putInt("time_of_day", 22 * 60).putInt("bird_count", 5)
				.putInt("scroll_speed", 100).putInt("scroll_delay", 0).commit();
		GLLWPService.GLEngine wallpaper = open();
		wallpaper.engine.rand.setSeed(2); // the same lupins each run: a row shows one more or less as the view moves
		RecordingGL gl = RecordingGL.render(wallpaper.renderer, 480, 800, 2);

		FinalEngine scene = (FinalEngine) wallpaper.engine;
		assertEquals(1, gl.drawsOf(scene.moon.texture.textureId).size());
		assertTrue(gl.drawsOf(scene.sun.texture.textureId).isEmpty());
		assertEquals(5, scene.birds.size());
		int flower = scene.drawables.getPlanes(FlowerEngine.Flower.class)[0].texture.textureId;
		int lupins = gl.drawsOf(flower).size();
		// This is the baseline lupin count; later frames must never draw fewer.
		assertTrue(lupins > 5);

		// even at scroll delay 0 the view trails the home screen, and the lupins keep filling it
		for (int step = 1; step <= 10; step++) {
			// The offset is expected to be 5 times the home screen's x offset at scroll speed 100.
			// For example, step 3 gives 0.3 * 5 = 1.5.
			wallpaper.onOffsetsChanged(step / 10f, 0, .1f, 0, 0, 0);
			float target = step / 10f * 5;
			assertEquals(target, scene.offsetX, 1e-6);
			gl.frames(wallpaper.renderer, 1);
			// One frame after the jump, the view is still short of the target.
			assertTrue(scene.realOffsetX < target);
			gl.frames(wallpaper.renderer, 2);
			assertTrue(gl.drawsOf(flower).size() >= lupins);
		}
		// Once the offsets stop changing, 300 frames let the trailing view settle on the final
		// offset of 5.
		gl.frames(wallpaper.renderer, 300);
		assertEquals(5, scene.realOffsetX, 1e-3);
		assertTrue(gl.drawsOf(flower).size() >= lupins);
	}

	@Test
	public void storedTimeOfDayNeedsTheFullVersion()
	{
		prefs().putInt("time_of_day", 22 * 60).commit();
		GLLWPService.GLEngine wallpaper = open();
		RecordingGL gl = RecordingGL.render(wallpaper.renderer, 480, 800, 1);
		FinalEngine scene = (FinalEngine) wallpaper.engine;
		// Without unlock_settings the stored 22:00 is ignored and 600 minutes is used, so the sun
		// is drawn.
		assertEquals(600, scene.ls.timeOfDay);
		assertEquals(1, gl.drawsOf(scene.sun.texture.textureId).size());
	}

	@Test
	public void swipeScrollsOnlyWhenSwipeScrollingIsOn()
	{
		GLLWPService.GLEngine wallpaper = open();
		RecordingGL.render(wallpaper.renderer, 480, 800, 1);
		FlowerEngine scene = (FlowerEngine) wallpaper.engine;

		swipe(wallpaper, 100, 160);
		// Swipe scrolling is off by default, so touches leave the offset at 0.
		assertEquals(0, scene.offsetX, 0);

		// This is committed while the engine is already running, and the next swipe is expected to
		// scroll, so the setting takes effect without reopening.
		prefs().putBoolean("swipe_scroll", true).commit();
		swipe(wallpaper, 100, 160);
		// A 60-pixel swipe to the right moves the offset left. At scroll speed 100 that is -60 /
		// 600 * 5 = -0.5.
		assertEquals(-60 / 600f * 5 * scene.fs.scrollSpeed / 100f, scene.offsetX, 1e-6);
		// With swipe scrolling on, home-screen offsets are expected to be ignored, leaving the
		// offset where the swipe put it.
		wallpaper.onOffsetsChanged(.9f, 0, .25f, 0, 0, 0);
		assertEquals(-60 / 600f * 5 * scene.fs.scrollSpeed / 100f, scene.offsetX, 1e-6);
	}

	@Test
	public void trueColourAsksForA8888Surface()
	{
		// This reads GLSurfaceView's private config chooser by reflection. Without true_color it
		// asks for no alpha bits; each open() builds a new view from the current preferences.
		Object chooser = ReflectionHelpers.getField(open().glView, "mEGLConfigChooser");
		assertEquals(0, (int) ReflectionHelpers.getField(chooser, "mAlphaSize"));
		prefs().putBoolean("true_color", true).commit();
		chooser = ReflectionHelpers.getField(open().glView, "mEGLConfigChooser");
		assertEquals(8, (int) ReflectionHelpers.getField(chooser, "mAlphaSize"));
		assertEquals(8, (int) ReflectionHelpers.getField(chooser, "mRedSize"));
	}
}
