package app.core.util;

import android.graphics.Color;

public class ColorUtil {
	/** The colour with each channel lowered by the given fraction (0.2 = 20% darker). */
	public static int darken(int color, double fraction) {
		double f = 1 - fraction;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * f), (int) (Color.green(color) * f), (int) (Color.blue(color) * f));
	}
}
