/*
 * Each getter reads its value fresh from resources or from the default shared preferences on every
 * call, and nothing is cached here, so ForumManager decides when to read again. The module's id,
 * name, api key and version come from resources only.
 */
package app.core.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.south.africa.newspapers.R;

import app.core.data.forum.ForumModule;

/** The forum module's settings from resources; a preference may point the site url elsewhere. */
public class ModuleSettings {
	public static final String PREF_SITE_URL = "forum_site_url";

	public Context context;

	public ModuleSettings(Context context) {
		this.context = context;
	}

	public long getModuleId() {
		// The resource integer is widened to the long used as a module key.
		return context.getResources().getInteger(R.integer.forum_module_id);
	}

	public String getModuleName() {
		return context.getString(R.string.forum_module_name);
	}

	public String getSiteUrl(ForumModule module) {
		// Falls back to the resource url while the preference is unset.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SITE_URL, context.getString(R.string.forum_site_url));
	}

	public String getApiKey(ForumModule module) {
		return context.getString(R.string.forum_api_key);
	}

	public String getVersion(ForumModule module) {
		return context.getString(R.string.forum_api_version);
	}
}
