/*
 * Reads the user name and password when Sign in is tapped, and hands a forum-manager sign-in call
 * for the module to the inherited submit.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.south.africa.newspapers.R;

import java.util.concurrent.Callable;

import app.core.api.ForumApi;

/** Signs the user in to a forum module (ARG_MODULE_ID). */
public class ForumSignInActivity extends ForumActivity {
	public long moduleId;
	public EditText userName;
	public EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		// A missing module extra becomes 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		userName = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed but the password keeps any spaces. Both are copied into
				// finals so the call uses the text as it stood at the tap, whenever submit runs
				// it.
				final String name = userName.getText().toString().trim();
				final String secret = password.getText().toString();
				submit(new Callable<ForumApi.Result<?>>() {
					@Override
					public ForumApi.Result<?> call() throws Exception {
						return appContext.forumManager.signIn(moduleId, name, secret);
					}
				});
			}
		});
	}
}
