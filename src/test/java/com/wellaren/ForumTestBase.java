package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.south.africa.newspapers.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumBrowseFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.data.forum.ForumItem;
import app.core.util.BackgroundTask;
import forumserver.ForumServer;

/** Starts the forum stand-in on a free port with the test's data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	/** Forum 11: announcements X, Y, pinned A, B, topics T1 (newer), T2 (closed, deleted); forum 12: 21 topics. */
	public static final String DATA = "config|1|1\nuser|1|ann|pw|\nuser|2|bob|pw|http://127.0.0.1:9/b.png\n"
			+ "forum|10|0|News|News|0\nforum|11|10|Local|Local|0\nforum|12|10|World|World|0\nforum|20|0|Clubs|Clubs|1\n"
			+ "topic|1|11|1|2026-01-01 10:00|A|0|0|X|\ntopic|2|11|1|2026-01-01 10:00|A|0|0|Y|\n"
			+ "topic|3|11|1|2026-01-01 10:00|P|0|0|A|\ntopic|4|11|1|2026-01-01 10:00|P|0|0|B|\n"
			+ "topic|5|11|2|2026-01-02 10:00|-|5|0|T1|first\ntopic|6|11|1|2026-01-01 10:00|CD|0|3|T2|\n"
			+ "reply|5|1|2026-01-03 10:00\nsubscribe|1|topic|6\nsubscribe|1|forum|10\nsubscribe|1|forum|12\nread|1|6\n"
			+ "conversation|1|2|1,2|Hello\nmessage|1|2|2026-01-01 10:00|Hi ann\n" + pages();

	public ForumServer server;
	public ApplicationContext app;

	static String pages() {
		StringBuilder b = new StringBuilder();
		for (int i = 100; i < 121; i++)
			b.append("topic|" + i + "|12|2|2026-01-01 10:" + (i - 80) + "|-|1|0|W" + i + "|\n");
		return b.toString();
	}

	@Before
	public void startServer() throws Exception {
		start(DATA);
	}

	public void start(String data) throws Exception {
		File file = File.createTempFile("forum", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), data);
		server = ForumServer.start(0, file);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("forum_site_url", "http://127.0.0.1:" + server.getPort()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks are real threads). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	public static void finished(BackgroundTask<?, ?, ?> task) throws InterruptedException {
		waitFor(() -> task != null && task.getStatus() == BackgroundTask.Status.FINISHED);
	}

	/** The topic list in the activity's fragment tree, once loaded. */
	public static ForumTopicFragment topics(FragmentActivity activity) throws InterruptedException {
		ForumTopicFragment[] found = new ForumTopicFragment[1];
		waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments())) != null && found[0].loadTask != null);
		finished(found[0].loadTask);
		return found[0];
	}

	static ForumTopicFragment find(List<Fragment> fragments) {
		for (Fragment f : fragments) {
			ForumTopicFragment t = f instanceof ForumTopicFragment && f.isVisible() ? (ForumTopicFragment) f : find(f.getChildFragmentManager().getFragments());
			if (t != null)
				return t;
		}
		return null;
	}

	/** Titles of the list's rows (forum rows by name), header and footer left out. */
	public static List<String> titles(ForumTopicFragment fragment) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; fragment.topicAdapter != null && i < fragment.topicAdapter.getCount(); i++) {
			ForumItem item = fragment.topicAdapter.getItem(i);
			titles.add(item.type == ForumItem.ItemType.Forum ? item.forumName : item.title);
		}
		return titles;
	}

	/** The browse view in the main screen's tab, once its forums are listed. */
	public static ForumBrowseFragment browse(MainActivity main) throws InterruptedException {
		ForumBrowseFragment[] browse = new ForumBrowseFragment[1];
		waitFor(() -> main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame) instanceof ForumBrowseFragment
				&& (browse[0] = (ForumBrowseFragment) main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame)).listView.getAdapter() != null);
		return browse[0];
	}

	/** The forum name a browse row shows. */
	public static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** Drags the list up until its last row is on screen, as a finger does. */
	public static void scrollToEnd(ListView list) {
		for (int i = 0; i < 100 && list.canScrollList(1); i++)
			list.scrollListBy(list.getHeight() / 2);
	}

	/** A finger's tap on a row of the list, as the list's own touch handling sees it. */
	public static void tap(ListView list, View row) {
		long now = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public void signIn(String name) throws Exception {
		assertTrue(app.forumManager.signIn(app.moduleSettings.getModuleId(), name, "pw").success);
	}

}
