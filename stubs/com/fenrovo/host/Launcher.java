// The start: does the host's part, with Robolectric standing in for Android.
package com.fenrovo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.landscapewallpaper.LandscapeActivity;
import com.fenrovo.lupins.GLActivity;
import com.fenrovo.lupinsfull.LWPActivity;
import com.fenrovo.lupinsfull.LWPService;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, with Robolectric standing in for Android: does the host's part and prints what each
 * edition shows. free opens GLActivity as Android would; full opens LWPActivity and creates the
 * wallpaper engine from LWPService as the wallpaper picker would. Each GL view gets a 480x800
 * surface and frames through the GL10 stand-in, as the device's GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launcher
{
	@Test
	public void free() throws IOException
	{
		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();
		showSettings(screen, "free");
		showScene(screen.engine, RecordingGL.render(screen.renderer, 480, 800, 5));
		screen.btnUnlockSettings.performClick();
		System.out.println("full-version button opens: " + shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void full() throws IOException
	{
		LWPActivity screen = Robolectric.buildActivity(LWPActivity.class).setup().get();
		showSettings(screen, "full");
		showScene(screen.engine, RecordingGL.render(screen.renderer, 480, 800, 5));
		screen.btnSetWallpaper.performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		System.out.println("set-wallpaper button opens: " + picker.getAction() + " for "
				+ picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		System.out.println("\n== wallpaper (LWPService) ==");
		LWPService service = Robolectric.setupService(LWPService.class);
		GLLWPService.GLEngine wallpaper = (GLLWPService.GLEngine) service.onCreateEngine();
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		wallpaper.onVisibilityChanged(true);
		RecordingGL gl = RecordingGL.render(wallpaper.renderer, 480, 800, 5);
		showScene((FlowerEngine) wallpaper.engine, gl);
		wallpaper.onOffsetsChanged(.5f, 0, .25f, 0, 0, 0);
		gl.frames(wallpaper.renderer, 3);
		System.out.println("home screen offset 0.5: offsetX " + wallpaper.engine.offsetX + ", view at realOffsetX "
				+ wallpaper.engine.realOffsetX + " after 3 frames");
		wallpaper.onDestroy();
	}

	static void showSettings(LandscapeActivity screen, String edition) throws IOException
	{
		System.out.println("\n== " + edition + " edition: settings screen (" + screen.getClass().getName() + ") ==");
		for (int id : new int[] {com.fenrovo.lupins.R.id.btnSkyTimeLightSettings, com.fenrovo.lupins.R.id.btnMoonSunSettings,
				com.fenrovo.lupins.R.id.btnFlowerSettings, com.fenrovo.lupins.R.id.btnWallpaperSettings})
			screen.findViewById(id).performClick();
		View content = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		print(content);
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content.layout(0, 0, 480, content.getMeasuredHeight());
		Bitmap bmp = Bitmap.createBitmap(480, content.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		String file = "target/" + edition + "-settings.png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture of the screen: " + file + ")");
	}

	static void print(View v)
	{
		if (v.getVisibility() == View.GONE)
			return;
		String locked = v.isEnabled() ? "" : "  (locked)";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		} else if (v instanceof CheckBox) {
			System.out.println("  [" + (((CheckBox) v).isChecked() ? "x" : " ") + "] " + ((CheckBox) v).getText() + locked);
		} else if (v instanceof Button) {
			System.out.println("<" + ((Button) v).getText() + ">");
		} else if (v instanceof TextView) {
			System.out.println("  " + ((TextView) v).getText() + locked);
		} else if (v instanceof SeekBar) {
			System.out.println("      slider " + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax() + locked);
		}
	}

	static void showScene(FlowerEngine e, RecordingGL gl)
	{
		int planted = 0, drawn = 0;
		for (Sprite s : e.sprites) {
			if (s instanceof FlowerEngine.Flower) {
				planted++;
			}
		}
		for (Plane p : e.drawables.getPlanes(FlowerEngine.Flower.class))
			drawn += gl.drawsOf(p.texture.textureId).size();
		System.out.println("scene after the frames (" + e.getClass().getSimpleName() + ", " + e.width + "x" + e.height + "):");
		System.out.println("  flowers planted " + planted + ", drawn " + drawn);
		System.out.printf("  time of day %d:%02d, sky colour #%08x%n", e.ls.timeOfDay / 60, e.ls.timeOfDay % 60,
				e.skyFader.interval.getColor());
		System.out.println("  sun drawn " + gl.drawsOf(e.sun.texture.textureId).size() + ", moon drawn "
				+ gl.drawsOf(e.moon.texture.textureId).size() + ", birds " + e.birds.size() + ", high cloud copies "
				+ gl.drawsOf(e.highClouds.texture.textureId).size() + ", low cloud copies "
				+ gl.drawsOf(e.lowClouds.texture.textureId).size());
		System.out.println("  " + gl.draws.size() + " draws in the last frame, " + gl.drawCount + " in all");
	}
}
