/*
 * Turns the forum server's XML-RPC replies into typed results. call builds a fresh client for each
 * request from module.siteUrl and the key, marks success from the reply's "result" flag and keeps
 * the whole struct as data. topics, forums and conversations each run call, take the array under
 * one key through structs, map each struct to a model object and wrap it with result, which drops
 * the list when the server refuses. The key and user agent are the only state shared between
 * calls.
 */
package app.core.api;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.data.forum.Forum;
import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationList;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;

/**
 * XML-RPC client of a forum module's API, at an address under the module's site url. Every reply
 * is a struct with "result" and "result_text"; a refusal becomes a Result that is not a success.
 */
public class ForumApi {
	/**
	 * Outcome of one request. From call, data is the whole reply struct even on refusal; from the
	 * typed methods it is null then.
	 */
	public static class Result<T> {
		public boolean success;
		public T data;
		public String message;
	}

	public String apiKey;
	public String version;

	public ForumApi(String apiKey, String version) {
		this.apiKey = apiKey;
		this.version = version;
	}

	/** The reply's struct as data; a failed connection throws. */
	@SuppressWarnings("unchecked")
	public Result<Map<String, Object>> call(ForumModule module, String method, Object... params) throws Exception {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// siteUrl must be set first: a null one gives "null/xmlrpc?key=...", which new URL rejects
		// with MalformedURLException. Encoding the key keeps characters such as & or = from
		// breaking the query.
		config.setServerURL(new URL(module.siteUrl + "/xmlrpc?key=" + URLEncoder.encode(apiKey, "UTF-8")));
		config.setUserAgent(version);
		// Each call builds its own config and client; none is kept between requests.
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		// The library hands back an XML-RPC struct as a Map; a reply that is not a struct fails
		// this cast with ClassCastException.
		Map<String, Object> reply = (Map<String, Object>) client.execute(method, params);
		Result<Map<String, Object>> result = new Result<Map<String, Object>>();
		// A missing or non-boolean "result" counts as a refusal.
		result.success = Boolean.TRUE.equals(reply.get("result"));
		result.message = (String) reply.get("result_text");
		// The whole struct is kept so callers can read their own keys, such as user_id after login
		// or the topics array.
		result.data = reply;
		return result;
	}

	public Result<List<Topic>> topics(ForumModule module, String method, Object... params) throws Exception {
		Result<Map<String, Object>> reply = call(module, method, params);
		List<Topic> topics = new ArrayList<Topic>();
		// structs gives an empty list when the key is absent, so a refused reply still maps
		// cleanly before result discards the list.
		for (Map<String, Object> m : structs(reply, "topics"))
			topics.add(topic(m));
		return result(reply, topics);
	}

	public Result<List<Forum>> forums(ForumModule module, String method, Object... params) throws Exception {
		Result<Map<String, Object>> reply = call(module, method, params);
		List<Forum> forums = new ArrayList<Forum>();
		for (Map<String, Object> m : structs(reply, "forums")) {
			Forum forum = new Forum();
			forum.id = (String) m.get("forum_id");
			forum.name = (String) m.get("forum_name");
			forum.parentId = (String) m.get("parent_id");
			forum.subOnly = Boolean.TRUE.equals(m.get("sub_only"));
			forum.unread = Boolean.TRUE.equals(m.get("new_post"));
			forums.add(forum);
		}
		return result(reply, forums);
	}

	@SuppressWarnings("unchecked")
	public Result<ForumConversationList> conversations(ForumModule module, String method, Object... params) throws Exception {
		Result<Map<String, Object>> reply = call(module, method, params);
		ForumConversationList list = new ForumConversationList();
		for (Map<String, Object> m : structs(reply, "conversations")) {
			ForumConversation conversation = new ForumConversation();
			conversation.id = (String) m.get("conv_id");
			conversation.title = (String) m.get("conv_title");
			conversation.authorId = (String) m.get("conv_author_id");
			conversation.time = (Date) m.get("last_conv_time");
			// The participants struct is stored as received, with no conversion of its entries.
			conversation.members = (HashMap<String, Object>) m.get("participants");
			list.conversations.add(conversation);
		}
		return result(reply, list);
	}

	/**
	 * Public and static so a single topic struct can be mapped outside a list reply.
	 */
	public static Topic topic(Map<String, Object> m) {
		Topic t = new Topic();
		t.topicId = (String) m.get("topic_id");
		t.forumId = (String) m.get("forum_id");
		t.title = (String) m.get("topic_title");
		t.shortContent = (String) m.get("short_content");
		t.authorId = (String) m.get("topic_author_id");
		t.authorName = (String) m.get("topic_author_name");
		t.avatarUrl = (String) m.get("icon_url");
		t.postTime = (Date) m.get("post_time");
		t.lastReplyTime = (Date) m.get("last_reply_time");
		// Missing counts become 0 through number.
		t.replyCount = number(m, "reply_number");
		t.viewCount = number(m, "view_number");
		t.likeCount = number(m, "like_number");
		// Each flag is false unless the reply holds Boolean true under its key.
		t.subscribed = Boolean.TRUE.equals(m.get("is_subscribed"));
		t.closed = Boolean.TRUE.equals(m.get("is_closed"));
		t.deleted = Boolean.TRUE.equals(m.get("is_deleted"));
		t.sticky = Boolean.TRUE.equals(m.get("is_sticky"));
		t.announcement = Boolean.TRUE.equals(m.get("is_announcement"));
		t.unread = Boolean.TRUE.equals(m.get("new_post"));
		return t;
	}

	private static int number(Map<String, Object> m, String key) {
		Object value = m.get(key);
		// A missing key gives 0; a present value must be an Integer (XML-RPC int) or the cast
		// throws ClassCastException. Example: reply_number 12 gives 12.
		return value == null ? 0 : (Integer) value;
	}

	/** The structs of the reply's array under key; none when it has no such array. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> structs(Result<Map<String, Object>> reply, String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// This library delivers XML-RPC arrays as Object[]; each element must be a struct, or the
		// cast in the loop fails.
		Object[] array = (Object[]) reply.data.get(key);
		if (array != null)
			for (Object o : array)
				list.add((Map<String, Object>) o);
		return list;
	}

	/** A typed result carrying the reply's outcome; the data only on success. */
	private static <T> Result<T> result(Result<Map<String, Object>> reply, T data) {
		Result<T> result = new Result<T>();
		result.success = reply.success;
		result.message = reply.message;
		// Example: a refused get_topics reply gives success false, the result_text message and
		// data null, so callers see null rather than an empty list.
		result.data = reply.success ? data : null;
		return result;
	}
}
