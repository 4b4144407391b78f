package com.fenrovo.flowers;

public class Helper
{
	/**
	 * The drawable of background number bg, or -1 where there is none.
	 */
	public static int getDrawableResource(int bg)
	{
		// Every bg other than 0, negatives included, gives -1.
		return bg == 0 ? R.drawable.mountains : -1;
	}
}
