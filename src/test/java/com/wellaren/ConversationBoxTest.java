package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.south.africa.newspapers.R;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.core.data.forum.ForumConversation;
import app.core.util.BackgroundTask;
import app.core.helper.DateHelper;

/** The conversation box: paging, refresh, new conversations, choosing one, and its rows. */
public class ConversationBoxTest extends ForumTestBase {
	/**
	 * Kept so tests can click its menu items and read what it started.
	 */
	ForumConversationBoxActivity activity;

	ForumConversationBoxFragment open() throws Exception {
		Intent intent = new Intent(app, ForumConversationBoxActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumConversationBoxActivity.class, intent).setup().get();
		ForumConversationBoxFragment f = (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The first page is only there once the fragment's load task reports FINISHED.
		finished(f.loadTask);
		return f;
	}

	/** Ann's box with 21 conversations: a full first page and one more. */
	ForumConversationBoxFragment openFullBox() throws Exception {
		// Adds conversations 2 to 21 with message times 10:12 to 10:31, so C21 is newest and the
		// older Hello from DATA lands 21st.
		StringBuilder more = new StringBuilder(DATA);
		for (int i = 2; i <= 21; i++)
			more.append("conversation|" + i + "|1|1,2|C" + i + "\nmessage|" + i + "|1|2026-02-01 10:" + (10 + i) + "|hi\n");
		// The server is restarted with the larger data. Sign-in follows the restart because start
		// rewrites the site URL the app uses.
		server.stop();
		start(more.toString());
		signIn("ann");
		return open();
	}

	@Test
	public void listsConversationsPageByPage() throws Exception {
		ForumConversationBoxFragment f = openFullBox();
		// The first page holds 20 of the 21 conversations; the rest loads only when the list is
		// scrolled to its end.
		assertEquals(20, f.adapter.getCount());
		assertEquals("C21", f.adapter.getItem(0).title);
		scrollToEnd(f.listView);
		waitFor(() -> f.adapter.getCount() == 21);
		assertEquals("Hello", f.adapter.getItem(20).title);
		// Once the last page is in, the loading footer is removed.
		assertEquals(0, f.listView.getFooterViewsCount());
		// a refresh after the end pages again
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		finished(f.loadTask);
		assertEquals(20, f.adapter.getCount());
		scrollToEnd(f.listView);
		waitFor(() -> f.adapter.getCount() == 21);
		assertEquals("Hello", f.adapter.getItem(20).title);
	}

	@Test
	public void tappingTheLoadingRowOpensNothing() throws Exception {
		ForumConversationBoxFragment f = openFullBox();
		// With the server down, the next-page load fails and leaves the loading footer in the
		// list.
		server.stop();
		BackgroundTask<?, ?, ?> first = f.loadTask;
		scrollToEnd(f.listView);
		// Waits for the next-page task that the scroll started, not the first one.
		waitFor(() -> f.loadTask != first && f.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
		tap(f.listView, f.footerView);
		// A tap on the footer row must not set a current conversation.
		assertNull(app.forumSession.currentConversation);
	}

	@Test
	public void failedLoadShowsTheServerMessageOrTheStandardOne() throws Exception {
		// A guest's load fails, so the server's own message is shown along with the empty view.
		ForumConversationBoxFragment f = open();
		assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, f.emptyView.getVisibility());
		// With the server gone there is no server message, so the standard error text is shown.
		server.stop();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		finished(f.loadTask);
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsFromTheFirstPage() throws Exception {
		signIn("ann");
		ForumConversationBoxFragment f = open();
		// Created through the manager directly, so only the refresh can bring it into the already
		// loaded list.
		app.forumManager.newConversation(1, new String[] {"bob"}, "Again", "text");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		finished(f.loadTask);
		// Hello and the new Again, newest first.
		assertEquals(2, f.adapter.getCount());
		assertEquals("Again", f.adapter.getItem(0).title);
	}

	@Test
	public void newConversationNeedsSignInThenReloadsOnSuccess() throws Exception {
		ForumConversationBoxFragment f = open();
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		// Guests are sent to sign-in, which is started through the application context, not the
		// activity.
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		signIn("ann");
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumNewConversationActivity.class.getName(), intent.getComponent().getClassName());
		app.forumManager.newConversation(1, new String[] {"bob"}, "Started", "text");
		// Result code 1, the new-conversation screen's success code, must trigger a reload from
		// the first page.
		shadowOf(activity).receiveResult(intent, 1, null);
		finished(f.loadTask);
		assertEquals("Started", f.adapter.getItem(0).title);
	}

	@Test
	public void choosingAConversationHandsItToTheHost() throws Exception {
		signIn("ann");
		ForumConversationBoxFragment f = open();
		// List position 1 maps to adapter item 0, the only conversation.
		f.listView.performItemClick(null, 1, 0);
		assertEquals("Hello", app.forumSession.currentConversation.title);
		assertEquals("Hello", activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void rowShowsMemberNameTimeTitleAndResetsARecycledAvatar() throws Exception {
		signIn("ann");
		ForumConversationBoxFragment f = open();
		// Built with no recycled view, as for the first row shown.
		View row = f.adapter.getView(0, null, f.listView);
		ForumConversation hello = f.adapter.getItem(0);
		assertEquals("bob", ((TextView) row.findViewById(R.id.conversationauthor)).getText().toString());
		assertEquals(DateHelper.formatDate(app, hello.time, java.util.TimeZone.getDefault()), ((TextView) row.findViewById(R.id.conversationtime)).getText().toString());
		assertEquals("Hello", ((TextView) row.findViewById(R.id.conversationtitle)).getText().toString());

		SimpleDraweeView avatar = row.findViewById(R.id.usericon);
		Object bobsAvatar = avatar.getController();
		ForumConversation bare = new ForumConversation();
		// An author ID with no member name is shown as the ID itself.
		bare.authorId = "7";
		// An empty title hides the title view.
		bare.title = "";
		// A time from today shows only the time of day, unlike Hello, whose older date is shown in
		// full.
		bare.time = new Date();
		f.adapter.add(bare);
		// The first row's view is recycled for the bare item, so each field it held must be reset.
		f.adapter.getView(1, row, f.listView);
		// A new avatar controller replaces bob's one, so his picture cannot stay on the recycled
		// row.
		assertNotSame(bobsAvatar, avatar.getController());
		assertEquals("7", ((TextView) row.findViewById(R.id.conversationauthor)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.conversationtitle).getVisibility());
		assertEquals(DateHelper.formatTime(app, bare.time, java.util.TimeZone.getDefault()), ((TextView) row.findViewById(R.id.conversationtime)).getText().toString());
	}
}
