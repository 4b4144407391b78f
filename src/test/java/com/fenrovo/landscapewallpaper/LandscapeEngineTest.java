/*
 * Checks that FinalEngine draws its landscape according to its settings. Each test changes fields
 * of scene.ls or of the scene itself, runs frames through RecordingGL on a 480x800 surface, and
 * then reads either the recorded draws, grouped by texture name, or the sprites' positions. The
 * @Before method builds the engine, renderer and recorder again for every test, so no test sees
 * another's changes.
 */
package com.fenrovo.landscapewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.host.RecordingGL;
import com.fenrovo.lupins.FinalEngine;
import com.fenrovo.opengl.OpenGLRenderer;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandscapeEngineTest
{
	/**
	 * All three are replaced before every test; gl.draws holds only what was drawn since the
	 * renderer's last glClear.
	 */
	FinalEngine scene;
	OpenGLRenderer renderer;
	RecordingGL gl;

	@Before
	public void render()
	{
		scene = new FinalEngine();
		scene.start(RuntimeEnvironment.getApplication());
		renderer = new OpenGLRenderer(scene);
		gl = RecordingGL.render(renderer, 480, 800, 1);
		// Set after the first frame. The renderer waits this delay on each frame (see
		// GLLayerTest), so 0 keeps the thousands of frames run below fast.
		scene.fs.wallpaperPerformance = 0;
	}

	void frames(int n)
	{
		gl.frames(renderer, n);
	}

	int drawn(Plane p)
	{
		// Counts the last frame's draws that used this plane's texture name, so planes sharing a
		// texture are counted together. A plane with no texture throws a NullPointerException
		// here.
		return gl.drawsOf(p.texture.textureId).size();
	}

	@Test
	public void skySunAndMoonFollowTheTimeOfDay()
	{
		// Time of day is in minutes, so 12 * 60 is noon.
		scene.ls.timeOfDay = 12 * 60;
		frames(1);
		// The first draw of a frame is the sky: it is drawn with texturing off (texture 0) and is
		// checked by its red and blue channels.
		RecordingGL.Draw sky = gl.draws.get(0);
		assertEquals(0, sky.texture);
		assertEquals(0x6a / 255f, sky.red, 1e-3);
		assertEquals(0xe6 / 255f, sky.blue, 1e-3);
		assertEquals(1, drawn(scene.sun));
		// Since the sun is drawn once, this leaves exactly one draw with the sunshine texture.
		assertEquals(2, drawn(scene.sunshine) + drawn(scene.sun));
		assertEquals(0, drawn(scene.moon));
		// The y of a draw is the sum of glTranslatef calls since glLoadIdentity, so a lower sun
		// gives a smaller value.
		float noonY = gl.drawsOf(scene.sun.texture.textureId).get(0).y;

		scene.ls.timeOfDay = 8 * 60;
		frames(1);
		assertTrue(gl.drawsOf(scene.sun.texture.textureId).get(0).y < noonY);

		// Turning the sun off hides it even though the time is unchanged.
		scene.ls.sun = false;
		frames(1);
		assertEquals(0, drawn(scene.sun));

		scene.ls.timeOfDay = 0;
		frames(1);
		assertEquals(0x0b / 255f, gl.draws.get(0).red, 1e-3);
		assertEquals(1, drawn(scene.moon));
	}

	@Test
	public void skyColourBlendsBetweenKeyColours()
	{
		// Each expected colour below is either one of the key colours or exactly half way between
		// two of them. For example, 0xff000080 is half of 0xff in blue, which rounds to 0x80.
		ColorFader fader = new ColorFader(0xff000000, 0xff0000ff, 0xffffffff, 0xffff0000);
		fader.setValue(5 * LandscapeEngine.HOUR);
		assertEquals(0xff000080, fader.interval.getColor());
		fader.setValue(12 * LandscapeEngine.HOUR);
		assertEquals(0xffffffff, fader.interval.getColor());
		fader.setValue(20 * LandscapeEngine.HOUR);
		assertEquals(0xff800000, fader.interval.getColor());
		fader.setValue(23 * LandscapeEngine.HOUR);
		assertEquals(0xff000000, fader.interval.getColor());
	}

	@Test
	public void moonFollowsItsSettings()
	{
		scene.ls.timeOfDay = 0;
		scene.ls.moonHorizontal = 20;
		scene.ls.moonVertical = 20;
		scene.ls.moonSize = 10;
		frames(1);
		RecordingGL.Draw low = gl.drawsOf(scene.moon.texture.textureId).get(0);
		// The width is read from the plane itself, because RecordingGL records only translations
		// and colour, not size.
		float small = scene.moon.width;

		scene.ls.moonHorizontal = 80;
		scene.ls.moonVertical = 80;
		scene.ls.moonSize = 90;
		frames(1);
		RecordingGL.Draw high = gl.drawsOf(scene.moon.texture.textureId).get(0);
		assertTrue(high.x > low.x);
		assertTrue(high.y > low.y);
		assertTrue(scene.moon.width > small);
	}

	@Test
	public void cloudsDriftAtTheirSpeedAndNeverRunOut()
	{
		scene.ls.cloudSpeed = 0;
		float start = scene.highClouds1.x;
		frames(10);
		// A delta of 0: at cloud speed 0 the clouds must not move at all.
		assertEquals(start, scene.highClouds1.x, 0);

		scene.ls.cloudSpeed = 100;
		frames(10);
		// Clouds drift left, so start minus x is the distance covered in 10 frames at speed 100.
		float fast = start - scene.highClouds1.x;
		scene.ls.cloudSpeed = 50;
		frames(10);
		// Half the speed should cover half the distance. The total moved is fast + fast / 2, so
		// start - fast - x must equal fast / 2. This relies on the first 20 frames not wrapping.
		assertEquals(fast / 2, start - fast - scene.highClouds1.x, 1e-3);

		scene.ls.cloudSpeed = 100;
		// 5000 frames carry the clouds far past their own width, so this checks the wrap. The
		// first copy stays within [-width, 0], the second sits exactly one width to its right, and
		// the low clouds wrap the same way on y.
		frames(5000);
		assertTrue(scene.highClouds1.x >= -scene.highClouds.width && scene.highClouds1.x <= 0);
		assertEquals(scene.highClouds1.x + scene.highClouds.width, scene.highClouds2.x, 1e-3);
		assertTrue(scene.lowClouds1.y >= -scene.lowClouds.height && scene.lowClouds1.y <= 0);

		assertEquals(2, drawn(scene.highClouds));
		scene.ls.highClouds = false;
		frames(1);
		assertEquals(0, drawn(scene.highClouds));
		assertEquals(2, drawn(scene.lowClouds));
		scene.ls.lowClouds = false;
		frames(1);
		assertEquals(0, drawn(scene.lowClouds));
	}

	@Test
	public void birdCountSetsTheBirdsThatCrossTheSky()
	{
		scene.ls.birdCount = 6;
		// applySettings rebuilds the bird list from birdCount; setting the field alone is not
		// enough.
		scene.applySettings();
		frames(1);
		int crows = 0;
		// One crow draw is expected per bird, whichever crow planes they use.
		for (Plane p : scene.crows)
			crows += drawn(p);
		assertEquals(6, crows);

		LandscapeEngine.Bird bird = scene.birds.get(0);
		float x = bird.x;
		frames(1);
		assertTrue(bird.x > x);
		// The bird is placed where getX gives for (1, z, 1); one frame later it is expected back
		// below getX(0, z, 0).
		bird.x = scene.getX(1, bird.z, 1);
		frames(1);
		assertTrue(bird.x < scene.getX(0, bird.z, 0));

		scene.ls.birdCount = 2;
		scene.applySettings();
		assertEquals(2, scene.birds.size());
	}

	@Test
	public void viewTrailsTheOffsetByTheScrollDelay()
	{
		scene.ls.scrollDelay = 90;
		// Before this frame realOffsetX is 0, so at scroll delay 90 one frame covers 1/11 of the
		// way to offsetX.
		scene.setOffset(.4f, 0);
		frames(1);
		assertEquals(scene.offsetX / 11, scene.realOffsetX, 1e-5);
		// This guards the previous check, which would pass trivially if offsetX were 0.
		assertNotEquals(0, scene.offsetX, 0);

		scene.ls.scrollDelay = 0;
		float before = scene.realOffsetX;
		frames(1);
		// At scroll delay 0 a frame closes half the remaining gap. For example, 0.1 towards 0.5
		// gives 0.3.
		assertEquals((before + scene.offsetX) / 2, scene.realOffsetX, 1e-5);
	}

	@Test
	public void spritesMoveByDirectionAndDepth()
	{
		Sprite s = new Sprite(scene, scene.sun);
		s.z = -4;
		// At depth -4, move(0) leaves x at 0 and move(1) shifts it by 2 * aspect.
		s.move(0);
		assertEquals(0, s.x, 0);
		s.move(1);
		assertEquals(2 * scene.aspect, s.x, 1e-5);
	}

	@Test
	public void fillDrawCoversTheViewWidth()
	{
		Plane grass = scene.drawables.getPlanes(FlowerEngine.Grass.class)[0];
		for (float offset : new float[] {0, 1.3f, -7.9f}) {
			// Setting both offsets together removes the trailing, so the copies are placed for
			// exactly this offset.
			scene.offsetX = scene.realOffsetX = offset;
			frames(1);
			List<RecordingGL.Draw> copies = gl.drawsOf(grass.texture.textureId);
			// This is the half-width the test expects the view to have at the depth of the first
			// grass copy.
			float half = Math.abs(copies.get(0).z) * .415f * scene.aspect;
			assertTrue(copies.get(0).x - grass.width / 2 <= -half);
			assertTrue(copies.get(copies.size() - 1).x + grass.width / 2 >= half);
			// The first copy's x plus the offset must be a whole multiple of the grass width, so
			// the tiles stay fixed to the world and not to the screen.
			assertEquals(0, Math.IEEEremainder(copies.get(0).x + offset, grass.width), 1e-3);
		}
	}
}
