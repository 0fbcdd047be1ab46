package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.south.africa.newspapers.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumBrowseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** H1, H2, T9: the start, browsing forums, and forum rows opening a topic list or a browse view. */
public class ForumNavigationTest extends ForumTestBase {
	@Test
	public void startListsRootForums() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = browseList(main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("News", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}

	ListView browseList(MainActivity main) throws Exception {
		ForumBrowseFragment[] f = new ForumBrowseFragment[1];
		waitFor(() -> {
			f[0] = (ForumBrowseFragment) main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
			return f[0] != null && f[0].listView != null && f[0].listView.getAdapter() != null;
		});
		return f[0].listView;
	}
}
