package app.core.data.forum;

/** What the user has chosen, handed from one screen to the next. */
public class ForumSession {
	public ForumConversation currentConversation;
	public ForumItem selectedItem;
}
