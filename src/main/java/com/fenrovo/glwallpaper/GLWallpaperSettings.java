/*
 * Extends the base load and save hooks with four scrolling and frame-pause values, each paired
 * with a lock flag read from resources. loadCustom reads the locks first because each value's
 * source depends on its lock. saveCustom tests the same flags, which keep what the latest load
 * read.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.opengl.Settings;

/**
 * Scrolling and frame rate preferences shared by the GL wallpapers. A locked value always takes
 * its resource default and is not written.
 */
public class GLWallpaperSettings extends Settings
{
	public int scrollSpeed;
	public int scrollDelay;
	public boolean swipeScroll;
	/**
	 * Pause between frames in milliseconds, 0 for the fastest.
	 */
	public int wallpaperPerformance;
	/**
	 * Lock flags come from resources on every load and are never stored in preferences.
	 */
	public boolean lockedScrollSpeed;
	public boolean lockedScrollDelay;
	public boolean lockedSwipeScroll;
	public boolean lockedWallpaperPerformance;

	public GLWallpaperSettings(Context context)
	{
		super(context);
	}

	@Override
	public void loadCustom(SharedPreferences prefs)
	{
		super.loadCustom(prefs);
		lockedScrollSpeed = context.getResources().getBoolean(R.bool.LockedScrollSpeed);
		lockedScrollDelay = context.getResources().getBoolean(R.bool.LockedScrollDelay);
		lockedSwipeScroll = context.getResources().getBoolean(R.bool.LockedSwipeScroll);
		lockedWallpaperPerformance = context.getResources().getBoolean(R.bool.LockedWallpaperPerformance);
		// When unlocked and never saved, scroll_speed falls back to ScrollSpeedDefault, the same
		// value a locked setting takes, so both paths agree until the user changes it.
		if(!lockedScrollSpeed)
			scrollSpeed = prefs.getInt("scroll_speed", context.getResources().getInteger(R.integer.ScrollSpeedDefault));
		else
			scrollSpeed = context.getResources().getInteger(R.integer.ScrollSpeedDefault);
		if(!lockedScrollDelay)
			scrollDelay = prefs.getInt("scroll_delay", context.getResources().getInteger(R.integer.ScrollDelayDefault));
		else
			scrollDelay = context.getResources().getInteger(R.integer.ScrollDelayDefault);
		if(!lockedSwipeScroll)
			swipeScroll = prefs.getBoolean("swipe_scroll", context.getResources().getBoolean(R.bool.SwipeScrollDefault));
		else
			swipeScroll = context.getResources().getBoolean(R.bool.SwipeScrollDefault);
		if(!lockedWallpaperPerformance)
			wallpaperPerformance = prefs.getInt("wallpaper_performance", context.getResources().getInteger(R.integer.WallpaperPerformanceDefault));
		else
			wallpaperPerformance = context.getResources().getInteger(R.integer.WallpaperPerformanceDefault);
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor)
	{
		super.saveCustom(editor);
		// A skipped key stays in the preferences as it was; it is not removed.
		if(!lockedScrollSpeed)
			editor.putInt("scroll_speed", scrollSpeed);
		if(!lockedScrollDelay)
			editor.putInt("scroll_delay", scrollDelay);
		if(!lockedSwipeScroll)
			editor.putBoolean("swipe_scroll", swipeScroll);
		if(!lockedWallpaperPerformance)
			editor.putInt("wallpaper_performance", wallpaperPerformance);
	}
}
