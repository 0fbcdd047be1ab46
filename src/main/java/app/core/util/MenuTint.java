/*
 * Tints a menu item's icon in place.
 */
package app.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class MenuTint {
	/** Tints the item's icon with a colour resource. */
	public static void tint(Context context, MenuItem item, int colorRes) {
		Drawable icon = item.getIcon();
		if (icon == null)
			return;
		// mutate keeps the tint off other drawables that share this resource's state; wrap lets
		// DrawableCompat tint on older platform versions.
		icon = DrawableCompat.wrap(icon.mutate());
		DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
		// Set back because wrap may return a different drawable.
		item.setIcon(icon);
	}
}
