/*
 * Checks ITNHTTPHelp's transfer handling with loopback servers: gzip bodies are decoded, plain
 * ones kept byte for byte, a posted hash is XML-escaped, cookies persist per instance until
 * clearCookies, and a dead server yields null.
 */
package com.norbefen.android.fluidnation;

import static org.junit.Assert.*;

import android.os.Environment;

import com.norbefen.android.fluidnation.data.ITNFeedParser;
import com.norbefen.android.fluidnation.data.ITNHTTPHelp;
import com.norbefen.android.stubs.FeedServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ITNHTTPHelpTest {

	@Test
	public void getPageGunzipsTheBodyAndStoresIt() throws Exception {
		FeedServer server = new FeedServer(new File("src/main/assets"));
		try {
			String body = new ITNHTTPHelp().getPage("http://127.0.0.1:" + server.port() + "/itn.xml");
			String sample = new String(Files.readAllBytes(new File("src/main/assets/itn.xml").toPath()));
			assertEquals(sample, body);
			// getPage also writes the decoded body to itn.xml in external storage, the same file
			// ITNFeedParser caches into.
			assertEquals(sample, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "itn.xml").toPath())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void plainBodyIsCachedAsItIs() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Length 0 makes the JDK server send a chunked body of unknown length, and no
			// Content-Encoding header is set, so the bytes must be stored as sent.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<plist/>".getBytes());
			exchange.close();
		});
		server.start();
		try {
			File file = new ITNFeedParser(false, false, false).getInputFile(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/", true);
			assertEquals("<plist/>", new String(Files.readAllBytes(file.toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postPageSendsTheEscapedHashKeepsCookiesUntilClearedAndGivesNullWhenTheServerIsGone() throws Exception {
		final List<String> cookies = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing Cookie header into "null", which the final list
			// compares against.
			cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			byte[] posted = exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Set-Cookie", "session=42; Path=/");
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, 0);
			// Closing the gzip stream writes its trailer and ends the chunked body; the reply
			// echoes the posted bytes, so postPage's return is exactly what it sent.
			try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
				out.write(posted);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
		try {
			ITNHTTPHelp help = new ITNHTTPHelp();
			// Escaping example: a"b<c&d becomes a&quot;b&lt;c&amp;d inside the hash attribute.
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root hash=\"a&quot;b&lt;c&amp;d\" ><settings /></root>",
					help.postPage(url, "a\"b<c&d", false));
			help.postPage(url, "x", false);
			help.clearCookies();
			help.postPage(url, "x", false);
			// The first request has no cookie, the second returns session=42 from the first reply,
			// and after clearCookies the third sends none.
			assertEquals("[null, session=42, null]", cookies.toString());
		} finally {
			server.stop(0);
		}
		// The server is stopped, so a fresh instance's post fails to connect and gives null rather
		// than throwing.
		assertNull(new ITNHTTPHelp().postPage(url, "x", false));
	}
}
