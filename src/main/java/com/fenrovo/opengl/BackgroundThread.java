package com.fenrovo.opengl;

import android.content.Context;

/**
 * Background work of an engine; it only keeps the engine's context.
 */
public class BackgroundThread extends Thread
{
	public Context context;

	public BackgroundThread(Context c)
	{
		// Stores c as given, without taking its application context.
		context = c;
	}
}
