/*
 * Service whose init sets the inherited engine class to FinalEngine.
 */
package com.fenrovo.lupinsfull;

import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.lupins.FinalEngine;

public class LWPService extends GLLWPService
{
	@Override
	public void init()
	{
		engineClass = FinalEngine.class;
	}
}
