/*
 * Shows a paged list of forum topics for one forum module, and in Subscribed mode also the
 * subscribed sub-forums. The user can open, share, subscribe to or start topics from it.
 * onActivityCreated reads the module, forum and display mode from the arguments and starts
 * LoadTopicsTask, which fetches one page of pageSize items in the background and appends them to
 * ForumTopicAdapter. Later loads start from the end-of-list scroll trigger, pull-to-refresh, the
 * refresh menu item or a returned new topic, and the shared fields page, hasMore, loading and
 * loadTask decide whether a load may start and which page it asks for. Under MainActivity or
 * ForumSearchActivity a spacer header takes list position 0, so headerCount is subtracted before
 * adapter lookups.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.south.africa.newspapers.R;

import app.core.api.ForumApi;
import app.core.constants.Constants;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumItem;
import app.core.data.forum.ForumModule;
import app.core.data.forum.Topic;
import app.core.helper.ColorHelper;
import app.core.helper.DateHelper;
import app.core.helper.DisplayUtils;
import app.core.helper.ErrorLogger;
import app.core.manager.ForumManager;
import app.core.util.BackgroundTask;
import app.core.util.ColorUtil;
import app.core.util.MenuTint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the search, pull-to-refresh and scroll callbacks itself, so each listener wired below
 * points back at this instance. The host activity must implement OnForumActionListener, or
 * onAttach throws.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
	public ApplicationContext appContext;
	/**
	 * Host activity cast in onAttach; openTopicAt hands it the chosen topic.
	 */
	public OnForumActionListener listener;
	public String forumId;
	public long moduleId;
	public ForumModule forumInfo;
	public ObservableListView listView;
	public ForumTopicAdapter topicAdapter;
	public TextView emptyView;
	/**
	 * Most recent topic load; refresh and the scroll trigger start a new one only when this is
	 * null or FINISHED, so two loads don't append pages at the same time.
	 */
	public LoadTopicsTask loadTask;
	/**
	 * Used by onRefresh to clear the pull-to-refresh spinner after a fixed delay.
	 */
	public final Handler handler = new Handler();
	public View headerView;
	/**
	 * 1 when a spacer header was added, else 0. A list position minus this gives the adapter
	 * index, e.g. list position 3 with a header is adapter item 2.
	 */
	public int headerCount;
	public MenuItem searchMenuItem = null;
	public MultiSwipeRefreshLayout refreshLayout;
	public MainActivity mainActivity;
	/**
	 * Read from ARG_DISPLAY_MODE; picks the ForumManager query that LoadTopicsTask runs, and only
	 * Browse offers the new-topic controls.
	 */
	public Constants.DisplayMode displayMode;
	public String userName;
	public String userId;
	public String searchQuery;
	public FloatingActionButton fab;
	/**
	 * Cleared when a page comes back shorter than pageSize or the mode returns one unpaged list;
	 * while false the scroll trigger never fires and the footer spinner is removed.
	 */
	public boolean hasMore = true;
	/**
	 * True from a load's onPreExecute until its onPostExecute, blocking the scroll trigger
	 * meanwhile.
	 */
	public boolean loading = false;
	/**
	 * Index of the last page loaded; -1 means none, so the next load asks for page 0. It advances
	 * only after a successful, non-empty result.
	 */
	public int page = -1;
	/**
	 * Items asked for per page; a shorter reply marks the end of the list.
	 */
	public int pageSize = 20;
	public View footerView;
	public SearchView searchView;
	/**
	 * Set in onCreateOptionsMenu from the display mode; gates the floating button here and in the
	 * scroll handler.
	 */
	public boolean fabVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Other hosts leave mainActivity null, and the scroll handler then leaves toolbar and
		// navigation bar alone.
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}

		// The application context carries the managers, settings and theme used throughout the
		// fragment.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnForumActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnForumActionListener");
		}
	}

	/** Container Activity must implement this interface */
	public interface OnForumActionListener {
		public void onForumSelected(Long moduleId, String forumId,
				String forumTitle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload the list once a new topic has been posted
		if (requestCode == 4 && resultCode == 1) {
			// Request code 4 is the one both new-topic launches use; on result code 1 the list is
			// emptied and reloaded from page 0.
			if (topicAdapter != null) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			// Page -1 makes the task ask for page 0, and hasMore is restored so paging works
			// again.
			page = -1;
			hasMore = true;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context-menu selections are offered to every fragment in the activity, so only the
		// fragment the user sees handles them; the others return false.
		if (this.getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			try {
				// toggleSubscribe takes the raw list position because it also finds the on-screen
				// row; shareTopic needs only the adapter index, so the header is subtracted here.
				if (item.getItemId() == R.id.menu_toggle_subscribe) {
					toggleSubscribe(info.position);
					return true;
				} else if (item.getItemId() == R.id.menu_share) {
					shareTopic(info.position - headerCount);
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_original_post) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
					return true;
				}

				// Unknown items fall through to the default handling, and an exception from a bad
				// position or cast is logged and handled the same way.
				return super.onContextItemSelected(item);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_topic_option_menu, menu);
		try {
			searchMenuItem = menu.findItem(R.id.menu_search);

			if (appContext.settings.getSearchMode() == 1) {
				searchMenuItem.setVisible(true);
			}

			// Search is offered only when the user is signed in or guests may search, and only
			// under MainActivity is the SearchView wired up; otherwise the item is hidden.
			if (forumInfo.isSignedIn() || forumInfo.isGuestSearchAllowed()) {
				searchMenuItem.setVisible(true);
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			} else {
				searchMenuItem.setVisible(false);
			}
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem addThreadItem = menu.findItem(R.id.menu_new_thread);
			// The new-topic item and the floating button appear only in Browse mode, the mode that
			// carries a forumId to post into.
			addThreadItem.setVisible(displayMode == Constants.DisplayMode.Browse);
			fabVisible = (displayMode == Constants.DisplayMode.Browse);
			if (fabVisible) {
				fab.show(false);
			} else {
				fab.hide(false);
			}

			// Icons are tinted white when white contrasts with the theme's action-bar colour and
			// grey otherwise, so they stay readable on either background.
			if (ColorHelper.getContrastColor(appContext.themeManager.getConfig().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				MenuTint.tint(appContext, refreshItem, R.color.white);
				addThreadItem.setIcon(R.drawable.pencil_outline);
				MenuTint.tint(appContext, addThreadItem, R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuTint.tint(appContext, searchMenuItem, R.color.white);
			} else {
				refreshItem.setIcon(R.drawable.refresh);
				MenuTint.tint(appContext, refreshItem, R.color.grey600);
				addThreadItem.setIcon(R.drawable.pencil_outline);
				MenuTint.tint(appContext, addThreadItem, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuTint.tint(appContext, searchMenuItem, R.color.grey600);
			}

			// Subscribing is offered per topic through the context menu, so this item is hidden in
			// the options menu.
			menu.findItem(R.id.menu_toggle_subscribe).setVisible(false);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// A refresh that arrives while a load is running is ignored.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				if (displayMode == Constants.DisplayMode.Subscribed) {
					appContext.forumManager.clearSubscribed(moduleId);
				}				
				if (topicAdapter != null) {
					topicAdapter.clear();
					topicAdapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				hasMore = true;
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} else if (itemId == R.id.menu_new_thread) {
			// A signed-out user is sent to sign-in, started from the application context with no
			// result. A signed-in user gets the editor, started for result with code 4, which
			// onActivityResult answers by reloading.
			if (!forumInfo.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(intent, 4);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing; a search runs only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The search runs in its own activity, given the module and the query text.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// The expanded search field is collapsed so the app bar is back to normal when the user
		// returns.
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		// True tells the SearchView that the submit was handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// menuInfo counts the header row, so headerCount is subtracted to reach the adapter
			// item; an item without a title gets no header title.
			ForumItem topic = topicAdapter.getItem(info.position - headerCount);
			if (topic.title != null) {
				menu.setHeaderTitle(topic.title);
			}

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem toggleItem = menu.findItem(R.id.menu_toggle_subscribe);
			// Subscribing needs a signed-in user.
			if (forumInfo.isSignedIn() == false) {
				toggleItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params of the XML root aren't resolved against the
		// container.
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		refreshLayout = (MultiSwipeRefreshLayout)view.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		
		int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		// The refresh spinner is pushed below the action bar and a 50 dp band. For example, with a
		// 168 px action bar and 50 dp equal to 150 px, top is 318, and both margins are shifted by
		// it.
		int top = getActionBarHeight() + DisplayUtils.dpToPx(getContext(), 50);  
		refreshLayout.setProgressViewOffset(false, startMargin + top, endMargin + top);
		
		// Lets the pull gesture start from either the list or the empty text, whichever is
		// showing.
		refreshLayout.setSwipeableChildren(R.id.list, R.id.empty);
		
		if (appContext.themeManager.isDarkTheme())
			refreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		else
			refreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));

		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			// Without arguments the first read throws, and the whole setup below is skipped, only
			// logging the error.
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			searchQuery = args.getString("ARG_SEARCH_QUERY");

			// The module is made current before its forum data is fetched from the manager.
			appContext.moduleManager.setCurrentModule(moduleId);
			forumInfo = appContext.forumManager.getModule(moduleId);
			displayMode = (Constants.DisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
			
			// forumId stays null unless the caller passes ARG_FORUM_ID.
			if (args.containsKey("ARG_FORUM_ID"))
				forumId = args.getString("ARG_FORUM_ID");

			View view = getView();
			emptyView = (TextView) view.findViewById(R.id.empty);
			listView = (ObservableListView) view.findViewById(R.id.list);

			headerCount = 0;
			// Both hosts get a clickable spacer as the first list row, and every later list
			// position is shifted by headerCount.
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				headerCount = 1;
				int tabHeight = 0;
				if (getActivity() instanceof MainActivity) {
					tabHeight = 50;
				}
				headerView = new View(getActivity());
				// The header is 54 dp plus the action bar under MainActivity, and 4 dp plus the
				// action bar under ForumSearchActivity.
				headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(appContext, tabHeight + 4) + getActionBarHeight()));
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}
			// Scroll gestures reach onUpOrCancelMotionEvent through these callbacks.
			listView.setScrollViewCallbacks(this);

			fab = (FloatingActionButton) view.findViewById(R.id.float_action_button);
			try
			{
				// Color.parseColor throws on a malformed colour string; the catch then leaves the
				// button's default colours. The pressed colour is the configured one darkened by
				// 0.2.
				fab.setColorNormal(Color.parseColor(appContext.themeManager.getConfig().FloatActionButtonBgColor));
				fab.setColorPressed(ColorUtil.darken(Color.parseColor(appContext.themeManager.getConfig().FloatActionButtonBgColor), 0.2));
			}
			catch (Exception ex)
			{
				ErrorLogger.logException(ex);
			}

			// If the options menu hasn't been created yet, fabVisible is still false here, so the
			// button starts hidden.
			if (fabVisible) {
				fab.setVisibility(View.VISIBLE);
				fab.show(false);
			} else {
				fab.setVisibility(View.GONE);
				fab.hide(false);
			}			

			// Same sign-in check as the new-thread menu item, so both paths launch the same
			// screens.
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!forumInfo.isSignedIn()) {
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					} else {
						Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", forumId);
						startActivityForResult(intent, 4);
					}
				}
			});			
			
			// Both stay hidden until a load decides which one to show; setProgressVisible shows
			// the spinner meanwhile.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// Long-presses on rows then open the menu built in onCreateContextMenu.
			registerForContextMenu(listView);

			if (appContext.themeManager.isDarkTheme())
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			else
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItemAtPosition takes list positions, header included, so the row is read
					// directly; the open methods get the header-free index.
					ForumItem topic = (ForumItem) parent
							.getItemAtPosition(position);

					if (topic.type == ForumItem.ItemType.Forum) {
						openSubForumAt(position - headerCount);
					} else {
						openTopicAt(position - headerCount);
					}
				}
			});
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// load the next page once the end of the list is reached
					if (hasMore && (visibleItemCount > 0 && totalItemCount > 0)
							&& (firstVisibleItem + visibleItemCount) == totalItemCount
							&& !loading
							&& (loadTask != null) && (loadTask.getStatus() == BackgroundTask.Status.FINISHED)) {
						// Example: 20 topics plus header and footer give totalItemCount 22; once
						// firstVisibleItem 14 and visibleItemCount 8 reach 22, the next page
						// loads.
						loadTask = new LoadTopicsTask();
						loadTask.execute();
					}
				}
			});
			
			// On first creation hasMore is true, so the loading footer is added; a rebuilt view
			// whose list is already complete gets none.
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Inflated against the list without attaching, so its layout params suit a list
				// row.
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				// The footer holds no topic, so it takes no taps.
				listView.addFooterView(footerView, null, false);
			}
			
			// A new fragment starts its first load here. When the view is rebuilt on the same
			// instance after a finished load, the kept adapter is attached instead of fetching
			// again; a task still running fills the new list in its onPostExecute.
			if (loadTask == null) {
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			} else if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				if (topicAdapter != null && topicAdapter.getCount() > 0) {
					listView.setAdapter(topicAdapter);
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					// The adapter is attached even when empty, so a later addAll shows up in this
					// list.
					listView.setAdapter(topicAdapter);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	/**
	 * Returns the theme's actionBarSize in pixels, or -1 when the theme doesn't define it.
	 */
	public int getActionBarHeight() {
		TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[] {androidx.appcompat.R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(0, -1);
        // Recycling returns the array to the system pool; it must not be read after this.
        a.recycle();
        return actionBarSize;
	}

	/**
	 * Maps a list position to its row view through the first visible position, e.g. first visible
	 * 5 and position 7 give child 2.
	 */
	public final View getChildViewAt(int position) {
		try {
			// only rows that are on screen have a child view
			if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
				return listView.getChildAt(position - listView.getFirstVisiblePosition());
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		// Rows that are off screen have no view, so null is returned.
		return null;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		appContext.screenTracker.setScreen(Constants.Screen.FeedArticleView);
		
		// the search hint in the app bar expands the search action view
        TextView actionBarHint = (TextView) getActivity().findViewById(R.id.app_bar_search);
        if(actionBarHint != null) {
        	actionBarHint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// searchMenuItem is assigned in onCreateOptionsMenu and read only when the
					// hint is tapped.
					searchMenuItem.expandActionView();
				}
			});
        	
        	// Search mode 2 shows the hint; any other mode hides it.
        	if (appContext.settings.getSearchMode() == 2)
        		actionBarHint.setVisibility(View.VISIBLE);
        	else
        		actionBarHint.setVisibility(View.GONE);
        }
        
        // Makes this fragment's options-menu items visible in the app bar.
        setMenuVisibility(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
		// Refresh is re-enabled each time the menu is about to show.
		menuRefresh.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Takes an adapter index, header already removed. Rows that aren't topics, such as forums, are
	 * ignored.
	 */
	public final void openTopicAt(int position) {
		try {
			ForumItem topic = topicAdapter.getItem(position);
			if (topic == null)
				return;
			
			if (topic.type != ForumItem.ItemType.Topic) {
				return;
			}
			
			// The item is stored in the shared forum session before the listener runs; the
			// listener's third argument gets the topic id.
			appContext.forumSession.selectedItem = topic;
			listener.onForumSelected(moduleId, topic.forumId, topic.topicId);
			
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public final void openSubForumAt(int position) {
		try {
			ForumItem topic = topicAdapter.getItem(position);
			
			// Forum rows go through openForumOrBrowse, which picks between a topic list and a
			// browse view.
			openForumOrBrowse(moduleId, topic.forumId, "-1");
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	/**
	 * Opens a topic list when the forum can hold topics and has no child forums, otherwise a
	 * browse view. For example, forum "10" with some forum whose parentId is "10" goes to browse.
	 * A forum unknown to the manager opens nothing.
	 */
	public void openForumOrBrowse(Long moduleId, String forumId, String forumTitle) {
		try {
			ForumModule root = appContext.forumManager.getModule(moduleId);
			
			Forum forum = appContext.forumManager.getForum(moduleId, forumId);
			if (forum == null)
				return;
			
			boolean hasChildForums = false;
			// subOnly forums skip the child search and go to browse unless the title check below
			// holds.
			if (!forum.subOnly)
			{
				for (Forum f: root.forums) {
					if (f.parentId.equals(forumId)) {
						hasChildForums = true;
						break;
					}
				}				
			}

			// && binds tighter than ||, so this reads (!subOnly && !hasChildForums) || forumTitle
			// == forumId, the last being a reference comparison.
			if (!forum.subOnly && !hasChildForums || forumTitle == forumId) {
				//open the forum
				
				ForumTopicFragment topicFragment = new ForumTopicFragment();
				Bundle args = new Bundle();
				args.putString("ARG_FORUM_ID", forumId);
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Browse);
				topicFragment.setArguments(args);
	
				// Execute a transaction, replacing any existing fragment
		        // with this one inside the frame.
		        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		        ft.replace(R.id.forum_topic_root_frame, topicFragment, "ForumTopicFragment");
		        ft.addToBackStack("ForumTopicFragment");
		        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        ft.commitAllowingStateLoss();
			} else {
				//browse the sub forum
				ForumBrowseFragment browseFragment = new ForumBrowseFragment();
				Bundle b = new Bundle();
				// The browse fragment reads "ForumId" and "ModuleId", not the ARG_ keys this
				// fragment uses.
				b.putString("ForumId", forumId);
				b.putLong("ModuleId", moduleId);
				browseFragment.setArguments(b);
	
				// Execute a transaction, replacing any existing fragment
		        // with this one inside the frame.
		        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		        ft.replace(R.id.forum_browse_root_frame, browseFragment, "ForumBrowseFragment");
		        ft.addToBackStack("ForumBrowseFragment");
		        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}
	
	/**
	 * Takes an adapter index; only real topics are shared.
	 */
	public final void shareTopic(int position) {
		try {
			ForumItem topic = this.topicAdapter.getItem(position);
			if (topic == null)
				return;
			
			if (topic.type != ForumItem.ItemType.Topic) {
				return;
			}

			// get topic link
			String content = ForumManager.getTopicUrl(forumInfo, topic.topicId, topic.title, topic.forumId, topic.announcement);

			// create an intent to open share view
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, topic.title);
			// The body is the title, a blank line, then the link.
			intent.putExtra(Intent.EXTRA_TEXT, topic.title + "\n\n" + content);
			intent.setType("text/plain");
			// A chooser makes the user pick the target app each time.
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error ex) {
			ErrorLogger.logError(ex);
		}
	}

	/**
	 * Takes a list position. The row's subscribe icon is flipped at once from the current flag,
	 * e.g. a subscribed topic loses its icon straight away, and the task's failure path restores
	 * it through the adapter.
	 */
	public final void toggleSubscribe(int position)
	{
		try {
			// position is a list position: the adapter index leaves out the header spacer.
			ForumItem topic = topicAdapter.getItem(position - headerCount);
			if (topic.subscribed)
				getChildViewAt(position).findViewById(R.id.subscribe_icon).setVisibility(View.GONE);
			else
				getChildViewAt(position).findViewById(R.id.subscribe_icon).setVisibility(View.VISIBLE);
			
			// The task gets the adapter index, header removed.
			ToggleSubscribeTask task = new ToggleSubscribeTask(position - headerCount);
			task.execute();

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} catch (Error ex) {
			ErrorLogger.logError(ex);
		}
	}
	
	/**
	 * Fades the progress bar out, and HideProgressListener hides it at the end. Tasks can finish
	 * after the view is gone, hence the early return.
	 */
	public final void fadeOutProgress() {
		try {
			if (getView() == null)
				return;

			final ProgressBar progressBar = (ProgressBar) getView().findViewById(
					R.id.progress);
			Animation animFadeOut = AnimationUtils.loadAnimation(
					getActivity(), R.anim.fade_out_fast);
			animFadeOut.setAnimationListener(new HideProgressListener(
					progressBar));
			progressBar.startAnimation(animFadeOut);

		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Without a view the lookup throws, and the exception is only logged.
	 */
	public final void setProgressVisible() {
		try {
			((ProgressBar) getView().findViewById(R.id.progress))
					.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}	

	/**
	 * Flips one topic's subscription on the server. onPreExecute resolves the topic and shows the
	 * spinner, doInBackground calls subscribe or unsubscribe from the current flag, and
	 * onPostExecute fades the spinner and undoes the flag on failure.
	 */
	public class ToggleSubscribeTask extends BackgroundTask<Void, Void, ForumApi.Result> {
		public int position;
		public ForumItem topic;

		public ToggleSubscribeTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			setProgressVisible();
			try {
				topic = topicAdapter.getItem(position);
				// Forum rows and missing items make the task request its own cancellation.
				if (topic == null || topic.type != ForumItem.ItemType.Topic) {
					cancel(false);
				}

			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		@Override
		public ForumApi.Result doInBackground(Void... params) {
			try {
				// The local flag is flipped before the server call. On failure the user sees a
				// toast and onPostExecute flips it back.
				if (topic.subscribed) {
					topic.subscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
				} else {
					topic.subscribed = true;
					return appContext.forumManager.subscribeTopic(moduleId, topic.topicId);
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
				// Null stands for failure; onPostExecute treats it like an unsuccessful result.
				return null;
			}
		}

		@Override
		public void onPostExecute(ForumApi.Result result) {
			fadeOutProgress();
			if (result == null || result.success == false) {
				// Restores the flag, and notifyDataSetChanged redraws the icon from it, undoing
				// the change made in toggleSubscribe.
				topic.subscribed = !topic.subscribed;
				topicAdapter.notifyDataSetChanged();
				// The server's own message is preferred over the generic error text.
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * A view animation doesn't change visibility, so without this the bar would be drawn again
	 * once the fade ends.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Loads one page on a worker thread into the list fields below, which onPostExecute then reads
	 * on the UI thread to merge, convert to ForumItem and append.
	 */
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public List<Topic> announcements;
		public List<Topic> pinnedTopics;
		public List<Topic> topics;
		public List<Forum> forums;
		/**
		 * Changed only by the StartedBy and RepliedBy modes; false means the server refused, with
		 * forumMessage carrying its reason.
		 */
		public boolean success = true;
		public String forumMessage;

		public LoadTopicsTask() {
		}

		@Override
		public void onPreExecute() {
			// loading is set before the worker starts, so the scroll trigger can't start a second
			// load. The spinner shows only when the list is empty; later pages rely on the footer.
			loading = true;
			if (topicAdapter == null || topicAdapter.getCount() == 0) {
				setProgressVisible();
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// This local copy shadows the field, which changes only in a successful
				// onPostExecute, so a failed load asks for the same page again. Example: after
				// page 0 has loaded, the field is 0 and this asks for page 1.
				int page = ForumTopicFragment.this.page + 1;
				// Site URL and forum config are loaded only when missing; the client is
				// initialised with the module's key and version first when it isn't ready.
				if (forumInfo.siteUrl == null) {
					appContext.forumManager.loadSiteUrl(moduleId);
				}
				if (forumInfo.config == null) {
					if (!appContext.forumManager.isClientReady()) {
						String apiKey = appContext.moduleSettings.getApiKey(forumInfo);
						String version = appContext.moduleSettings.getVersion(forumInfo);
						appContext.forumManager.initClient(apiKey, version);
					}

					appContext.forumManager.loadForumConfig(moduleId);
				}

				if (displayMode == Constants.DisplayMode.Browse) {
					// get pinned / announcement topics on the first page
					if (page == 0) {
						// On page 0 Browse also fetches the "TOP" list into pinnedTopics and the
						// "ANN" list into announcements, with the same page and size;
						// onPostExecute merges them in front.
						pinnedTopics = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "TOP");
						announcements = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "ANN");
					}
					
					topics = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "");

				} else if (displayMode == Constants.DisplayMode.Subscribed) {
					topics = appContext.forumManager.getSubscribedTopics(moduleId, page, pageSize);

					// Subscribed forums are fetched only with page 0, so they lead the first page
					// and never repeat.
					if (page == 0) {
						appContext.forumManager.loadSubscribedForums(moduleId);
						forums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == Constants.DisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, page, pageSize, userName, userId);
				} else if (displayMode == Constants.DisplayMode.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, page, pageSize);
				} else if (displayMode == Constants.DisplayMode.Timeline) {
					topics = appContext.forumManager.getTimelineTopics(moduleId, page, pageSize);
				} else if (displayMode == Constants.DisplayMode.StartedBy) {
					// StartedBy and RepliedBy return one unpaged list, so hasMore is cleared and
					// no further page is asked for.
					ForumApi.Result<List<Topic>> result = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						forumMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == Constants.DisplayMode.RepliedBy) {
					ForumApi.Result<List<Topic>> result = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						forumMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == Constants.DisplayMode.Search) {
					// Search uses the query from ARG_SEARCH_QUERY. A mode matching no branch
					// leaves topics null, which onPostExecute shows as empty.
					topics = appContext.forumManager.searchTopics(moduleId, page, pageSize, searchQuery);
				}

			} catch (Exception e) {
				ErrorLogger.logException(e);
				// Any exception becomes a false result and ends in the generic error toast.
				return false;
			}

			return true;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(Boolean result) {
			try {
				// Every outcome ends the load, so the end-of-list trigger can fire again.
				loading = false;
				// A detached fragment has no views to update.
				if (!isAdded()) {
					return;
				}
				
				// A refused StartedBy or RepliedBy load shows the server message and keeps
				// whatever list is already there.
				if (!success) {
					if (!TextUtils.isEmpty(forumMessage)) {
						Toast.makeText(appContext, forumMessage, Toast.LENGTH_LONG).show();
					}
					
					if (topicAdapter != null && topicAdapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					fadeOutProgress();
					return;
				}

				// Checked against null first because the boxed Boolean is unboxed in the
				// comparison.
				if (result != null && result == true) {
					// Nothing came back: the empty text shows and page isn't advanced, so the next
					// load asks for the same page.
					if (topics == null && forums == null) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						fadeOutProgress();
						return;
					}

					// After the first successful load page moves from -1 to 0, which the checks
					// below use to detect the first page.
					page++;

					if (page == 0) {
						// Each group keeps the server's order and announcements sit above pinned
						// topics. Example: pinned [A,B] and announcements [X,Y] on top of [T1,T2]
						// give [X,Y,A,B,T1,T2].
						int at = 0;
						if (pinnedTopics != null && pinnedTopics.size() > 0) {
							for (Topic topic : pinnedTopics) {
								if (topic.deleted)
									continue;

								// Marked sticky so the row shows the sticky icon; deleted pinned
								// topics are left out.
								topic.sticky = true;
								topics.add(at++, topic);
							}
						}

						// Restarting at index 0 puts announcements above the pinned topics.
						at = 0;
						if (announcements != null && announcements.size() > 0) {
							for (Topic topic : announcements) {
								if (topic.deleted)
									continue;

								topic.announcement = true;
								topics.add(at++, topic);
							}
						}
					}

					// Forum items go in before topics, so subscribed forums head the first page.
					List<ForumItem> collection = new ArrayList<ForumItem>();

					if (forums != null && forums.size() > 0) {
						for (Forum forum : forums) {
							ForumItem topic = new ForumItem();
							topic.type = ForumItem.ItemType.Forum;
							topic.forumId = forum.id;
							topic.forumName = forum.name;
							topic.unread = forum.unread;

							collection.add(topic);
						}
					}
					
					for (Topic t : topics) {
						// Every field shown by the adapter or used by the context menu and share
						// is copied into the ForumItem.
						ForumItem topic = new ForumItem();
						topic.type = ForumItem.ItemType.Topic;
						topic.forumId = t.forumId;
						topic.topicId = t.topicId;
						topic.title = t.title;
						topic.sticky = t.sticky;
						topic.announcement = t.announcement;
						topic.closed = t.closed;
						topic.deleted = t.deleted;
						topic.replyCount = t.replyCount;
						topic.unread = t.unread;
						topic.viewCount = t.viewCount;
						topic.authorName = t.authorName;
						topic.displayName = t.displayName;
						topic.userName = t.userName;
						topic.likeCount = t.likeCount;
						topic.lastReplyTime = t.lastReplyTime;
						topic.postTime = t.postTime;
						topic.shortContent = t.shortContent;
						topic.avatarUrl = t.avatarUrl;
						topic.subscribed = t.subscribed;
						topic.canDelete = t.canDelete;
						topic.canClose = t.canClose;
						topic.canApprove = t.canApprove;
						topic.canStick = t.canStick;
						topic.canRename = t.canRename;
						topic.approved = t.approved;
						topic.authorId = t.authorId;

						collection.add(topic);
					}

					// The first page creates the adapter with the row layout for the current
					// theme; later pages append. A rebuilt list view has no adapter yet, so the
					// kept one is attached.
					if (topicAdapter == null) {
						if (appContext.themeManager.isDarkTheme())
							topicAdapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, collection, R.layout.forum_topic_item_card_dark);
						else
							topicAdapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, collection, R.layout.forum_topic_item_card_light);
						listView.setAdapter(topicAdapter);
					} else {
						topicAdapter.addAll(collection);
						if (listView.getAdapter() == null)
							listView.setAdapter(topicAdapter);
					}

					// Example: 13 items with pageSize 20 clear hasMore and remove the footer. On
					// page 0 the merged pinned and announcement topics count too, e.g. 15 regular
					// plus 5 merged reach 20 and keep hasMore true.
					if (topics.size() < pageSize) {
						hasMore = false;
					}

					if (!hasMore) {
						listView.removeFooterView(footerView);
					}
					
					// A successful but empty result still shows the empty text.
					if (topicAdapter == null || topicAdapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					// On the first page the list is scrolled to the first item below the header.
					if (page == 0)
						listView.setSelectionAfterHeaderView();
					
					loading = false;
					fadeOutProgress();
				} else {
					// A false result shows the generic error message.
					Toast.makeText(getActivity(),
							getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
					// Topics of earlier pages stay on screen.
					if (topicAdapter == null || topicAdapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					fadeOutProgress();
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
	}

	/**
	 * Renders two row kinds: forum rows with a browse layout and topic rows with layoutResId, each
	 * recycled only among its own kind.
	 */
	public class ForumTopicAdapter extends ArrayAdapter<ForumItem> {
		public ApplicationContext appContext;
		public int layoutResId;
		public LayoutInflater inflater;

		public ForumTopicAdapter(Context context, int textViewResourceId,
				List<ForumItem> objects, int layoutResId) {
			super(context, textViewResourceId, objects);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Count of different layouts (different view types). If all views
			// have same view type, then it's '1'
			return 2;
		}
		
		/**
		 * ListView needs each type between 0 and getViewTypeCount minus 1, so ItemType ordinals
		 * must stay below 2; that keeps forum and topic rows from sharing a recycled view.
		 */
		@Override
		public int getItemViewType(int position) {
			// topicAdapter is this same adapter once it has been assigned.
			return topicAdapter.getItem(position).type.ordinal();
		}
	
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ItemHolder holder = null;
			// Because recycling follows the view type, a reused v here always holds a forum-row
			// holder.
			if (this.getItemViewType(position) == ForumItem.ItemType.Forum.ordinal()) {
				try
				{
					if (v == null) {
						if (appContext.themeManager.isDarkTheme())
							v = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						else
							v = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						
						holder = new ItemHolder();
		
						holder.forumIcon = (ImageView) v.findViewById(R.id.icon);
						holder.forumName = (TextView) v.findViewById(R.id.title);
						
						v.setTag(holder);
					} else {
						holder = (ItemHolder) v.getTag();
					}
		
					ForumItem topic = topicAdapter.getItem(position);
		
					holder.forumName.setText(topic.forumName);
					
					// Where unread state is supported and the user is signed in, read forums get
					// the dimmer footer colour; otherwise the title colour is used.
					if (appContext.themeManager.isDarkTheme()) {
						if (forumInfo.supportsUnread() && forumInfo.isSignedIn() && !topic.unread) {
							holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));							
						}
					} else {
						if (forumInfo.supportsUnread() && forumInfo.isSignedIn() && !topic.unread) {
							holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}				
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
				}
			} else {
				try {
					if (v == null) {
						// The topic layout was chosen by theme when the adapter was built.
						v = inflater.inflate(layoutResId, null, false);
						holder = new ItemHolder();
	
						holder.title = (TextView) v.findViewById(R.id.topictitle);
						holder.replyCount = (TextView) v.findViewById(R.id.reply_num);
						holder.replyIcon = (ImageView) v.findViewById(R.id.reply_icon);
						holder.breaker = (ImageView) v.findViewById(R.id.breaker);
						holder.likeCount = (TextView) v.findViewById(R.id.like_num);
						holder.likeIcon = (ImageView) v.findViewById(R.id.like_icon);
						holder.breaker3 = (ImageView) v.findViewById(R.id.breaker3);
						holder.viewCount = (TextView) v.findViewById(R.id.view_num);
						holder.viewIcon = (ImageView) v.findViewById(R.id.view_icon);
						holder.breaker2 = (ImageView) v.findViewById(R.id.breaker2);
						holder.subscribeIcon = (ImageView) v.findViewById(R.id.subscribe_icon);
						holder.author = (TextView) v.findViewById(R.id.topicauthor);
						holder.shortContent = (TextView) v.findViewById(R.id.shortcontent);
						holder.time = (TextView) v.findViewById(R.id.topictime);
						holder.userIcon = (SimpleDraweeView) v.findViewById(R.id.usericon);
						holder.stickyIcon = (ImageView) v.findViewById(R.id.topic_sticky);
						holder.announcementIcon = (ImageView) v.findViewById(R.id.topic_ann);
						holder.closedIcon = (ImageView) v.findViewById(R.id.close);
						holder.forumTitleLayout = (RelativeLayout) v.findViewById(R.id.forumtitle_lay);
						holder.forumTitle = (TextView) v.findViewById(R.id.forumtitle);
						v.setTag(holder);
					} else {
						holder = (ItemHolder) v.getTag();
					}
	
					ForumItem topic = topicAdapter.getItem(position);

					if (appContext.themeManager.isDarkTheme()) {
						if (forumInfo.supportsUnread() && forumInfo.isSignedIn() && !topic.unread) {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (forumInfo.supportsUnread() && forumInfo.isSignedIn() && !topic.unread) {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}				
					
					// The flag is set or cleared explicitly because a recycled row may still carry
					// the strike from a deleted topic.
					if (topic.deleted == true) {
						holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}
	
					holder.title.setText(topic.title);
					
					if (appContext.themeManager.isDarkTheme()) {
						holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}				
					
					// Name shown: authorName, else displayName, else userName, else blank.
					String author = topic.authorName;
					if (author == null)
						author = topic.displayName;
					if (author == null)
						author = topic.userName;
	
					if (author == null) {
						holder.author.setText("");
					} else {
						holder.author.setText(author);
					}
	
					// A zero or negative count hides both the number and its icon; the same holds
					// for replies and likes.
					if (topic.viewCount > 0) {
						holder.viewCount.setText(String.valueOf(topic.viewCount));
						holder.viewCount.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewCount.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}
					
					if (topic.replyCount > 0) {
						holder.replyCount.setText(String.valueOf(topic.replyCount));
						holder.replyCount.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyCount.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}
					
					if (topic.likeCount > 0) {
						holder.likeCount.setText(String.valueOf(topic.likeCount));
						holder.likeCount.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						// The third separator follows the like count alone.
						holder.breaker3.setVisibility(View.VISIBLE);
					} else {
						holder.likeCount.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breaker3.setVisibility(View.GONE);
					}
					
					// Last reply time is preferred, with the post time as fallback; a time from
					// today shows as a time of day, older ones as a date.
					Date time = topic.lastReplyTime;
					if (time == null)
						time = topic.postTime;
	
					if (time != null) {
						holder.time.setVisibility(View.VISIBLE);
						if (DateHelper.isSameDay(time, new Date())) {
							holder.time.setText(DateHelper.formatTime(appContext, time, TimeZone.getDefault()));
						} else {
							holder.time.setText(DateHelper.formatDate(appContext, time, TimeZone.getDefault()));
						}
					} else {
						// With no time the field stays visible but blank.
						holder.time.setVisibility(View.VISIBLE);
						holder.time.setText("");
					}
	
					if (topic.shortContent != null && topic.shortContent.length() > 0) {
						holder.shortContent.setText(topic.shortContent);
						holder.shortContent.setVisibility(View.VISIBLE);
					} else
						holder.shortContent.setVisibility(View.GONE);
					
					// No avatar URL gives the default avatar for the theme.
					if (topic.avatarUrl != null && topic.avatarUrl.length() > 0) {
						Uri uri = Uri.parse(topic.avatarUrl);
						holder.userIcon.setImageURI(uri);
					} else {
						if (appContext.themeManager.isDarkTheme())
							holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
						else
							holder.userIcon.setImageResource(R.drawable.default_avatar_light);
					}

					if (topic.closed) {
						holder.closedIcon.setVisibility(View.VISIBLE);
					} else {
						holder.closedIcon.setVisibility(View.GONE);
					}

					if (topic.sticky) {
						holder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.stickyIcon.setVisibility(View.GONE);
					}
	
					if (topic.announcement) {
						holder.announcementIcon.setVisibility(View.VISIBLE);
					} else {
						holder.announcementIcon.setVisibility(View.GONE);
					}										
	
					// Separators are reset, then set from what is visible. Example: replies 5,
					// views 0 and a shown time give count 2, so breaker is hidden and breaker2
					// shown.
					holder.breaker.setVisibility(View.GONE);
					holder.breaker2.setVisibility(View.GONE);
					int count = 0;
					if (holder.replyCount.getVisibility() == View.VISIBLE) count++;
					if (holder.viewCount.getVisibility() == View.VISIBLE) count++;
					if (holder.time.getVisibility() == View.VISIBLE) count++;
					if (count == 3) {
						holder.breaker.setVisibility(View.VISIBLE);
						holder.breaker2.setVisibility(View.VISIBLE);
					} else if (count == 2) {
						if (holder.replyCount.getVisibility() == View.VISIBLE && holder.viewCount.getVisibility() == View.VISIBLE && holder.time.getVisibility() == View.GONE) {
							holder.breaker.setVisibility(View.VISIBLE);
							holder.breaker2.setVisibility(View.GONE);
						} else {
							holder.breaker.setVisibility(View.GONE);
							holder.breaker2.setVisibility(View.VISIBLE);						
						}
					}
	
					// Set from the flag each time, so notifyDataSetChanged after a failed toggle
					// restores the icon.
					if (topic.subscribed)
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					else
						holder.subscribeIcon.setVisibility(View.GONE);
				} catch (Exception ex) {
					// A binding failure is logged and the row is still returned, possibly only
					// partly filled.
					ErrorLogger.logException(ex);
				}
			}

			return v;
		}
	}

	/**
	 * Caches a row's view lookups in its tag. Forum rows fill only forumName and forumIcon, topic
	 * rows the rest.
	 */
	public class ItemHolder {
		public TextView forumName;
		public TextView title;
		public TextView replyCount;
		public ImageView replyIcon;
		public ImageView breaker;
		public TextView likeCount;
		public ImageView likeIcon;
		public ImageView breaker3;
		public TextView viewCount;
		public ImageView viewIcon;
		public ImageView breaker2;
		public ImageView subscribeIcon;
		public SimpleDraweeView userIcon;
		public TextView author;
		public TextView shortContent;
		public TextView time;
		public ImageView stickyIcon;
		public ImageView announcementIcon;
		public ImageView closedIcon;
		public RelativeLayout forumTitleLayout;
		public TextView forumTitle;
		public ImageView forumIcon;
	}

	/**
	 * Called from onCreateOptionsMenu under MainActivity. The searchable configuration comes from
	 * the host activity's component, and query and close events come back to this fragment.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));

			SearchManager searchManager = (SearchManager) appContext
					.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(info);
			}

			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Scrolling up hides the floating button and, under MainActivity, the toolbar and navigation
	 * bar; scrolling down shows them again. The visibility checks stop the same animation from
	 * restarting on each gesture, and other states change nothing.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (fabVisible && !fab.isHidden()) {
				fab.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (fabVisible && fab.isHidden()) {
				fab.show(true);
			}
		}
		
		// keep the main activity's bars in step with the scroll
		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarVisible()) {
					mainActivity.hideToolbar(null);
                    appContext.navigationBar.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarVisible()) {
					mainActivity.showToolbar(null);
                    appContext.navigationBar.show();
                }
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// The pull spinner is cleared after 1000 ms whether or not the load has finished; the
		// list's own progress bar covers the load.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 1000);
		
		// Reloads only when no load is running, with the same reset as the refresh menu item,
		// including clearing subscriptions in Subscribed mode.
		if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
			if (displayMode == Constants.DisplayMode.Subscribed) {
				appContext.forumManager.clearSubscribed(moduleId);
			}				
			if (topicAdapter != null) {
				topicAdapter.clear();
				topicAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			hasMore = true;
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}
}
