package app.core.data.forum;

/** A row of a topic list: a topic, or a forum shown above the topics. */
public class ForumItem extends Topic {
	public enum ItemType {
		Forum, Topic
	}

	public ItemType type;
	public String forumName;
}
