/*
 * The theme colours are read once from string resources when this is constructed. The dark-theme
 * preference is read again on each call, with false as the default. getConfig always returns that
 * same mutable instance, so a change to it is seen by every caller.
 */
package app.core.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.south.africa.newspapers.R;

public class ThemeManager {
	public static final String PREF_DARK_THEME = "dark_theme";

	/** The theme's colours, as colour strings. */
	public static class ThemeConfig {
		public String ActionBarBgColor;
		public String FloatActionButtonBgColor;
	}

	public Context context;
	public ThemeConfig config = new ThemeConfig();

	public ThemeManager(Context context) {
		this.context = context;
		// The strings must be colour strings that Color.parseColor accepts, since the screens pass
		// them to it.
		config.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg);
		config.FloatActionButtonBgColor = context.getString(R.string.theme_fab_bg);
	}

	public boolean isDarkTheme() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DARK_THEME, false);
	}

	public ThemeConfig getConfig() {
		return config;
	}
}
