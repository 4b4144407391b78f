/*
 * Saves and loads three boolean flags in a private SharedPreferences file named by a string
 * resource. The empty loadCustom and saveCustom hooks let a subclass read and write its own keys
 * in the same pass. Both load and save do nothing while context is null.
 */
package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Settings
{
	public Context context;
	public boolean unlockSettings;
	public boolean leftForWallpaperSelection;
	public boolean trueColor;
	
	public Settings(Context c)
	{
		context = c;
	}
	
	public void loadDefaults()
	{
	}

	public void load()
	{
		if (context != null)
		{
			Log.d("glwallpaper", "loading settings: " + context.getString(R.string.sharedPrefs));
			SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
			// A stored false never clears an unlock already set in memory, because the stored
			// value is read only when the flag is false.
			if (!unlockSettings)
				unlockSettings = sp.getBoolean("unlock_settings", false);
			leftForWallpaperSelection = sp.getBoolean("left_for_wallpaper_selection", false);
			trueColor = sp.getBoolean("true_color", false);
			loadCustom(sp);
		}
	}
	
	public void save()
	{
		if (context != null)
		{
			Log.d("glwallpaper", "saving settings: " + context.getString(R.string.sharedPrefs));
			SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("unlock_settings", unlockSettings);
			e.putBoolean("true_color", trueColor);
			e.putBoolean("left_for_wallpaper_selection", leftForWallpaperSelection);
			// Custom keys are added before the commit, so they are written together with the base
			// flags.
			saveCustom(e);
			e.commit();
		}
	}
	
	public void loadCustom(SharedPreferences sp)
	{
	}
	
	public void saveCustom(SharedPreferences.Editor e)
	{
	}
}
