/*
 * Downloads a feed over HTTP and keeps the latest non-empty body in itn.xml on external storage,
 * falling back to that file when the fetch or the write fails. getInputFile sends a GET, unwraps
 * gzip when Content-Encoding names it, and passes the body to cacheResponse. Failures and calls
 * with refresh off go to getCachedResponse, which returns the fixed cache file and sets
 * Application.usingCache to true; a fresh fetch first sets it to false. getNewInputStream is a
 * separate path that returns the live response stream without caching it.
 */
package com.norbefen.android.fluidnation.data;

import android.os.Environment;
import android.util.Log;

import com.norbefen.android.fluidnation.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseFeedParser {
	 private String tag = "com.norbefen.android.itn.data.BaseFeedParser";
	/**
	 * Points the feed at a fixed address; a MalformedURLException comes back as an unchecked
	 * RuntimeException.
	 */
	protected BaseFeedParser() {
		try {
			feedUrl = new URL("http://google.com");
			feedUrlString = "http://google.com";
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Leaves both addresses null, so on such an instance only getInputFile(url, refresh) with an
	 * explicit url works; getNewInputStream and getInputFile() call feedUrl.toString().
	 */
	protected BaseFeedParser(InputStream instream) {
		feedUrl = null;
		feedUrlString = null;
	}


	/**
	 * The address is parsed once here, so a malformed string fails at construction rather than at
	 * fetch time.
	 */
	protected BaseFeedParser(String feedUrlString) {
		try {
			this.feedUrl = new URL(feedUrlString);
			this.feedUrlString = feedUrlString;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	protected InputStream getNewInputStream() {
		final String url = feedUrl.toString();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpget = new HttpGet(url);
		HttpResponse response = null;

		httpget.setHeader("User-Agent",
				"footballengine/1.3 CFNetwork/445.6 Darwin/10.0.0d3");
		try {
			// Execute the GET call and obtain the response
			response = httpClient.execute(httpget);
			// Only a 404 gives null; any other status, error pages included, returns the body
			// stream, which the caller must close.
			if (response.getStatusLine().getStatusCode() == 404) {
				return null;
			}
			return response.getEntity().getContent();
		} catch (Exception e) {
			// Any network or I/O failure reaches the caller unchecked, unlike getInputFile, which
			// falls back to the cache.
			throw new RuntimeException(e);
		}
}

	/**
	 * Always refetches feedUrl and returns the cached File.
	 */
	protected File getInputFile() {
		return getInputFile( feedUrl.toString(), true);
	}
	
	/**
	 * With refresh false no request is made and the cache file is returned. A fresh but empty body
	 * yields null.
	 */
	public File getInputFile(final String url, boolean refresh) {
		try {
		    if (refresh) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			final HttpGet httpget = new HttpGet(url);
	
			HttpResponse response = null;
	
			httpget.setHeader("User-Agent","ITNNews/1.3.1 CFNetwork/459 Darwin/10.0.0d3");
			httpget.setHeader("Accept","*/*");
			httpget.setHeader("Accept-Language","en-us");
			httpget.setHeader("Accept-Encoding","gzip, deflate");
			httpget.setHeader("Pragma","no-cache");
	
			Log.d(tag,"load from web");
			// Execute the GET call and obtain the response
			response = httpClient.execute(httpget);
			Log.d(tag,"finished load from web");
			try {
				final String contentEncoding;
				final Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
				
				contentEncoding = (contentEncodingHeader != null) ? contentEncodingHeader.getValue() : "";

				// The match is a case-insensitive substring, so "x-gzip" or "GZIP" also counts as
				// gzip.
				final boolean isGzipped = (contentEncoding.toLowerCase().indexOf("gzip") >= 0); 
				InputStream responseStream = response.getEntity().getContent();
				InputStream bodyStream = isGzipped ? new GZIPInputStream(responseStream) :responseStream;

				// Set before caching; if cacheResponse then fails it calls getCachedResponse,
				// which sets the flag back to true.
				Application.usingCache = false;
				return cacheResponse(bodyStream);
			}
			catch (Exception readError) {
				readError.printStackTrace();
				return getCachedResponse();
			}
		    }
		    return getCachedResponse();
		}
		catch (Exception err) {
			err.printStackTrace();
			return getCachedResponse();
		}
}

	/**
	 * Buffers the whole body in memory before writing; the loop stops when read returns 0 or -1.
	 */
	private File cacheResponse(InputStream inResp) {
		File itncontent = null;
		try {				
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[4096];

		int length;

		while ((length = inResp.read(buffer)) > 0) {
			outStream.write(buffer, 0, length);
		}
		// The String serves only the emptiness check; the file receives the raw bytes, so the
		// default charset does not affect what is cached.
		final String body = new String(outStream.toByteArray());
		
		// write xml data to file
			Log.d(tag,"now string");
		
		// An empty body leaves the existing cache untouched and returns null. The body is written
		// beside the cache and then moved over it, so a failed write leaves the cache whole.
		if (body != null && !body.equalsIgnoreCase("")) {
			File part = new File(Environment.getExternalStorageDirectory(),"itn.xml.part");
			FileOutputStream out = new FileOutputStream(part);
			out.write(outStream.toByteArray());	
			out.close();
			itncontent = new File(Environment.getExternalStorageDirectory(),"itn.xml");
			part.renameTo(itncontent);
			Log.d(tag,"written to file");
		}
		
			return itncontent;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the response stream is closed after both a successful write
			// and a failed one.
			try {
				inResp.close();
			} catch (IOException e) {
			}
		}
		// A download or write that failed falls back to the cache, as a failed fetch does.
		return getCachedResponse();
	}
	
	/**
	 * The file's existence is not checked, so a first run with no cache returns a path that makes
	 * the later parse fail.
	 */
	private File getCachedResponse() {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),"itn.xml");
			
			Application.usingCache = true;
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	final URL feedUrl;
	final String feedUrlString;
}
