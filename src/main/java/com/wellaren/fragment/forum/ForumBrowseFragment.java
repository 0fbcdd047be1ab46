/*
 * Builds a ListView in code and loads the child forums of one forum on a background task. When a
 * row is tapped, it replaces itself in forum_browse_root_frame with a deeper browse view or a
 * topic list, keeping the step on the back stack. The module's forum list lives in the forum
 * manager and is loaded there on first use. The fragment keeps only the module and forum IDs from
 * its arguments.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.south.africa.newspapers.R;
import com.wellaren.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

import app.core.constants.Constants;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumModule;
import app.core.helper.DisplayUtils;
import app.core.helper.ErrorLogger;
import app.core.util.BackgroundTask;

/**
 * Lists the child forums of a forum ("ForumId") of a module ("ModuleId"). A parent or sub-only
 * forum opens another browse view, any other forum its topic list.
 */
public class ForumBrowseFragment extends Fragment {
	/**
	 * Read from the fragment's activity in onCreateView, so it is null until the view is created.
	 */
	public ApplicationContext appContext;
	public long moduleId;
	public String forumId;
	public ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		// These keys differ from the ARG_ keys that ForumTopicFragment reads; openForum sets
		// whichever set the next fragment expects.
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId");

		// The first row starts below the toolbar and the 50dp tab row.
		TypedValue actionBarSize = new TypedValue();
		getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarSize, true);
		// For example, a 56dp action bar at density 2 gives 112px, plus 100px for the tab row, so
		// the top padding is 212px.
		int top = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics()) + DisplayUtils.dpToPx(getActivity(), 50);

		listView = new ListView(getActivity());
		listView.setPadding(0, top, 0, 0);
		// With clipping off, rows scroll up through the padded area instead of being cut off at
		// its edge.
		listView.setClipToPadding(false);
		listView.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openForum((Forum) parent.getItemAtPosition(position));
			}
		});
		// The list has no adapter until the task's onPostExecute sets one.
		new LoadForumsTask().execute();
		return listView;
	}

	public void openForum(Forum forum) {
		// A forum opens a browse view if it is sub-only or if any forum in the module names it as
		// parent. For example, forum 10, which forum 11 names as its parent, opens a browse view.
		// A forum with no children and sub-only false opens a topic list.
		boolean parent = forum.subOnly;
		// The whole module list is scanned with no early exit, and it must already be loaded,
		// which the load task ensures before any row exists.
		for (Forum f : appContext.forumManager.getModule(moduleId).forums) {
			if (forum.id.equals(f.parentId))
				parent = true;
		}

		Fragment fragment;
		Bundle args = new Bundle();
		if (parent) {
			fragment = new ForumBrowseFragment();
			args.putString("ForumId", forum.id);
			args.putLong("ModuleId", moduleId);
		} else {
			fragment = new ForumTopicFragment();
			args.putString("ARG_FORUM_ID", forum.id);
			args.putLong("ARG_MODULE_ID", moduleId);
			args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Browse);
		}
		fragment.setArguments(args);
		// replace swaps out this fragment, and the back-stack entry makes Back bring this list
		// back.
		getParentFragmentManager().beginTransaction().replace(R.id.forum_browse_root_frame, fragment)
				.addToBackStack(null).commit();
	}

	/** Loads the module's forum list when it is missing, then picks this forum's children. */
	public class LoadForumsTask extends BackgroundTask<Void, Void, List<Forum>> {
		@Override
		public List<Forum> doInBackground(Void... params) {
			try {
				// Runs on the background thread, so the network load in loadForumConfig stays off
				// the UI thread.
				ForumModule module = appContext.forumManager.getModule(moduleId);
				if (module.forums == null)
					appContext.forumManager.loadForumConfig(moduleId);
				List<Forum> children = new ArrayList<Forum>();
				for (Forum forum : module.forums) {
					// forumId must not be null; the root browse view passes the root ID as a
					// string.
					if (forumId.equals(forum.parentId))
						children.add(forum);
				}
				return children;
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				// null tells onPostExecute that loading failed, as opposed to an empty list of
				// children.
				return null;
			}
		}

		@Override
		public void onPostExecute(List<Forum> forums) {
			// The fragment may have left its activity while the task ran; without this check,
			// getActivity would return null below.
			if (!isAdded())
				return;
			if (forums == null) {
				Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			final int layout = appContext.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light;
			// The adapter gets R.id.title as its text view but would fill it from toString, so
			// getView overwrites it with the forum's name.
			listView.setAdapter(new ArrayAdapter<Forum>(getActivity(), layout, R.id.title, forums) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = super.getView(position, convertView, parent);
					((TextView) row.findViewById(R.id.title)).setText(getItem(position).name);
					return row;
				}
			});
		}
	}
}
