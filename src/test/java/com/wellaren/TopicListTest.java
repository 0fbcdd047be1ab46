/*
 * Builds MainActivity or ForumSearchActivity under Robolectric and reaches a ForumTopicFragment
 * either by showing a tab or by opening a forum from the browse view. The tests then check the
 * fragment's rows, paging footer, refresh paths, error handling, long-press menu and scroll-driven
 * hiding of bars against the forum server held by ForumTestBase. Several tests stop that server to
 * force a failed load. The field main is shared state: tab and forum overwrite it, and toolbar
 * menu actions go through it, so one of them must run first.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.south.africa.newspapers.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.core.util.BackgroundTask;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The topic lists of MainActivity's tabs and what their rows and menus do. */
public class TopicListTest extends ForumTestBase {
	/**
	 * Holds the activity built by the latest tab or forum call; tests that press toolbar items
	 * read it, so a second tab call silently replaces the activity they act on.
	 */
	MainActivity main;

	/**
	 * Builds a fresh activity on every call, so each tab index is checked on its own activity
	 * rather than by switching tabs on one.
	 */
	ForumTopicFragment tab(int index) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showTab(index);
		return topics(main);
	}

	/** The Forums tab, then the forum's topic list as the browse view opens it. */
	ForumTopicFragment forum(String forumId) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Goes through the browse view's own openForum, with module 1, rather than building the
		// fragment directly, so the list is loaded the way a user reaches it.
		browse(main).openForum(app.forumManager.getForum(1, forumId));
		return topics(main);
	}

	@Test
	public void browseMergesAnnouncementsAndPinnedAboveTopicsAndShowsRowDetails() throws Exception {
		signIn("ann");
		ForumTopicFragment f = forum("11");
		// The order that is asserted puts announcements and pinned topics ahead of ordinary
		// topics; rows 0 and 2 are checked below for the announcement and sticky marks, and rows 4
		// and 5 are T1 and T2.
		assertEquals(Arrays.asList("X", "Y", "A", "B", "T1", "T2"), titles(f));
		// Adapter positions 4 and 5 are T1 and T2 in the title list above; passing a null
		// convertView makes the adapter inflate a new row for each.
		View t1 = f.topicAdapter.getView(4, null, f.listView), t2 = f.topicAdapter.getView(5, null, f.listView);
		assertEquals(View.VISIBLE, t1.findViewById(R.id.reply_num).getVisibility());
		assertEquals(View.GONE, t2.findViewById(R.id.reply_num).getVisibility());
		assertEquals(View.VISIBLE, t2.findViewById(R.id.like_num).getVisibility());
		assertEquals(View.VISIBLE, t2.findViewById(R.id.close).getVisibility());
		assertEquals(View.VISIBLE, t2.findViewById(R.id.subscribe_icon).getVisibility());
		assertEquals(View.VISIBLE, f.topicAdapter.getView(0, null, f.listView).findViewById(R.id.topic_ann).getVisibility());
		assertEquals(View.VISIBLE, f.topicAdapter.getView(2, null, f.listView).findViewById(R.id.topic_sticky).getVisibility());
		TextView title2 = t2.findViewById(R.id.topictitle);
		// The flags are masked because the paint can carry other bits, such as anti-aliasing,
		// alongside the strikethrough flag.
		assertTrue((title2.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// T2 is read, T1 is not: read topics are dimmed
		assertEquals(app.getResources().getColor(R.color.theme_light_footer), title2.getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.theme_light_title), ((TextView) t1.findViewById(R.id.topictitle)).getCurrentTextColor());
		assertEquals("bob", ((TextView) t1.findViewById(R.id.topicauthor)).getText().toString());
	}

	@Test
	public void browsePagesUntilAShortPage() throws Exception {
		ForumTopicFragment f = forum("12");
		// A first page holds 20 topics; the single footer is the loading row that stays while more
		// pages may follow.
		assertEquals(20, titles(f).size());
		assertEquals(1, f.listView.getFooterViewsCount());
		scrollToEnd(f.listView);
		// The wait requires both the 21st title and a FINISHED task, so the footer and hasMore
		// checks below run only after the load has ended, not while the task is still closing.
		waitFor(() -> titles(f).size() == 21 && f.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
		assertEquals("W100", titles(f).get(20));
		// The second page brought back one topic, fewer than 20, so paging stops and the loading
		// row is removed.
		assertEquals(0, f.listView.getFooterViewsCount());
		assertFalse(f.hasMore);
		// a refresh after the end pages again
		main.toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
		finished(f.loadTask);
		assertEquals(20, titles(f).size());
		scrollToEnd(f.listView);
		waitFor(() -> titles(f).size() == 21 && f.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
		assertEquals("W100", titles(f).get(20));
	}

	@Test
	public void tappingTheLoadingRowOpensNothing() throws Exception {
		// Searches module 1 for "W1", which gives at least a full first page of 20, so a loading
		// row is present.
		Intent intent = new Intent(app, ForumSearchActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_SEARCH_QUERY", "W1");
		ForumTopicFragment f = topics(Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get());
		assertEquals(20, titles(f).size());
		// With the server stopped, the next page load fails and the loading row stays in the list.
		server.stop();
		// The first task is kept so the wait below can tell when a new page task has started and
		// finished.
		BackgroundTask<?, ?, ?> first = f.loadTask;
		scrollToEnd(f.listView);
		waitFor(() -> f.loadTask != first && f.loadTask.getStatus() == BackgroundTask.Status.FINISHED);
		tap(f.listView, f.footerView);
		// A tap on the loading row must start no activity, not even when its load has failed.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedLoadShowsErrorAndAllowsRetry() throws Exception {
		ForumTopicFragment f = forum("11");
		server.stop();
		// With the server stopped, this pull refresh fails; the checks below expect a standard
		// error toast, the loading flag cleared and the empty view shown.
		f.onRefresh();
		finished(f.loadTask);
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
		assertFalse(f.loading);
		assertEquals(View.VISIBLE, f.emptyView.getVisibility());
	}

	@Test
	public void subscribedListsForumsThenTopicsAndRefreshRefetchesForums() throws Exception {
		signIn("ann");
		ForumTopicFragment f = tab(1);
		assertEquals(Arrays.asList("News", "World", "T2"), titles(f));
		// Clears the module's cached subscribed forums; the refresh must still list News and
		// World, so it fetches the forums from the server again rather than reusing the cached
		// list.
		app.forumManager.getModule(1).subscribedForums = new java.util.ArrayList<>();
		main.toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
		finished(f.loadTask);
		assertEquals(Arrays.asList("News", "World", "T2"), titles(f));
	}

	@Test
	public void participatedUnreadAndTimelineList() throws Exception {
		signIn("ann");
		assertEquals(Arrays.asList("T1", "T2", "B", "A", "Y", "X"), titles(tab(2)));
		List<String> unread = titles(tab(3));
		// A first page of unread topics is 20 long; T2 is absent because it is read.
		assertEquals(20, unread.size());
		assertFalse(unread.contains("T2"));
		List<String> timeline = titles(tab(4));
		assertEquals(Arrays.asList("T1", "W120"), timeline.subList(0, 2));
		assertEquals(20, timeline.size());
	}

	@Test
	public void startedByAndRepliedByLoadOnceOrShowTheRefusal() throws Exception {
		ForumTopicFragment refused = tab(5);
		// Without a signed-in user, the server's refusal text reaches the user as a toast, and the
		// empty view is shown.
		assertEquals("User not found", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, refused.emptyView.getVisibility());
		signIn("ann");
		ForumTopicFragment started = tab(5);
		assertEquals(Arrays.asList("T2", "B", "A", "Y", "X"), titles(started));
		// This list arrives in one response, so the fragment offers no further pages.
		assertFalse(started.hasMore);
		assertEquals(Arrays.asList("T1"), titles(tab(6)));
	}

	@Test
	public void refreshMenuAndPullReloadTheList() throws Exception {
		signIn("ann");
		ForumTopicFragment f = forum("11");
		app.forumManager.newTopic(1, "11", "Fresh", "");
		main.toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
		finished(f.loadTask);
		// The new topic is at index 4 because the four announcement and pinned rows stay above the
		// ordinary topics.
		assertEquals("Fresh", titles(f).get(4));
		app.forumManager.newTopic(1, "11", "Newer", "");
		// The pull refresh goes down the same reload path as the menu item, so the newer topic
		// comes in ahead of the one before it.
		f.onRefresh();
		finished(f.loadTask);
		assertEquals(Arrays.asList("Newer", "Fresh", "T1"), titles(f).subList(4, 7));
	}

	@Test
	public void newTopicNeedsSignInThenReloadsOnSuccess() throws Exception {
		ForumTopicFragment f = forum("11");
		// The floating button checks for a signed-in user first and sends a guest to the sign-in
		// screen.
		f.fab.performClick();
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		signIn("ann");
		main.toolbar.getMenu().performIdentifierAction(R.id.menu_new_thread, 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("11", intent.getStringExtra("ARG_FORUM_ID"));
		// The topic is posted on the server before the result is delivered, so only a reload
		// triggered by the result can make it appear.
		app.forumManager.newTopic(1, "11", "Posted", "");
		// Result code 1 with no data is enough to make the fragment reload its list.
		shadowOf(main).receiveResult(intent, 1, null);
		finished(f.loadTask);
		assertEquals("Posted", titles(f).get(4));
	}

	@Test
	public void openingATopicViewsItsLink() throws Exception {
		ForumTopicFragment f = forum("11");
		// List position 1 gives X, the first adapter row, so list positions run one ahead of
		// adapter positions.
		f.listView.performItemClick(null, 1, 0);
		assertEquals("X", app.forumSession.selectedItem.title);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link is the module's site URL plus the forum, announcement and topic path segments.
		assertEquals(app.forumManager.getModule(1).siteUrl + "/forum/11/announcement/1/x", view.getDataString());
	}

	/** A stand-in context menu and menu item that record what the fragment sets. */
	static Object menu(Map<String, Object> calls, int itemId, ContextMenu.ContextMenuInfo info) {
		// One proxy serves as both the context menu and its items. A method that returns a type
		// the proxy implements, such as findItem, gets the proxy back, so calls chained on an item
		// are recorded as well.
		return Proxy.newProxyInstance(ForumTestBase.class.getClassLoader(), new Class<?>[] {ContextMenu.class, MenuItem.class}, (p, m, a) -> {
			// Only calls with one argument are recorded, keyed by method name, so a later call
			// with the same name replaces the earlier value.
			if (a != null && a.length == 1)
				calls.put(m.getName(), a[0]);
			Class<?> r = m.getReturnType();
			// getItemId and getMenuInfo return the given id and info, so onContextItemSelected
			// sees the pressed row; other boolean methods give false, int methods 0, and any other
			// type null.
			return m.getName().equals("getItemId") ? itemId : m.getName().equals("getMenuInfo") ? info
					: r.isInstance(p) ? p : r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
		});
	}

	@Test
	public void longPressMenuActsOnThePressedRow() throws Exception {
		ForumTopicFragment f = forum("11");
		// Position 1 with id 0 stands for the row of X, matching the list offset seen when a topic
		// is opened.
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(f.getChildViewAt(1), 1, 0);
		Map<String, Object> calls = new HashMap<>();
		f.onCreateContextMenu((ContextMenu) menu(calls, 0, null), f.listView, first);
		assertEquals("X", calls.get("setHeaderTitle"));
		assertEquals(false, calls.get("setVisible"));

		f.onContextItemSelected((MenuItem) menu(calls, R.id.menu_share, first));
		// The started activity carries the share intent in EXTRA_INTENT, as a chooser intent does.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("X\n\n" + app.forumManager.getModule(1).siteUrl + "/forum/11/announcement/1/x", share.getStringExtra(Intent.EXTRA_TEXT));

		signIn("ann");
		f.onContextItemSelected((MenuItem) menu(calls, R.id.menu_toggle_subscribe, first));
		// The subscribe icon is checked before the server confirms, so the row must update at
		// once; the poll below then waits for the server side.
		assertEquals(View.VISIBLE, f.getChildViewAt(1).findViewById(R.id.subscribe_icon).getVisibility());
		waitFor(() -> {
			try {
				// Exceptions count as not yet subscribed, so the poll keeps retrying.
				return titles(app.forumManager.getSubscribedTopics(1, 0, 20)).contains("X");
			} catch (Exception e) {
				return false;
			}
		});
		app.forumManager.signIn(1, "ann", "wrong"); // the server signs ann out
		f.onContextItemSelected((MenuItem) menu(calls, R.id.menu_toggle_subscribe, first));
		// The app still believes ann is signed in, so the toggle reaches the server; the server's
		// "Please sign in first" refusal has to surface as a toast.
		waitFor(() -> "Please sign in first".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Takes topic objects straight from the forum manager, not a fragment, and keeps their order.
	 */
	static List<String> titles(List<app.core.data.forum.Topic> topics) {
		List<String> titles = new java.util.ArrayList<>();
		for (app.core.data.forum.Topic t : topics)
			titles.add(t.title);
		return titles;
	}

	@Test
	public void scrollingUpHidesBarsAndButtonAndDownShowsThem() throws Exception {
		ForumTopicFragment f = forum("11");
		View tabs = main.findViewById(R.id.navigation_bar);
		// An UP motion hides the toolbar, the tab bar and the floating button together; DOWN
		// brings all three back.
		f.onUpOrCancelMotionEvent(ScrollState.UP);
		assertFalse(main.isToolbarVisible());
		assertEquals(View.GONE, tabs.getVisibility());
		assertTrue(f.fab.isHidden());
		f.onUpOrCancelMotionEvent(ScrollState.DOWN);
		assertTrue(main.isToolbarVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertNotEquals(true, f.fab.isHidden());
	}
}
