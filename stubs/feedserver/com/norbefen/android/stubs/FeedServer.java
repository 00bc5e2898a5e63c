// Stand-in for the station's feed server and the news feed server, which can't be reached here:
// serves the files of a folder on loopback by the request's path ("/feed/" serves feed/index.xml),
// gzipped when the client accepts gzip. It answers the proxy-form requests that the JVM's
// http.proxyHost setting sends, so the app's own host names can stay in its URLs.
package com.norbefen.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Starts serving at construction, on a free loopback port. proxyHere() then routes URL traffic to
 * it, and stop() clears those properties. Missing files get a 404 with no body; found ones stream
 * chunked, gzipped when asked.
 */
public class FeedServer {
	private final HttpServer server;
	/** Requests served, found or not. */
	public final AtomicInteger requests = new AtomicInteger();

	public FeedServer(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			File file = new File(root, path.endsWith("/") ? path + "index.xml" : path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			boolean gzip = accept != null && accept.contains("gzip");
			if (gzip) {
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		});
		server.start();
	}

	/** The port to give as http.proxyPort, or to name in a loopback URL. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's java.net.URL traffic at this server. */
	public void proxyHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Stops serving and takes the JVM's proxy setting back. */
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
