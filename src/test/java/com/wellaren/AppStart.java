package com.wellaren;

import android.widget.ListView;
import android.widget.TextView;

import com.south.africa.newspapers.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's start as the host runs it (not a test; run by name: mvn -q test -Dtest=AppStart): the
 * forum stand-in on stubs/sample-forum.txt, then MainActivity; prints what its first screen lists.
 */
public class AppStart extends ForumTestBase {
	@Override
	public void startServer() throws Exception {
		start(Files.readString(Path.of("stubs/sample-forum.txt")));
	}

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = browse(main).listView;
		System.out.println(main.getTitle() + " (forum at " + app.forumManager.getModule(1).siteUrl + "), " + ((TextView) ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getText() + ":");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + row(list, i));
	}
}
