package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.south.africa.newspapers.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The start, browsing forums, forum rows, and search. */
public class ForumNavigationTest extends ForumTestBase {
	MainActivity main;

	Fragment inFrame(int frame) {
		// The main screen's first fragment hosts the tab frames in its child fragment manager.
		return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(frame);
	}

	ListView browseList() throws Exception {
		return browse(main).listView;
	}

	@Test
	public void startShowsTabsAndRootForumsAndOpensConversations() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen shows seven tabs.
		assertEquals(7, ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildCount());
		ListView list = browseList();
		// The root browse view lists the two top-level forums, with Clubs second.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Clubs", row(list, 1));
		// The conversations entry starts the conversation box.
		main.toolbar.getMenu().performIdentifierAction(MainActivity.MENU_CONVERSATIONS, 0);
		assertEquals(ForumConversationBoxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browsingOpensParentForumsThenATopicList() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		browseList().performItemClick(null, 0, 0);
		// Idling runs the pending fragment transaction that replaced the root list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView news = browseList();
		// Tapping the first root forum lists its two children, with World second.
		assertEquals("World", row(news, 1));
		news.performItemClick(null, 1, 0);
		// World has no children, so it opens a topic list for forum 12.
		ForumTopicFragment world = topics(main);
		assertEquals("12", world.forumId);
		// Back pops the topic list and shows the parent's children again.
		main.getOnBackPressedDispatcher().onBackPressed();
		assertEquals("Local", row(browseList(), 0));
	}

	@Test
	public void subscribedForumRowsOpenBrowseViewOrTopicList() throws Exception {
		signIn("ann");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 1 lists what ann is subscribed to.
		main.showTab(1);
		ForumTopicFragment subscribed = topics(main);
		// Row 2 is a forum with no children, so it opens a topic list in forum_topic_root_frame.
		subscribed.listView.performItemClick(null, 2, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("12", ((ForumTopicFragment) inFrame(R.id.forum_topic_root_frame)).forumId);
		main.getOnBackPressedDispatcher().onBackPressed();
		// Row 1 is a forum with children, so it opens a browse view listing Local and World.
		topics(main).listView.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Local", "World"), Arrays.asList(row(browseList(), 0), row(browseList(), 1)));
	}

	MenuItem searchItem() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 4 is a topic list that offers search; waiting for its load lets the toolbar menu
		// settle.
		main.showTab(4);
		topics(main);
		return main.toolbar.getMenu().findItem(R.id.menu_search);
	}

	@Test
	public void guestSearchSubmitsTheQueryToTheSearchScreen() throws Exception {
		MenuItem search = searchItem();
		assertTrue(search.isVisible());
		((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("W10", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		ForumSearchActivity results = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
		// Of the titles W100 to W120, only W100 to W109 contain W10, so 10 rows match.
		assertEquals(10, titles(topics(results)).size());
	}

	@Test
	public void searchIsHiddenFromGuestsWhenTheForumForbidsIt() throws Exception {
		server.stop();
		start(DATA.replace("config|1|1", "config|0|1"));
		assertFalse(searchItem().isVisible());
		signIn("ann");
		// Once signed in, the member sees search again.
		assertTrue(searchItem().isVisible());
	}

	@Test
	public void searchModeTwoShowsTheHintThatExpandsSearch() throws Exception {
		searchItem();
		// By default the hint view is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.app_bar_search).getVisibility());
		// The search mode is read from preferences when searchItem builds the screen again.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("search_mode", 2).commit();
		MenuItem search = searchItem();
		View hint = main.findViewById(R.id.app_bar_search);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Tapping the hint must expand the search action view.
		hint.performClick();
		assertTrue(search.isActionViewExpanded());
	}
}
