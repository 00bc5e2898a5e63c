/*
 * Unlike the tests, it asserts nothing: both waits ignore their result, so after about 5 s each it
 * prints whatever state the screen has reached. First the spinner must be hidden, then every row
 * with a non-empty thumbnail tag must show something other than the placeholder.
 */
package com.norbefen.android.fluidnation;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbefen.android.fluidnation.activities.RSSNews;
import com.norbefen.android.stubs.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app as a device would. The station's feed is served on loopback
 * from the folder given by -Dfeed.dir (the sample in stubs/ by default), RSSNews is launched as the
 * launcher does, and the rows on the screen are printed once their thumbnails have had time to load.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	private static boolean loaded(ImageView thumbnail) {
		// Loaded here means the drawable was not created from R.drawable.placeholder, a different
		// test from NewsListTest's width check.
		return shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.placeholder;
	}

	@Test
	public void run() throws Exception {
		// -Dfeed.dir swaps in another folder; a relative path resolves against the working
		// directory.
		FeedServer server = new FeedServer(new File(System.getProperty("feed.dir", "stubs/station-feed")));
		server.proxyHere();
		new Host();
		try {
			RSSNews news = Robolectric.buildActivity(RSSNews.class).setup().get();
			final ListView list = news.getListView();
			Wait.until(() -> news.findViewById(R.id.progress_small).getVisibility() == View.GONE);
			Wait.until(() -> {
				for (int i = 0; i < list.getChildCount(); i++) {
					ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.thumbnail);
					// Rows tagged "" get no image request, so they are not waited for.
					if (!"".equals(thumbnail.getTag()) && !loaded(thumbnail))
						return false;
				}
				return true;
			});
			System.out.println(list.getCount() + " items in the news list");
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				System.out.println("* " + ((TextView) row.findViewById(R.id.title)).getText());
				System.out.println("  " + ((TextView) row.findViewById(R.id.description)).getText());
				System.out.println("  thumbnail: " + (loaded((ImageView) row.findViewById(R.id.thumbnail)) ? "image loaded" : "placeholder"));
			}
		} finally {
			server.stop();
		}
	}
}
