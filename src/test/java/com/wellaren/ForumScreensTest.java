package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.south.africa.newspapers.R;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Signing in, and posting a topic or a conversation. */
public class ForumScreensTest extends ForumTestBase {
	<T extends Activity> T open(Class<T> type, String forumId) {
		// Every screen gets module 1; the forum ID may be null for screens that take none.
		Intent intent = new Intent(app, type).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_FORUM_ID", forumId);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Presses the button and waits for the screen to close or show a message. */
	static void press(Activity activity, int button) throws Exception {
		// Clearing old toasts keeps an earlier message from ending the wait early.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		// Success finishes the screen, and a refusal shows a toast.
		waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void signInRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
		ForumSignInActivity signIn = open(ForumSignInActivity.class, null);
		type(signIn, R.id.user_name, "ann");
		type(signIn, R.id.password, "nope");
		press(signIn, R.id.sign_in);
		// A wrong password shows the server's message and leaves the module signed out.
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(app.forumManager.getModule(1).isSignedIn());
		type(signIn, R.id.password, "pw");
		press(signIn, R.id.sign_in);
		// The right password closes the screen and stores ann's user ID.
		assertTrue(signIn.isFinishing());
		assertEquals("1", app.forumManager.getModule(1).userId);
	}

	@Test
	public void newTopicIsPostedOrRefusedWithTheServerMessage() throws Exception {
		signIn("ann");
		// Forum 20 refuses new topics, and its message is shown as sent.
		ForumNewTopicActivity refused = open(ForumNewTopicActivity.class, "20");
		type(refused, R.id.subject, "Mine");
		press(refused, R.id.post);
		assertEquals("This forum takes no topics", ShadowToast.getTextOfLatestToast());
		ForumNewTopicActivity post = open(ForumNewTopicActivity.class, "11");
		type(post, R.id.subject, "Mine");
		press(post, R.id.post);
		// Forum 11 accepts the topic; result code 1 marks success, and the new topic is listed
		// first.
		assertEquals(1, shadowOf(post).getResultCode());
		assertEquals("Mine", app.forumManager.getTopics(1, "11", 0, 20, "").get(0).title);
	}

	@Test
	public void newConversationIsStartedOrRefusedWithTheServerMessage() throws Exception {
		signIn("ann");
		ForumNewConversationActivity post = open(ForumNewConversationActivity.class, null);
		// The recipients are split on the comma, and the unknown name is rejected with its name in
		// the message.
		type(post, R.id.recipients, "bob, nobody");
		type(post, R.id.subject, "Plan");
		press(post, R.id.post);
		assertEquals("Unknown user: nobody", ShadowToast.getTextOfLatestToast());
		// With only a known recipient, the conversation starts and becomes the newest in the box.
		type(post, R.id.recipients, "bob");
		press(post, R.id.post);
		assertEquals(1, shadowOf(post).getResultCode());
		assertEquals("Plan", app.forumManager.getConversations(1, 0, 20).data.conversations.get(0).title);
	}
}
