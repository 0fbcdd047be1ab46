/*
 * A reply's conversations in reply order; the list starts empty.
 */
package app.core.data.forum;

import java.util.ArrayList;
import java.util.List;

public class ForumConversationList {
	public List<ForumConversation> conversations = new ArrayList<ForumConversation>();
}
