/*
 * Runs the news screen against the sample feed in stubs/station-feed, with Host binding
 * MediaService as the system would. The main test follows a full cycle: the feed is listed,
 * thumbnails come from the web once and then from the cache, and a tap opens the story's link.
 * Other tests cover an unreachable feed, the week limit on the app's cache directory and a
 * ThumbnailActivity subclass.
 */
package com.norbefen.android.fluidnation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.thumbnail.ThumbnailActivity;
import com.norbefen.android.fluidnation.activities.RSSNews;
import com.norbefen.android.fluidnation.activities.RSSWebViewActivity;
import com.norbefen.android.stubs.FeedServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	private FeedServer server;

	@Before
	public void startFeed() throws Exception {
		server = new FeedServer(new File("stubs/station-feed"));
		server.proxyHere();
		new Host();
	}

	@After
	public void stopFeed() {
		server.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Loaded means a drawable exists and is 60 pixels wide, as the served sample images are
	 * expected to be; no drawable or any other width counts as not loaded.
	 */
	private static boolean loaded(ImageView image) {
		return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 60;
	}

	@Test
	public void listsTheFeedLoadsThumbnailsOnceAndOpensTheTappedStory() throws Exception {
		RSSNews news = Robolectric.buildActivity(RSSNews.class).setup().get();
		final ListView list = news.getListView();
		assertTrue(Wait.until(() -> list.getChildCount() == 3));
		assertEquals(View.GONE, news.findViewById(R.id.progress_small).getVisibility());

		View row = list.getChildAt(0);
		assertEquals("Summer session line-up", text(row, R.id.title));
		assertEquals("Three nights of chill-out sets.", text(row, R.id.description));
		// The thumbnail is the first image of the content, else of the description, else none.
		assertEquals("http://www.station-feed.example/images/one.png", list.getChildAt(0).findViewById(R.id.thumbnail).getTag());
		assertEquals("http://www.station-feed.example/images/two.png", list.getChildAt(1).findViewById(R.id.thumbnail).getTag());
		assertEquals("", list.getChildAt(2).findViewById(R.id.thumbnail).getTag());

		final ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		assertTrue(Wait.until(() -> loaded(thumbnail)));
		// The third row's tag is "", so nothing is fetched for it.
		assertFalse(loaded((ImageView) list.getChildAt(2).findViewById(R.id.thumbnail)));

		// Rows bound again take their images from the cache, not from the web.
		assertTrue(Wait.until(() -> server.requests.get() == 3));
		// invalidateViews rebuilds the rows through getView, which sends fresh cache messages; the
		// request count staying at 3 shows no image was fetched again.
		list.invalidateViews();
		assertTrue(Wait.until(() -> loaded((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail))));
		assertEquals(3, server.requests.get());

		// Position 0 opens RSSWebViewActivity with that item's link as the URL extra.
		list.performItemClick(row, 0, 0);
		Intent story = shadowOf(news).getNextStartedActivity();
		assertEquals(RSSWebViewActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("http://www.station-feed.example/2026/summer-session/", story.getStringExtra("URL"));
	}

	@Test
	public void unreachableFeedGivesAnEmptyListAndHidesTheSpinner() throws Exception {
		// Stopping before launch makes the feed fetch fail; the screen must still install an empty
		// adapter and hide the spinner.
		server.stop();
		final RSSNews news = Robolectric.buildActivity(RSSNews.class).setup().get();
		assertTrue(Wait.until(() -> news.getListAdapter() != null));
		assertEquals(0, news.getListAdapter().getCount());
		assertEquals(View.GONE, news.findViewById(R.id.progress_small).getVisibility());
	}

	@Test
	public void appCacheDeletesFilesOlderThanAWeek() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		File old = new File(app.getCacheDir(), "old");
		File recent = new File(app.getCacheDir(), "recent");
		assertTrue(old.createNewFile() && recent.createNewFile());
		// 8 days old is past the week limit and is deleted; 6 days old is inside it and stays.
		old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		recent.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
		// The cleanup happens during this call, so the checks follow it directly.
		app.createSimpleWebImageCache(app);
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	/**
	 * A minimal subclass: an ArrayAdapter whose one item is an image URL, shown in the title and
	 * set as the thumbnail's tag.
	 */
	public static class Thumbs extends ThumbnailActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setListAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.title,
					new String[] { "http://www.station-feed.example/images/two.png" }) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = super.getView(position, convertView, parent);
					// The tag has to be set before getView returns, because ThumbnailAdapter reads
					// it right after calling the adapter it wraps.
					row.findViewById(R.id.thumbnail).setTag(getItem(position));
					return row;
				}
			});
		}

		@Override
		protected int[] getImageIdArray() {
			// Names the one view whose tag carries the URL.
			return new int[] { R.id.thumbnail };
		}
	}

	@Test
	public void thumbnailActivitySubclassGetsItsRowsThumbnails() throws Exception {
		final ListView list = Robolectric.buildActivity(Thumbs.class).setup().get().getListView();
		assertTrue(Wait.until(() -> list.getChildCount() == 1 && loaded((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail))));
	}
}
