/*
 * Passes the intent's module id on to ForumConversationBoxFragment and sets the subtitle when the
 * fragment reports a choice.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.fragment.forum.ForumConversationBoxFragment;

/** Hosts a forum module's conversations (ARG_MODULE_ID); the chosen one's title is the subtitle. */
public class ForumConversationBoxActivity extends ForumActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		// 0 when the intent carries no module id.
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		// On recreation the fragment is restored by the fragment manager, so showFragment does not
		// add it twice.
		showFragment(new ForumConversationBoxFragment(), args, savedInstanceState);
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		// Reads the session's current conversation, which must be set before this callback; the
		// callback's own arguments are not used.
		getSupportActionBar().setSubtitle(appContext.forumSession.currentConversation.title);
	}
}
