/*
 * Drives ITNFeedParser against a local feed server and a cache file at itn.xml in external
 * storage. Tests that need a known cache seed it first with cacheBundledSample, then download over
 * it, fall back to it or parse it. Application.usingCache is static and read right after each
 * call, telling whether the cached copy was used.
 */
package com.norbefen.android.fluidnation;

import static org.junit.Assert.*;

import android.os.Environment;

import com.norbefen.android.fluidnation.data.ArrayType;
import com.norbefen.android.fluidnation.data.ITNFeedParser;
import com.norbefen.android.fluidnation.model.ITNNewsStory;
import com.norbefen.android.stubs.FeedServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ITNFeedTest {
	private FeedServer server;
	private File cached;

	@Before
	public void serveAssets() throws Exception {
		server = new FeedServer(new File("src/main/assets"));
		cached = new File(Environment.getExternalStorageDirectory(), "itn.xml");
	}

	@After
	public void stop() {
		server.stop();
	}

	private void cacheBundledSample() throws Exception {
		// Files.copy without REPLACE_EXISTING throws if itn.xml already exists, so seeding must
		// come before anything writes that file.
		Files.copy(new ITNFeedParser("unused", RuntimeEnvironment.getApplication()).getTestInputStream(), cached.toPath());
	}

	@Test
	public void fetchesGzippedFeedCachesAndParsesIt() throws Exception {
		ITNFeedParser parser = new ITNFeedParser(false, false, false);
		// The returned File is the cache path itself, and after a good download its bytes equal
		// the plain asset, so the transfer encoding is undone before saving; parse() then reads
		// that file.
		File file = parser.getInputFile("http://127.0.0.1:" + server.port() + "/itn.xml", true);
		assertEquals(cached, file);
		assertFalse(Application.usingCache);
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/itn.xml").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(2, parser.parse().get(ArrayType.HEADLINES).size());
	}

	@Test
	public void bundledSampleGivesSectionsStoriesVideosAndReducedHtml() throws Exception {
		cacheBundledSample();
		HashMap<ArrayType, List<ITNNewsStory>> stories = new ITNFeedParser(false, false, false).parse();
		// Two section keys in the map; the first sample story has no videos and keeps a null list,
		// not an empty one.
		assertEquals(2, stories.size());
		assertEquals("Late winner in the derby", stories.get(ArrayType.SPORT).get(0).headline);

		ITNNewsStory first = stories.get(ArrayType.HEADLINES).get(0);
		assertEquals("1001", first.storyid);
		assertEquals("Boats and bands along the river this weekend.", first.teaser);
		assertEquals("River festival returns", first.twitterstring);
		assertEquals("http://feeds.newsfeed.example/images/1001.jpg", first.fullimageurl);
		// fullimageurl is the same URL as the img src left in storyhtml.
		assertEquals("<html><body><p><img src=\"http://feeds.newsfeed.example/images/1001.jpg\" />Boats and bands.</p></body></html>",
				first.storyhtml);

		ITNNewsStory second = stories.get(ArrayType.HEADLINES).get(1);
		assertEquals("Bridge reopens", second.headline);
		assertEquals("http://feeds.newsfeed.example/video/1002-wifi.mp4", second.wifiVideos.get(0).videourl);
		assertEquals("http://feeds.newsfeed.example/video/1002-3g.mp4", second.threegVideos.get(0).videourl);
		assertEquals("Bridge reopening", second.twogVideos.get(0).teaser);
		assertNull(first.wifiVideos);
	}

	@Test
	public void unreachableFeedFallsBackToTheCachedFile() throws Exception {
		cacheBundledSample();
		// Only the first flag differs from the other tests; with it set, parse reads the seeded
		// cache and raises usingCache.
		HashMap<ArrayType, List<ITNNewsStory>> stories = new ITNFeedParser(true, false, false).parse();
		assertTrue(Application.usingCache);
		assertEquals(1, stories.get(ArrayType.SPORT).size());
	}

	@Test
	public void downloadThatBreaksOffFallsBackToTheCachedFile() throws Exception {
		cacheBundledSample();
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			// Announces 1000 bytes but closes after 7, so the client's read fails partway; the
			// seeded file must survive unchanged rather than be replaced by the partial "<plist>".
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write("<plist>".getBytes());
			exchange.close();
		});
		broken.start();
		try {
			File file = new ITNFeedParser(false, false, false).getInputFile("http://127.0.0.1:" + broken.getAddress().getPort() + "/", true);
			assertTrue(Application.usingCache);
			assertArrayEquals(Files.readAllBytes(new File("src/main/assets/itn.xml").toPath()), Files.readAllBytes(file.toPath()));
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void preloadSendsTeaserAndStoryImagesToTheSharedCache() throws Exception {
		cacheBundledSample();
		server.proxyHere();
		((Application) RuntimeEnvironment.getApplication()).createSimpleWebImageCache(null);
		new ITNFeedParser(false, true, true).parse();
		// Image fetches finish on background threads, hence the polling; the count must reach
		// exactly 2, and a later third request would not be caught here.
		assertTrue(Wait.until(() -> server.requests.get() == 2));
	}
}
