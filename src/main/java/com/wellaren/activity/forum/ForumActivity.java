package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.south.africa.newspapers.R;
import com.wellaren.context.ApplicationContext;

import java.util.concurrent.Callable;

import app.core.api.ForumApi;
import app.core.helper.ErrorLogger;
import app.core.util.BackgroundTask;

/** A forum screen: its action bar in the theme's colour, and Up closes it. */
public class ForumActivity extends AppCompatActivity {
	public ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplicationContext();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.getConfig().ActionBarBgColor)));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the fragment, with its arguments, as the screen's content. */
	public void showFragment(Fragment fragment, Bundle args, Bundle savedInstanceState) {
		setContentView(R.layout.activity_frame);
		if (savedInstanceState == null) {
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Runs the forum call in the background. Success closes the screen with result code 1; a
	 * refusal shows the server's message, or the standard one.
	 */
	public void submit(final Callable<? extends ForumApi.Result<?>> call) {
		new BackgroundTask<Void, Void, ForumApi.Result<?>>() {
			@Override
			public ForumApi.Result<?> doInBackground(Void... params) {
				try {
					return call.call();
				} catch (Exception ex) {
					ErrorLogger.logException(ex);
					return null;
				}
			}

			@Override
			public void onPostExecute(ForumApi.Result<?> result) {
				if (result != null && result.success) {
					setResult(1);
					finish();
				} else {
					String message = result != null && !TextUtils.isEmpty(result.message) ? result.message : getString(R.string.standard_error_message);
					Toast.makeText(ForumActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
