/*
 * Sets the inherited service name and flower settings, with settings unlocked, before running the
 * parent activity setup.
 */
package com.fenrovo.lupinsfull;

import android.os.Bundle;

import com.fenrovo.flowers.FlowerSettings;
import com.fenrovo.lupins.GLActivity;

public class LWPActivity extends GLActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		serviceName = "com.fenrovo.lupinsfull.LWPService";
		settings = new FlowerSettings(this);
		fs = (FlowerSettings)settings;
		fs.unlockSettings = true;
        // Runs last, so the parent's onCreate sees these fields already set.
        super.onCreate(savedInstanceState);
    }
}
