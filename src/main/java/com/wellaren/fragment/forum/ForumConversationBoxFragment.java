/*
 * Shows a paged list of forum conversations for one forum module and hands the tapped one to the
 * hosting activity. LoadConversationsTask fetches each page off the UI thread and appends it to
 * ConversationAdapter, with currentPage and hasMore tracking progress between requests. Scrolling
 * to the last row starts the next page, while refresh and a finished new conversation reset those
 * fields and load from page zero. The host activity must implement OnConversationSelectedListener,
 * and onCreate must set appContext before onActivityCreated and the task read it. A header spacer
 * sits at list position 0, so list positions are shifted by one before the adapter is indexed.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.south.africa.newspapers.R;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationList;
import app.core.data.forum.ForumModule;
import app.core.helper.ColorHelper;
import app.core.helper.DateHelper;
import app.core.helper.ErrorLogger;
import app.core.helper.DisplayUtils;
import app.core.api.ForumApi;
import app.core.util.BackgroundTask;
import app.core.util.MenuTint;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
    /**
     * Set in onAttach from the hosting activity; selectConversation reports taps through it.
     */
    public OnConversationSelectedListener listener;

    /**
     * The host receives the module id read from the fragment's arguments and the id of the tapped
     * conversation.
     */
    public interface OnConversationSelectedListener {
        public void onConversationSelected(Long moduleId, String conversationId);
    }

    /**
     * Loading row kept below the last conversation while more pages may exist; onPostExecute
     * removes it once hasMore turns false.
     */
    public View footerView;
    /**
     * Index of the last page loaded successfully; -1 means none, so the next request asks for page
     * 0. Only onPostExecute increments it, and only after a successful result.
     */
    public int currentPage = -1;
    /**
     * Rows asked for per request; a page shorter than this marks the end of the list.
     */
    public int pageSize = 20;
    /**
     * hasMore becomes false after a short page and true again on refresh or after a new
     * conversation; loading is read by the scroll check and cleared after a successful page.
     */
    public boolean hasMore = true, loading = false;
    /**
     * Latest load. Scrolling and refresh start a new one only when this one has finished.
     */
    public LoadConversationsTask loadTask;
    public long moduleId;
    public ApplicationContext appContext;
    public ForumModule forumModule;
    public ListView listView;
    public TextView emptyView;
    public ConversationAdapter adapter;

    /**
     * Cached in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView author;
        public TextView title;
        public TextView shortContent;
        public TextView time;
    }

    /**
     * Runs once the view exists. It reads the module id, styles the empty text for the theme, and
     * adds the header spacer and loading footer. It wires taps and scrolling, then either
     * reattaches the rows of a finished earlier load or starts the first load. Any exception is
     * logged, and setup stops wherever it failed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View rootView = getView();
        try {
            // Assumes the host is an AppCompatActivity with a support action bar; a missing bar
            // throws and is caught below.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Bundle.getLong returns 0 when the key is absent.
            moduleId = getArguments().getLong("ARG_MODULE_ID");

            forumModule = appContext.forumManager.getModule(moduleId);

            emptyView = (TextView) rootView.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }
            // The list and the empty text both stay hidden until a load result decides which one
            // shows.
            listView = (ListView) rootView.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // Header spacer the height of the action bar
            View headerView = new View(getActivity());
            // The spacer is the action bar height plus 2 dp, so the first conversation row starts
            // just past the bar's height.
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DisplayUtils.dpToPx(appContext, 2.0f)));
            headerView.setMinimumHeight(getActionBarHeight());
            // A clickable child consumes its own taps, so the list's item-click listener is not
            // called for the spacer at position 0.
            headerView.setClickable(true);
            listView.addHeaderView(headerView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The header spacer counts as position 0; selectConversation subtracts it.
                    selectConversation(position);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Starts the next page once the last item, counting the header and footer, is
                    // on screen. For example, first=15, visible=6 and total=21 give 21 == 21. An
                    // existing finished task is required, so the first page always comes from
                    // onActivityCreated, refresh or onActivityResult.
                    if (hasMore
                            && visibleItemCount > 0
                            && totalItemCount > 0
                            && (firstVisibleItem + visibleItemCount) == totalItemCount
                            && !loading
                            && (loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED)) {
                        loadTask = new LoadConversationsTask();
                        loadTask.execute();
                    }
                }
            });

            // hasMore is true on the first creation. If the view is rebuilt after every page has
            // loaded, no footer is added.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                // The footer holds no conversation, so it takes no taps.
                listView.addFooterView(footerView, null, false);
            }

            // The fields outlive a rebuilt view. A finished task means the adapter already holds
            // the loaded rows, so they are reattached instead of fetched again. A running task
            // attaches them itself in onPostExecute. A null adapter shows the empty text.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // First creation of the view: requests page 0.
                loadTask = new LoadConversationsTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the startActivityForResult call in onOptionsItemSelected.
        if (requestCode == 8 && resultCode == 1) {
            // New conversation started
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Resetting the paging state makes the next task request page 0 again.
            currentPage = -1;
            hasMore = true;
            loadTask = new LoadConversationsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // activity.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
        }
    }

    // You can compute the total height of the actionbar
    public int getActionBarHeight() {
        final TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        int[] actionBarSizeAttr = new int[]
                {androidx.appcompat.R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
        // Set here so it exists before onActivityCreated and the load task use it. Assumes the
        // Application class is ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        // A missing menu item throws here; the exception is logged and the icons keep their
        // default look.
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem menuNewConversation = menu.findItem(R.id.menu_new_conversation);

            // The icons take the colour that contrasts with the themed action-bar colour.
            if (ColorHelper.getContrastColor(appContext.themeManager.getConfig().ActionBarBgColor) == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.refresh);
                MenuTint.tint(appContext, menuRefresh, R.color.white);
                menuNewConversation.setIcon(R.drawable.pencil_outline);
                MenuTint.tint(appContext, menuNewConversation, R.color.white);
            } else {
                menuRefresh.setIcon(R.drawable.refresh);
                MenuTint.tint(appContext, menuRefresh, R.color.grey600);
                menuNewConversation.setIcon(R.drawable.pencil_outline);
                MenuTint.tint(appContext, menuNewConversation, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Ignored while a load is running. Otherwise the rows are cleared and the list reloads
            // from page 0.
            case R.id.menu_refresh:
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    currentPage = -1;
                    hasMore = true;
                    loadTask = new LoadConversationsTask();
                    loadTask.execute();
                }
                break;

            case R.id.menu_new_conversation:
                // Users who are not signed in go to the sign-in screen, with no result expected.
                // Signed-in users open the new-conversation screen for a result, so
                // onActivityResult can reload the list.
                if (!forumModule.isSignedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    appContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    startActivityForResult(intent, 8);
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so refresh is always enabled; busy taps are
        // filtered in onOptionsItemSelected.
        menu.findItem(R.id.menu_refresh).setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void selectConversation(int index) {
        // Position 1, the first conversation below the spacer, becomes adapter index 0.
        index = index - 1; // headerview

        ForumConversation forum = adapter.getItem(index);

        // Stored in the shared session before the listener runs, so whatever the listener opens
        // can read the chosen conversation.
        appContext.forumSession.currentConversation = forum;

        listener.onConversationSelected(moduleId, forum.id);

    }

    /**
     * Fades the bar out and hides it when the animation ends. Nothing happens once the view is
     * gone, for example when a task finishes after the view was destroyed.
     */
    public final void hideProgressBar() {
        try {
            if (getView() != null) {
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animFadeOutFast = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                animFadeOutFast.setAnimationListener(new HideProgressListener(progressBar));
                progressBar.startAnimation(animFadeOutFast);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public final void showProgressBar() {
        try {
            // Has no null check on getView(); a missing view throws, and the exception is caught
            // and logged.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Async task that loads the next page of conversations
     */
    public class LoadConversationsTask extends BackgroundTask<Void, Void, ForumApi.Result<ForumConversationList>> {

        /**
         * Requests page currentPage + 1, so -1 becomes 0. An exception returns null, which
         * onPostExecute treats as a failure. currentPage is read here on the background thread but
         * changed only in onPostExecute.
         */
        @Override
        public ForumApi.Result<ForumConversationList> doInBackground(Void... params) {
            try {
                int page = currentPage + 1;
                return appContext.forumManager.getConversations(moduleId, page, pageSize);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, hiding any earlier empty text while the
            // request is in flight.
            emptyView.setVisibility(View.GONE);

            // Show loading progress bar
            showProgressBar();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(ForumApi.Result<ForumConversationList> result) {
            // If the fragment is no longer attached, the page is dropped and currentPage is not
            // advanced.
            if (!isAdded()) {
                return;
            }

            if (result != null && result.success && result.data != null && result.data.conversations != null
                    && result.data.conversations.size() >= 0) {
                // Advancing only on success means a failed page is requested again on the next
                // load.
                currentPage++;

                // The first page's list becomes the adapter's backing list, picking the dark or
                // light card layout by theme. Later pages are appended to that same list through
                // addAll.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations,
                                R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations,
                                R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data.conversations);
                    // Reattaches the adapter when the list has none, as after a rebuilt view with
                    // no adapter.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // With pageSize 20, a page of 12 rows ends paging. A page of exactly 20 keeps
                // hasMore true, and the next request returning 0 rows ends it.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }
                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter == null || adapter.getCount() == 0) {
                    // No result
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After page 0, the list scrolls to the first row below the header.
                if (currentPage == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;
                hideProgressBar();

            } else {
                // On failure, either because the request threw and doInBackground returned null or
                // because the result was unsuccessful, a toast shows, and the list is hidden unless
                // earlier pages are shown. The server's message is used when it is not empty,
                // otherwise a standard message.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Defaults to the server's message; see the comment above for the fallback.
                String errorMessage = null;
                if (result != null && result.message != null && result.message.length() > 0) {
                    errorMessage = result.message;
                } else {
                    errorMessage = getString(R.string.standard_error_message);
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
            hideProgressBar();
        }
    }

    /**
     * Hides the bar only when the fade-out ends, so it stays visible while fading. The bar is
     * passed in because a new listener is built for each hide.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * getView inflates layoutResId, the dark or light card, itself. The resource given to super
     * only satisfies the ArrayAdapter constructor.
     */
    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
        public LayoutInflater inflater;
        public List<ForumConversation> items;
        public int layoutResId;
        public ApplicationContext appContext;

        public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> items, int layoutRes) {
            super(context, textViewResourceId, items);
            // The app's ApplicationContext supplies the theme manager used for the avatar fallback
            // and text colours.
            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.items = items;
            this.layoutResId = layoutRes;
            inflater = (LayoutInflater) this.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            try {
                ViewHolder viewHolder;
                if (rowView == null) {
                    // Runs only for a new row; recycled rows reuse the holder stored in their tag.
                    rowView = inflater.inflate(layoutResId, null, false);
                    viewHolder = new ViewHolder();
                    viewHolder.author = (TextView) rowView.findViewById(R.id.conversationauthor);
                    viewHolder.time = (TextView) rowView.findViewById(R.id.conversationtime);
                    viewHolder.title = (TextView) rowView.findViewById(R.id.conversationtitle);
                    viewHolder.shortContent = (TextView) rowView.findViewById(R.id.shortcontent);
                    viewHolder.avatar = (SimpleDraweeView) rowView.findViewById(R.id.usericon);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) rowView.getTag();
                }

                // items is the list handed to ArrayAdapter, so rows added with addAll or removed
                // with clear show up here.
                ForumConversation item = items.get(position);

                String avatarUrl = null;
                String displayName = null;

                // load member info
                if (item.members != null) {
                    // members maps author ids to HashMaps holding an avatar URL and the username
                    // as raw bytes. If the author has no entry, the name falls back to authorId
                    // and the avatar to the themed default.
                    if (item.members.containsKey(item.authorId)) {
                        HashMap mapItem = (HashMap) item.members.get(item.authorId);
                        if (mapItem.containsKey("icon_url")) {
                            avatarUrl = (String) mapItem.get("icon_url");
                        }
                        if (mapItem.containsKey("username")) {
                            byte[] databuf = (byte[]) mapItem.get("username");
                            // The bytes are decoded with the platform's default charset.
                            displayName = new String(databuf);
                        }
                    }
                }
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    // Passing the old controller lets Fresco reuse it for the recycled row, and
                    // animated avatars play automatically.
                    final Uri imageUri = Uri.parse(avatarUrl);
                    final PipelineDraweeControllerBuilder controller =
                            Fresco.newDraweeControllerBuilder().setUri(imageUri);
                    controller.setAutoPlayAnimations(true);
                    controller.setOldController(viewHolder.avatar.getController());
                    viewHolder.avatar.setController(controller.build());
                } else {
                    // Setting a default image keeps a recycled row from showing the previous row's
                    // avatar.
                    if (this.appContext.themeManager.isDarkTheme()) {
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        viewHolder.avatar.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                if (displayName == null)
                    displayName = item.authorId;
                viewHolder.author.setText(displayName);

                if (item.time != null) {
                    viewHolder.time.setVisibility(View.VISIBLE);
                    Date dateUtc = item.time;
                    Date localNow = new Date();
                    TimeZone localTimeZone = TimeZone.getDefault();
                    // A conversation from the same day as now shows only its time; older ones show
                    // the date. Both are formatted in the device's default time zone.
                    if (DateHelper.isSameDay(dateUtc, localNow)) {
                        String time = DateHelper.formatTime(this.appContext, dateUtc, localTimeZone);
                        viewHolder.time.setText(time);
                    } else {
                        String time = DateHelper.formatDate(this.appContext, dateUtc, localTimeZone);
                        viewHolder.time.setText(time);
                    }
                } else {
                    // The text is cleared so a recycled row does not keep the previous row's time.
                    viewHolder.time.setVisibility(View.VISIBLE);
                    viewHolder.time.setText("");
                }

                if (appContext.themeManager.isDarkTheme()) {
                    viewHolder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    viewHolder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // Empty or null titles hide the title view, so the row collapses around it.
                if (item.title != null && item.title.length() > 0) {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.title.setText(item.title);
                } else {
                    viewHolder.title.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // Logged only; the row is returned with whatever fields were filled before the
                // failure.
                ErrorLogger.logException(ex);
            }

            return rowView;
        }
    }
}
