package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.south.africa.newspapers.R;

import app.core.constants.Constants;

/**
 * A tab's parent fragment: the Forums tab browses the root forums in forum_browse_root_frame,
 * the other tabs list topics in forum_topic_root_frame. Forums and topic lists opened from them
 * stack up in its child fragment manager.
 */
public class ForumRootFragment extends Fragment {
	public static final String ROOT_FORUM_ID = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_root, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null)
			return;
		Bundle args = getArguments();
		if (args.getSerializable("ARG_DISPLAY_MODE") == Constants.DisplayMode.Browse) {
			Bundle b = new Bundle();
			b.putString("ForumId", ROOT_FORUM_ID);
			b.putLong("ModuleId", args.getLong("ARG_MODULE_ID"));
			ForumBrowseFragment browseFragment = new ForumBrowseFragment();
			browseFragment.setArguments(b);
			getChildFragmentManager().beginTransaction().add(R.id.forum_browse_root_frame, browseFragment, "ForumBrowseFragment").commit();
		} else {
			ForumTopicFragment topicFragment = new ForumTopicFragment();
			topicFragment.setArguments(args);
			getChildFragmentManager().beginTransaction().add(R.id.forum_topic_root_frame, topicFragment, "ForumTopicFragment").commit();
		}
	}
}
