/*
 * Keeps one ForumModule per id, created on first request, and one ForumApi client shared by every
 * module. Operations go through ready, which fills in what a request needs in order: site url,
 * then client, then config and forum list, each step only while its value is missing. Paged
 * methods turn page and size into the server's start and end indexes and return just the list or
 * null; the rest return the full Result so callers can show the server's message. Sign-in stores
 * the user on the module.
 */
package app.core.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.api.ForumApi;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumConversationList;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;

/**
 * The forum modules and every forum operation, through ForumApi. A page is the range
 * [page * pageSize, page * pageSize + pageSize - 1]; paged lists are null when the server refuses.
 */
public class ForumManager {
	public ModuleSettings moduleSettings;
	/**
	 * Created once, with the key and version of the first module that needs it, then used for all
	 * modules.
	 */
	public ForumApi api;
	/**
	 * getModule creates entries under the object's lock.
	 */
	public Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

	public ForumManager(ModuleSettings moduleSettings) {
		this.moduleSettings = moduleSettings;
	}

	/**
	 * Creates the module on first use; every new module gets the same name from ModuleSettings,
	 * and its site url, config and user stay null until loaded.
	 */
	public synchronized ForumModule getModule(long moduleId) {
		ForumModule module = modules.get(moduleId);
		if (module == null) {
			module = new ForumModule();
			module.id = moduleId;
			module.name = moduleSettings.getModuleName();
			modules.put(moduleId, module);
		}
		return module;
	}

	/**
	 * Linear search of the loaded forum list; null when the list is not loaded or no id matches.
	 */
	public Forum getForum(long moduleId, String forumId) {
		List<Forum> forums = getModule(moduleId).forums;
		if (forums != null) {
			for (Forum forum : forums) {
				if (forum.id.equals(forumId))
					return forum;
			}
		}
		return null;
	}

	public void loadSiteUrl(long moduleId) {
		ForumModule module = getModule(moduleId);
		// The preference is read again on each call, so calling this again picks up a changed site
		// url.
		module.siteUrl = moduleSettings.getSiteUrl(module);
	}

	public boolean isClientReady() {
		return api != null;
	}

	public void initClient(String apiKey, String version) {
		api = new ForumApi(apiKey, version);
	}

	/** The module's config and forum list. */
	public void loadForumConfig(long moduleId) throws Exception {
		ForumModule module = client(moduleId);
		// get_config runs first; its reply struct is stored whether or not the server accepted it.
		ForumApi.Result<Map<String, Object>> config = api.call(module, "get_config");
		// A refused get_forums leaves forums null.
		module.forums = api.forums(module, "get_forums").data;
		// config is set last, so if get_forums throws, config stays null and the next ready loads
		// both again.
		module.config = config.data;
	}

	/** The module, with its site url and the client set first when missing. */
	private ForumModule client(long moduleId) {
		ForumModule module = getModule(moduleId);
		// The site url comes before the client, because each request builds its address from it.
		if (module.siteUrl == null)
			loadSiteUrl(moduleId);
		if (!isClientReady())
			initClient(moduleSettings.getApiKey(module), moduleSettings.getVersion(module));
		return module;
	}

	/** The module, with its site url, the client and its config loaded first when missing. */
	private ForumModule ready(long moduleId) throws Exception {
		ForumModule module = client(moduleId);
		// A null config means not loaded, so a failed load is retried on the next call.
		if (module.config == null)
			loadForumConfig(moduleId);
		return module;
	}

	private List<Topic> topics(long moduleId, String method, Object... params) throws Exception {
		ForumModule module = ready(moduleId);
		// Null when the server refuses.
		return api.topics(module, method, params).data;
	}

	/** mode: "" for the forum's topics, "TOP" for pinned topics, "ANN" for announcements. */
	public List<Topic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
		// Example: page 2 with size 20 asks for 40 to 59, and page 0 with size 10 for 0 to 9; the
		// mode follows the range.
		return topics(moduleId, "get_topics", forumId, page * pageSize, page * pageSize + pageSize - 1, mode);
	}

	public List<Topic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "get_subscribed_topics", page * pageSize, page * pageSize + pageSize - 1);
	}

	/** Fetches the subscribed forums unless the module has them already. */
	public void loadSubscribedForums(long moduleId) throws Exception {
		ForumModule module = ready(moduleId);
		// A refusal leaves it null, so the next call fetches again; clearSubscribed also forces a
		// refetch.
		if (module.subscribedForums == null)
			module.subscribedForums = api.forums(module, "get_subscribed_forums").data;
	}

	public List<Forum> getSubscribedForums(long moduleId) {
		// Null until loadSubscribedForums succeeds.
		return getModule(moduleId).subscribedForums;
	}

	public void clearSubscribed(long moduleId) {
		getModule(moduleId).subscribedForums = null;
	}

	public List<Topic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
		// Name and id go before the range; null ones are sent as empty text.
		return topics(moduleId, "get_participated_topics", text(userName), text(userId), page * pageSize, page * pageSize + pageSize - 1);
	}

	public List<Topic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "get_unread_topics", page * pageSize, page * pageSize + pageSize - 1);
	}

	public List<Topic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(moduleId, "get_latest_topics", page * pageSize, page * pageSize + pageSize - 1);
	}

	public ForumApi.Result<List<Topic>> getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception {
		ForumModule module = ready(moduleId);
		// Not paged, and the full Result is returned so a refusal's message reaches the caller.
		return api.topics(module, "get_user_topics", text(userName), text(userId));
	}

	public ForumApi.Result<List<Topic>> getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception {
		ForumModule module = ready(moduleId);
		return api.topics(module, "get_user_reply_topics", text(userName), text(userId));
	}

	public List<Topic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
		return topics(moduleId, "search_topics", text(query), page * pageSize, page * pageSize + pageSize - 1);
	}

	public ForumApi.Result<Map<String, Object>> subscribeTopic(long moduleId, String topicId) throws Exception {
		ForumModule module = ready(moduleId);
		// The full Result is returned so callers can read success and the server's message.
		return api.call(module, "subscribe_topic", topicId);
	}

	public ForumApi.Result<Map<String, Object>> unsubscribeTopic(long moduleId, String topicId) throws Exception {
		ForumModule module = ready(moduleId);
		return api.call(module, "unsubscribe_topic", topicId);
	}

	public ForumApi.Result<ForumConversationList> getConversations(long moduleId, int page, int pageSize) throws Exception {
		ForumModule module = ready(moduleId);
		// Paged like the topic lists, but returns the full Result rather than only the list.
		return api.conversations(module, "get_conversations", page * pageSize, page * pageSize + pageSize - 1);
	}

	/** On success the module remembers the signed-in user. */
	public ForumApi.Result<Map<String, Object>> signIn(long moduleId, String userName, String password) throws Exception {
		ForumModule module = ready(moduleId);
		ForumApi.Result<Map<String, Object>> result = api.call(module, "login", userName, password);
		if (result.success) {
			// Values come from the login reply; a missing user_id leaves userId null, which keeps
			// isSignedIn false.
			module.userName = (String) result.data.get("user_name");
			module.userId = (String) result.data.get("user_id");
		}
		return result;
	}

	public ForumApi.Result<Map<String, Object>> newTopic(long moduleId, String forumId, String subject, String body) throws Exception {
		ForumModule module = ready(moduleId);
		return api.call(module, "new_topic", forumId, subject, body);
	}

	public ForumApi.Result<Map<String, Object>> newConversation(long moduleId, String[] recipients, String subject, String body) throws Exception {
		ForumModule module = ready(moduleId);
		// The recipient names go as an XML-RPC array.
		return api.call(module, "new_conversation", recipients, subject, body);
	}

	/** The topic's link on the module's site; an announcement has its own address. */
	public static String getTopicUrl(ForumModule module, String topicId, String title, String forumId, boolean announcement) {
		// Example: the title "Hello, World!" lowercases to "hello, world!", and each run of other
		// characters becomes one dash, giving "hello-world-". A null title gives an empty slug.
		String slug = title == null ? "" : title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
		// Example: forum 7, topic 42 gives siteUrl + "/forum/7/topic/42/hello-world-"; an empty
		// slug still ends with "/".
		return module.siteUrl + "/forum/" + forumId + (announcement ? "/announcement/" : "/topic/") + topicId + "/" + slug;
	}

	/** XML-RPC sends no null: a missing text goes as "". */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
