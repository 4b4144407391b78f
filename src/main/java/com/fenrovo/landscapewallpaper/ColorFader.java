package com.fenrovo.landscapewallpaper;

import com.zenmevia.game.Util;

/**
 * Gives, for a time of day in milliseconds, the colour between its key colours: night until 4:00,
 * dawn at 6:00, day from 9:00 to 16:00, dusk at 19:00 and night again from 21:00.
 */
public class ColorFader
{
	private static final int[] KEY_HOURS = {0, 4, 6, 9, 16, 19, 21, 24};
	private final int[] keyColors;
	public Interval interval = new Interval();

	/**
	 * A colour as floats from 0 to 1.
	 */
	public static class Interval
	{
		public float red, green, blue, alpha;

		public int getColor()
		{
			return Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8
					| Math.round(blue * 255);
		}
	}

	public ColorFader(int night, int dawn, int day, int dusk)
	{
		// One colour per key hour. Night sits at both ends, so 24:00 meets 0:00 without a jump.
		keyColors = new int[] {night, night, dawn, day, day, dusk, night, night};
		setValue(0);
	}

	public void setValue(int timeMs)
	{
		// floorMod folds negative and overlong times into one day: -3600000 gives 23.0 hours.
		float hours = Math.floorMod(timeMs, 24 * 3600000) / 3600000f;
		int k = 1;
		// Stops at the first key hour not below hours; since hours < 24, k never passes 7. For 7.5
		// h, k = 3 and percent = (7.5 - 6) / 3 = 0.5, halfway from dawn to day.
		while (KEY_HOURS[k] < hours)
			k++;
		float percent = (hours - KEY_HOURS[k - 1]) / (KEY_HOURS[k] - KEY_HOURS[k - 1]);
		int color = Util.colorTransition(keyColors[k - 1], keyColors[k], percent);
		// >>> keeps alpha unsigned, so 0xff gives 1, not a negative value.
		interval.alpha = (color >>> 24) / 255f;
		interval.red = ((color >> 16) & 0xff) / 255f;
		interval.green = ((color >> 8) & 0xff) / 255f;
		interval.blue = (color & 0xff) / 255f;
	}
}
