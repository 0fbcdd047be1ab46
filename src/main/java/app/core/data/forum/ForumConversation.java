package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
	public String id;
	public String title;
	public String authorId;
	public Date time;
	/** Member id to the server's map holding "icon_url" and "username" (bytes). */
	public HashMap<String, Object> members;
}
