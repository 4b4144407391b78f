/*
 * Checks the settings screens of the free edition (GLActivity) and the full edition (LWPActivity),
 * built through Robolectric's activity lifecycle. It covers which controls are locked, which
 * intents the buttons start, how stored values are shown, and that changes reach the preview
 * engine and are still there after the screen is reopened. prefs() opens the same preferences file
 * the screens use, so tests can seed values before a screen is built or check what it saved.
 */
package com.fenrovo.lupins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.fenrovo.host.RecordingGL;
import com.fenrovo.lupinsfull.LWPActivity;
import com.fenrovo.lupinsfull.LWPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditionsTest
{
	static SharedPreferences prefs()
	{
		Context c = RuntimeEnvironment.getApplication();
		// The file name comes from R.string.sharedPrefs, which is the file the screens read and
		// write.
		return c.getSharedPreferences(c.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
	}

	/** As a finger would: moves the thumb and lets go. */
	static void drag(SeekBar sb, int progress)
	{
		// setProgress alone reports the change with fromUser false. The listener's
		// onStopTrackingTouch is then called by hand, so code that acts only when the finger lifts
		// also runs.
		sb.setProgress(progress);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
	}

	@Test
	public void freeEditionLocksPremiumControlsAndOffersTheFullVersion()
	{
		// setup() takes the activity through create, start, postCreate, resume and visible.
		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();

		assertTrue(screen.sbBirdCount.isEnabled());
		assertTrue(screen.sbFlowerCount.isEnabled());
		// In the free edition only the premium controls are disabled; bird and flower counts stay
		// usable.
		assertFalse(screen.sbTimeOfDay.isEnabled());
		assertFalse(screen.sbGroundAngle.isEnabled());
		assertFalse(screen.cbTrueColor.isEnabled());
		// The premium controls must come after the premium heading within the same parent layout.
		ViewGroup premium = (ViewGroup) screen.txtPremiumSettings.getParent();
		int heading = premium.indexOfChild(screen.txtPremiumSettings);
		assertTrue(premium.indexOfChild(screen.txtTimeOfDay) > heading);
		assertTrue(premium.indexOfChild(screen.sbTimeOfDay) > premium.indexOfChild(screen.txtTimeOfDay));
		assertEquals(View.GONE, screen.btnSetWallpaper.getVisibility());

		screen.btnUnlockSettings.performClick();
		// Robolectric records the started intent instead of opening the store, so its action and
		// URI can be checked.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.fenrovo.lupinsfull"), store.getData());
	}

	@Test
	public void freeEditionShowsStoredValuesButTheDefaultTimeOfDay()
	{
		// commit() writes synchronously, so the values are stored before the screen is built and
		// reads them.
		prefs().edit().putInt("time_of_day", 100).putInt("bird_count", 8).putBoolean("sun", false).commit();
		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();

		// The stored time of 100 is not shown: the free edition keeps 600 minutes (10:00).
		assertEquals(600, screen.sbTimeOfDay.getProgress());
		assertEquals(8, screen.sbBirdCount.getProgress());
		assertEquals("Birds: 8", screen.txtBirdCount.getText().toString());
		assertFalse(screen.cbSun.isChecked());
	}

	@Test
	public void fullEditionUnlocksEveryControlAndSetsTheWallpaper()
	{
		LWPActivity screen = Robolectric.buildActivity(LWPActivity.class).setup().get();

		assertTrue(screen.sbTimeOfDay.isEnabled());
		assertTrue(screen.sbGroundAngle.isEnabled());
		assertEquals(View.GONE, screen.txtPremiumSettings.getVisibility());
		assertEquals(View.GONE, screen.btnUnlockSettings.getVisibility());
		// With nothing stored, the full edition shows the default of 600 minutes as "Time of day:
		// 10:00".
		assertEquals("Time of day: 10:00", screen.txtTimeOfDay.getText().toString());

		screen.btnSetWallpaper.performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(screen, LWPService.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void changesReachThePreviewAndStayWhenReopened()
	{
		ActivityController<LWPActivity> controller = Robolectric.buildActivity(LWPActivity.class).setup();
		LWPActivity screen = controller.get();
		// The preview renderer only draws when this recorder asks for frames.
		RecordingGL gl = RecordingGL.render(screen.renderer, 480, 800, 1);

		// This is set straight on the settings object, not through a control. The reopened screen
		// is still expected to keep it, so saving has to cover fields that have no control.
		screen.settings.treeModel = 2;
		// 23 * 60 minutes is 23:00, which is why one moon draw is expected below.
		drag(screen.sbTimeOfDay, 23 * 60);
		drag(screen.sbBirdCount, 7);
		drag(screen.sbFlowerCount, 16);
		drag(screen.sbFlowerSize, 70);
		// The box starts checked: after this single click the preview draws no high clouds and the
		// reopened screen shows it unchecked.
		screen.cbHighClouds.performClick();
		gl.frames(screen.renderer, 1);

		FinalEngine engine = screen.engine;
		assertEquals(23 * 60, engine.ls.timeOfDay);
		assertEquals(7, engine.birds.size());
		assertEquals(16, engine.fs.flowerCount);
		assertTrue(gl.drawsOf(engine.highClouds.texture.textureId).isEmpty());
		assertEquals(1, gl.drawsOf(engine.moon.texture.textureId).size());
		// The first screen is taken through pause, stop and destroy before a new instance is
		// built, so the new one reads only what was saved.
		controller.pause().stop().destroy();

		LWPActivity again = Robolectric.buildActivity(LWPActivity.class).setup().get();
		assertEquals(23 * 60, again.sbTimeOfDay.getProgress());
		assertEquals(7, again.sbBirdCount.getProgress());
		assertEquals(16, again.sbFlowerCount.getProgress());
		assertEquals(70, again.sbFlowerSize.getProgress());
		assertFalse(again.cbHighClouds.isChecked());
		assertEquals(2, again.settings.treeModel);
	}

	@Test
	public void panelsOpenAndCloseFromTheirHeadings()
	{
		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();
		// The panels start closed, and each click on the heading toggles between GONE and VISIBLE.
		assertEquals(View.GONE, screen.llMoonSunSettings.getVisibility());
		screen.btnMoonSunSettings.performClick();
		assertEquals(View.VISIBLE, screen.llMoonSunSettings.getVisibility());
		screen.btnMoonSunSettings.performClick();
		assertEquals(View.GONE, screen.llMoonSunSettings.getVisibility());
	}

	@Test
	public void onlyAKnownBackgroundIsSaved()
	{
		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();
		// Background 4 is expected to be unknown, so nothing, not even flower_count, is written;
		// background 0 is known and saves it.
		screen.setBackground(4);
		assertFalse(prefs().contains("flower_count"));
		screen.setBackground(0);
		assertTrue(prefs().contains("flower_count"));
	}
}
