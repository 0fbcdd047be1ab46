/*
 * Passes the module ID and query from its intent to a ForumTopicFragment in Search mode, and opens
 * a chosen forum through MainActivity.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.constants.Constants;

/** Lists the topics found for ARG_SEARCH_QUERY in a forum module (ARG_MODULE_ID). */
public class ForumSearchActivity extends ForumActivity implements ForumTopicFragment.OnForumActionListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		// A missing module extra becomes 0.
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		args.putString("ARG_SEARCH_QUERY", getIntent().getStringExtra("ARG_SEARCH_QUERY"));
		// Search mode is what makes the topic fragment run the query instead of listing one forum.
		args.putSerializable("ARG_DISPLAY_MODE", Constants.DisplayMode.Search);
		showFragment(new ForumTopicFragment(), args, savedInstanceState);
	}

	@Override
	public void onForumSelected(Long moduleId, String forumId, String forumTitle) {
		// Only the module ID is passed on; forumId and forumTitle are not used here.
		MainActivity.openTopic(this, moduleId);
	}
}
