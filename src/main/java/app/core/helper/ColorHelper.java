package app.core.helper;

import android.graphics.Color;

public class ColorHelper {
	/** White on a dark colour, black on a light one. */
	public static int getContrastColor(String color) {
		int c = Color.parseColor(color);
		double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
		return luminance < 0.5 ? Color.WHITE : Color.BLACK;
	}
}
