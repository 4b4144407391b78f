/*
 * Checks three GL building blocks: Util.colorTransition's channel-by-channel blend, Plane's
 * texture upload and coloured draw recorded by RecordingGL, and the renderer's per-frame wait set
 * by wallpaperPerformance.
 */
package com.fenrovo.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.host.RecordingGL;
import com.fenrovo.lupins.FinalEngine;
import com.zenmevia.game.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLLayerTest
{
	@Test
	public void colorTransitionBlendsEachChannel()
	{
		// -1 is 0xffffffff, and percent 0 returns the from colour unchanged.
		assertEquals(-1, Util.colorTransition(-1, 0xff000000, 0));
		assertEquals(0xff000000, Util.colorTransition(-1, 0xff000000, 1));
		// Each colour channel goes from 0xff to 0: 255 - 127.5 = 127.5, which rounds to 128, or
		// 0x80. Alpha is 0xff at both ends, so it stays.
		assertEquals(0xff808080, Util.colorTransition(-1, 0xff000000, .5f));
		// At 0.25, alpha 0 to 0xff gives 63.75, rounded to 0x40. Red 0xff to 0 gives 191.25,
		// rounded to 0xbf. Blue 0 to 0xff gives 0x40.
		assertEquals(0x40bf0040, Util.colorTransition(0x00ff0000, 0xff0000ff, .25f));
	}

	@Test
	public void planeUploadsItsBitmapAndDrawsInItsColour()
	{
		RecordingGL gl = new RecordingGL();
		Plane textured = new Plane(gl.gl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 2, 3, 1, 1);
		Plane plain = new Plane(gl.gl, null, 2, 3, 1, 1);
		assertNull(plain.texture);
		// RecordingGL hands out texture names from 1, so a non-zero name means glGenTextures ran
		// for the bitmap.
		assertNotEquals(0, textured.texture.textureId);

		textured.setSize(4, 1);
		// setSize leaves the constructor's size in origWidth and origHeight.
		assertEquals(2, textured.origWidth, 0);
		assertEquals(3, textured.origHeight, 0);

		// The recorder starts with texturing off and records texture 0 for draws until this call.
		gl.gl.glEnable(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D);
		textured.setColor(0x80ff0000);
		textured.draw(gl.gl);
		plain.draw(gl.gl);
		RecordingGL.Draw d = gl.draws.get(0);
		assertEquals(textured.texture.textureId, d.texture);
		// The red byte is 0xff, yet red is expected to be 128/255, equal to the alpha. The colour
		// is therefore expected to be multiplied by its alpha.
		assertEquals(128 / 255f, d.red, 1e-3);
		assertEquals(128 / 255f, d.alpha, 1e-3);
		assertEquals(0, d.green, 0);
		// The plane without a texture is expected to record texture 0, even though texturing was
		// enabled above.
		assertEquals(0, gl.draws.get(1).texture);
	}

	@Test
	public void rendererWaitsTheWallpaperPerformanceDelay()
	{
		FinalEngine scene = new FinalEngine();
		scene.start(RuntimeEnvironment.getApplication());
		OpenGLRenderer renderer = new OpenGLRenderer(scene);
		RecordingGL gl = RecordingGL.render(renderer, 480, 800, 1);
		((GLWallpaperSettings) scene.settings).wallpaperPerformance = 80;
		long start = System.nanoTime();
		gl.frames(renderer, 2);
		// At 80 per frame, two frames are expected to take at least 2 × 80 ms = 160,000,000 ns.
		// This is only a lower bound, so a slow machine still passes.
		assertTrue(System.nanoTime() - start >= 160_000_000L);
	}
}
