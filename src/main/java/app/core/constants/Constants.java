package app.core.constants;

public class Constants {
	/** What a ForumTopicFragment lists. */
	public enum DisplayMode {
		Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
	}

	/** The screen the user is on. */
	public enum Screen {
		FeedArticleView
	}
}
