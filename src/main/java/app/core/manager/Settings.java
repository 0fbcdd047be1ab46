package app.core.manager;

import android.content.Context;
import android.preference.PreferenceManager;

public class Settings {
	public static final String PREF_SEARCH_MODE = "search_mode";

	public Context context;

	public Settings(Context context) {
		this.context = context;
	}

	/** 1: search from the menu item; 2: the app-bar hint opens it too. */
	public int getSearchMode() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SEARCH_MODE, 1);
	}
}
