/*
 * Reuses the form of ForumNewTopicActivity, shows its recipients field and sends new_conversation
 * through ForumManager instead of a new topic.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;

import java.util.concurrent.Callable;

import app.core.api.ForumApi;

/** Starts a conversation with the recipients, separated by commas (ARG_MODULE_ID); result code 1 on success. */
public class ForumNewConversationActivity extends ForumNewTopicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown after super.onCreate has set up the form.
		recipients.setVisibility(View.VISIBLE);
	}

	@Override
	public Callable<ForumApi.Result<?>> post(final String subject, final String body) {
		// Example: " alice , bob " trims to "alice , bob" and splits on commas with any
		// surrounding spaces into alice and bob. Empty text gives one empty name.
		final String[] names = recipients.getText().toString().trim().split("\\s*,\\s*");
		// The names are read when post is called, so the Callable never touches the view.
		return new Callable<ForumApi.Result<?>>() {
			@Override
			public ForumApi.Result<?> call() throws Exception {
				return appContext.forumManager.newConversation(moduleId, names, subject, body);
			}
		};
	}
}
