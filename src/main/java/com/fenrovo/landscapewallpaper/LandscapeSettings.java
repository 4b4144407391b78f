/*
 * Holds the landscape wallpaper's options as public fields and moves them between
 * SharedPreferences and those fields through the base settings' load and save hooks, each calling
 * the superclass first. Loading reads three lock flags from resources; a locked option always
 * takes its resource default, and saving writes no key for it. Other options fall back to resource
 * or hard-coded defaults when their key is absent.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.glwallpaper.GLWallpaperSettings;
import com.fenrovo.opengl.R;

public class LandscapeSettings extends GLWallpaperSettings
{	
	public int moonSize;
	public int moonHorizontal;
	public int moonVertical;
	public int timeOfDay;
	public int birdCount;
	public int cloudSpeed;
	public boolean lockedBirdCount;
	public boolean lockedCloudSpeed;
	public boolean silhouette;
	public int sunSpinSpeed;
	public boolean sun;
	public boolean highClouds;
	public boolean lowClouds;
	public boolean lockedSilhouette;
	public int treeModel;
	
	public LandscapeSettings(Context context)
	{
		super(context);
	}
	
	@Override
	public void loadCustom(SharedPreferences prefs)
	{
		super.loadCustom(prefs);
		// Lock flags must be set before the branches below and before saveCustom, which also tests
		// them; until loadCustom runs they hold Java's default of false.
		lockedBirdCount = context.getResources().getBoolean(R.bool.LockedBirdCount);
		lockedCloudSpeed = context.getResources().getBoolean(R.bool.LockedCloudSpeed);
		lockedSilhouette = context.getResources().getBoolean(R.bool.LockedSilhouette);
		if(!lockedBirdCount)
			birdCount = prefs.getInt("bird_count", context.getResources().getInteger(R.integer.BirdCountDefault));
		else
			birdCount = context.getResources().getInteger(R.integer.BirdCountDefault);
		if(!lockedCloudSpeed)
			cloudSpeed = prefs.getInt("cloud_speed", context.getResources().getInteger(R.integer.CloudSpeedDefault));
		else
			cloudSpeed = context.getResources().getInteger(R.integer.CloudSpeedDefault);
		if(!lockedSilhouette)
			silhouette = prefs.getBoolean("silhouette", context.getResources().getBoolean(R.bool.SilhouetteDefault));
		else
			silhouette = context.getResources().getBoolean(R.bool.SilhouetteDefault);
		timeOfDay = prefs.getInt("time_of_day", context.getResources().getInteger(R.integer.TimeOfDayDefault));
		moonSize = prefs.getInt("moon_size", context.getResources().getInteger(R.integer.MoonSizeDefault));
		moonHorizontal = prefs.getInt("moon_horizontal", context.getResources().getInteger(R.integer.MoonHorizontalDefault));
		moonVertical = prefs.getInt("moon_vertical", context.getResources().getInteger(R.integer.MoonVerticalDefault));
		// Unlike the options above, these defaults are fixed in code rather than resources, so a
		// missing sun_spin_speed key yields 30.
		sunSpinSpeed = prefs.getInt("sun_spin_speed", 30);
		sun = prefs.getBoolean("sun", true);
		highClouds = prefs.getBoolean("high_clouds", true);
		lowClouds = prefs.getBoolean("low_clouds", true);
		treeModel = prefs.getInt("tree_model", 0);
	}
	
	@Override
	public void saveCustom(SharedPreferences.Editor editor)
	{
		super.saveCustom(editor);
		// Only unlocked options are written, matching loadCustom, which ignores stored values for
		// locked ones anyway.
		if(!lockedBirdCount)
			editor.putInt("bird_count", birdCount);
		if(!lockedCloudSpeed)
			editor.putInt("cloud_speed", cloudSpeed);
		editor.putInt("time_of_day", timeOfDay);
		if(!lockedSilhouette)
			editor.putBoolean("silhouette", silhouette);
		editor.putInt("moon_size", moonSize);
		editor.putInt("moon_horizontal", moonHorizontal);
		editor.putInt("moon_vertical", moonVertical);
		editor.putInt("sun_spin_speed", sunSpinSpeed);
		editor.putBoolean("sun", sun);
		editor.putBoolean("high_clouds", highClouds);
		editor.putBoolean("low_clouds", lowClouds);
		editor.putInt("tree_model", treeModel);
	}
	
	@Override
	public void loadDefaults()
	{
		super.loadDefaults();

		String freeControls = context.getResources().getString(R.string.freeControls);
		// Time of day is reset only when freeControls lacks sbTimeOfDay; contains is a substring
		// test, so any longer name that includes it also keeps the current value.
		if(!freeControls.contains("sbTimeOfDay"))
			timeOfDay = context.getResources().getInteger(R.integer.TimeOfDayDefault);
	}
}
