package app.core.data.forum;

import java.util.List;
import java.util.Map;

/** One forum site of the app, with what has been loaded of it. */
public class ForumModule {
	public long id;
	public String name;
	public String siteUrl;
	/** The forum's config as the server sends it; null until loaded. */
	public Map<String, Object> config;
	public List<Forum> forums;
	public List<Forum> subscribedForums;
	public String userName;
	public String userId;

	public boolean isSignedIn() {
		return config != null && userId != null;
	}

	public boolean supportsUnread() {
		return config != null && Boolean.TRUE.equals(config.get("unread"));
	}

	public boolean isGuestSearchAllowed() {
		return config != null && Boolean.TRUE.equals(config.get("guest_search"));
	}
}
