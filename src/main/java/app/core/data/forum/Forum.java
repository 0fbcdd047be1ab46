/*
 * A forum as listed by the server, filled in by ForumApi.forums.
 */
package app.core.data.forum;

public class Forum {
	public String id;
	public String name;
	public String parentId;
	public boolean subOnly;
	public boolean unread;
}
