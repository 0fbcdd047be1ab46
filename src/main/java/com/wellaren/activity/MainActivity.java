/*
 * Builds the tab row from two parallel arrays and, on each tab press, swaps a new
 * ForumRootFragment into main_content. The fragment gets the module id, the tab's display mode and
 * the module's signed-in user as arguments. The options menu opens the conversation box for the
 * same module. A forum chosen in a list opens the session's selected topic as a web link through
 * ForumManager.getTopicUrl. The toolbar show and hide methods run their callback right after.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.south.africa.newspapers.R;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumRootFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.constants.Constants;
import app.core.data.forum.ForumItem;
import app.core.data.forum.ForumModule;
import app.core.helper.DisplayUtils;
import app.core.manager.ForumManager;

/**
 * The start: a toolbar and a row of tabs over the content, each tab a ForumRootFragment of the
 * app's forum module in one display mode.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnForumActionListener {
	/**
	 * Menu item id, added in code rather than from a menu resource.
	 */
	public static final int MENU_CONVERSATIONS = 1;
	/**
	 * TAB_TITLES[i] labels the tab that shows TAB_MODES[i], so both arrays must keep the same
	 * length and order.
	 */
	public static final int[] TAB_TITLES = {R.string.tab_forums, R.string.tab_subscribed, R.string.tab_participated,
			R.string.tab_unread, R.string.tab_timeline, R.string.tab_started_by, R.string.tab_replied_by};
	public static final Constants.DisplayMode[] TAB_MODES = {Constants.DisplayMode.Browse, Constants.DisplayMode.Subscribed,
			Constants.DisplayMode.Participated, Constants.DisplayMode.Unread, Constants.DisplayMode.Timeline,
			Constants.DisplayMode.StartedBy, Constants.DisplayMode.RepliedBy};

	public ApplicationContext appContext;
	public Toolbar toolbar;
	public LinearLayout tabs;
	public long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = (ApplicationContext) getApplicationContext();
		// One module id, from resources, serves every tab and the menu.
		moduleId = appContext.moduleSettings.getModuleId();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// An invalid colour string makes parseColor throw IllegalArgumentException.
		toolbar.setBackgroundColor(Color.parseColor(appContext.themeManager.getConfig().ActionBarBgColor));
		setSupportActionBar(toolbar);
		// Hands the navigation bar view to the app context for other code to use.
		appContext.navigationBar.view = findViewById(R.id.navigation_bar);

		tabs = (LinearLayout) findViewById(R.id.tabs);
		// 12 dp; at density 2 this is 24 px.
		int padding = DisplayUtils.dpToPx(this, 12);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			// A final copy so each listener keeps its own tab index.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TAB_TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// After recreation the fragment manager restores the last fragment itself, so only a fresh
		// start shows tab 0.
		if (savedInstanceState == null)
			showTab(0);
	}

	/** Shows the tab's list; the user modes get the signed-in user. */
	public void showTab(int index) {
		// The chosen tab is fully opaque and the others are half transparent.
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);

		ForumModule module = appContext.forumManager.getModule(moduleId);
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", moduleId);
		args.putSerializable("ARG_DISPLAY_MODE", TAB_MODES[index]);
		// Name and id are null while nobody is signed in.
		args.putString("ARG_USER_NAME", module.userName);
		args.putString("ARG_USER_ID", module.userId);
		// A new fragment each time; replace drops the previous one rather than keeping it.
		ForumRootFragment root = new ForumRootFragment();
		root.setArguments(args);
		// Making it the primary navigation fragment lets its child fragments take back presses
		// first.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, root)
				.setPrimaryNavigationFragment(root).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CONVERSATIONS, Menu.NONE, R.string.conversations);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CONVERSATIONS) {
			Intent intent = new Intent(this, ForumConversationBoxActivity.class);
			// The same key that ForumConversationBoxActivity reads.
			intent.putExtra("ARG_MODULE_ID", moduleId);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onForumSelected(Long moduleId, String forumId, String forumTitle) {
		// forumId and forumTitle are not used; the link comes from the session's selected item.
		openTopic(this, moduleId);
	}

	/** Views the link of the topic chosen in a list (forumSession.selectedItem). */
	public static void openTopic(Activity activity, long moduleId) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		// selectedItem must be set before this is called; a null one throws NullPointerException
		// on the next line.
		ForumItem topic = appContext.forumSession.selectedItem;
		String url = ForumManager.getTopicUrl(appContext.forumManager.getModule(moduleId), topic.topicId, topic.title, topic.forumId, topic.announcement);
		// With no app to view the link, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public boolean isToolbarVisible() {
		return toolbar.getVisibility() == View.VISIBLE;
	}

	public void hideToolbar(Runnable callback) {
		toolbar.setVisibility(View.GONE);
		// The callback is optional and runs right after the visibility change.
		if (callback != null)
			callback.run();
	}

	public void showToolbar(Runnable callback) {
		toolbar.setVisibility(View.VISIBLE);
		if (callback != null)
			callback.run();
	}
}
