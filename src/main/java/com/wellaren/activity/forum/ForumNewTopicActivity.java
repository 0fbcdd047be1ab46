/*
 * Shows the compose form without its recipients field and, on Post, hands the forum manager's
 * new-topic call to the inherited submit as a Callable. The module ID is read once in onCreate,
 * while the forum ID is read each time post builds a call.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.south.africa.newspapers.R;

import java.util.concurrent.Callable;

import app.core.api.ForumApi;

/** Posts a new topic in a forum (ARG_MODULE_ID, ARG_FORUM_ID); result code 1 on success. */
public class ForumNewTopicActivity extends ForumActivity {
	public long moduleId;
	public EditText recipients;
	public EditText subject;
	public EditText message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_compose);
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		recipients = (EditText) findViewById(R.id.recipients);
		// A topic has no recipients, so the layout's recipients field is hidden and never read.
		recipients.setVisibility(View.GONE);
		subject = (EditText) findViewById(R.id.subject);
		message = (EditText) findViewById(R.id.message);
		findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the subject is trimmed; the body is sent as typed.
				submit(post(subject.getText().toString().trim(), message.getText().toString()));
			}
		});
	}

	public Callable<ForumApi.Result<?>> post(final String subject, final String body) {
		// The forum ID is read here and captured, so the call uses the ID the intent held when
		// Post was tapped.
		final String forumId = getIntent().getStringExtra("ARG_FORUM_ID");
		return new Callable<ForumApi.Result<?>>() {
			@Override
			public ForumApi.Result<?> call() throws Exception {
				return appContext.forumManager.newTopic(moduleId, forumId, subject, body);
			}
		};
	}
}
