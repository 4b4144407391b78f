package com.zenmevia.game;

public class Util
{
	/**
	 * Blends two ARGB colours channel by channel: from at 0, to at 1.
	 */
	public static int colorTransition(int from, int to, float percent)
	{
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xff;
			int b = (to >>> shift) & 0xff;
			// Rounds per channel: 0xff to 0x00 at .5 gives 0x80.
			color |= (Math.round(a + (b - a) * percent) & 0xff) << shift;
		}
		return color;
	}
}
