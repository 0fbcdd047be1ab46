/*
 * A topic as ForumApi.topic fills it from a reply struct. displayName, userName, approved and the
 * can flags are not set there, so they keep their defaults (null or false) unless other code sets
 * them.
 */
package app.core.data.forum;

import java.util.Date;

public class Topic {
	public String forumId;
	public String topicId;
	public String title;
	public boolean sticky;
	public boolean announcement;
	public boolean closed;
	public boolean deleted;
	public int replyCount;
	public boolean unread;
	public int viewCount;
	public String authorName;
	public String displayName;
	public String userName;
	public int likeCount;
	public Date lastReplyTime;
	public Date postTime;
	public String shortContent;
	public String avatarUrl;
	public boolean subscribed;
	public boolean canDelete;
	public boolean canClose;
	public boolean canApprove;
	public boolean canStick;
	public boolean canRename;
	public boolean approved;
	public String authorId;
}
