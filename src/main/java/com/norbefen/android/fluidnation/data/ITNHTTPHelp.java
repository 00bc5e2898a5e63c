/*
 * HTTP helper for the news service. getPage fetches a gzip-encoded page, saves its bytes to the
 * itn.xml cache file on external storage and returns the decoded text. postPage sends an XML
 * settings document through a client kept across calls. The fields hold that client and its
 * context, so cookies persist between posts until clearCookies empties them, along with the latest
 * post, response and status line. So one instance runs one post at a time, and abort acts on the
 * post started last. Failures show up as an empty or null result, not as exceptions.
 */
package com.norbefen.android.fluidnation.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ITNHTTPHelp {

	private boolean abort;
	DefaultHttpClient httpClient = new DefaultHttpClient();
	HttpContext localContext = new BasicHttpContext();
	HttpResponse response = null;
	/**
	 * The post most recently started by postPage, and the request that abort cancels.
	 */
	HttpPost httpPost = null;
	/**
	 * Status line of the last post that got a response; null after a failed request.
	 */
	private String ret;

	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}

	/**
	 * Before any postPage call httpPost is null, so the call only logs the caught exception; the
	 * flag is set only after the abort call succeeds.
	 */
	public void abort() {
		try {
			if (httpClient != null) {
				System.out.println("Abort.");
				httpPost.abort();
				abort = true;
			}
		} catch (Exception e) {
			System.out.println("HTTPHelp : Abort Exception : " + e);
		}
	}

	
	/**
	 * Uses a fresh client per call, so no cookies are shared with postPage. Returns "" if the
	 * request or the decoding fails; once decoding succeeds, a failed file write still returns the
	 * body.
	 */
	public String getPage(String urlStr) {
		
		String body = "";
		File itncontent = null;
		
		BufferedReader in = null;
		
		StringBuilder readINData = null;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		InputStream bodyStream = null;
		HttpResponse response = null;

		try {
			HttpClient client = new DefaultHttpClient();

			final HttpGet httpget = new HttpGet(urlStr);

			httpget.setHeader("User-Agent",
					"ITNNews/1.3.1 CFNetwork/459 Darwin/10.0.0d3");
			httpget.setHeader("Accept","*/*");
			httpget.setHeader("Accept-Language","en-us");
			httpget.setHeader("Accept-Encoding","gzip, deflate");
			httpget.setHeader("Pragma","no-cache");
			
			System.out.println("load from web");
			// Execute the GET call and obtain the response
			response = client.execute(httpget);
			System.out.println("finished load from web");
		} catch (Exception err) {
			return body;
		}

		try {
			// decompress GzipDecompressingEntity
			System.out.println("decompress");
			// The body is always read as gzip whatever Content-Encoding says; a response that is
			// not gzip throws here and the method returns "".
			bodyStream = new GZIPInputStream(response.getEntity()
					.getContent());
			
			byte[] buffer = new byte[4096];
			int length;
			do {
				length = bodyStream.read(buffer);
				if (length > 0)
					outStream.write(buffer, 0, length);
			} while (length > 0);
			
			// Decoded with the platform default charset, while the file below gets the raw bytes.
			body = new String(outStream.toByteArray());
		} catch (Exception readError) {
			readError.printStackTrace();
			return body;
		}

		try {
			// write xml data to file
			System.out.println("now string");
			// The same cache file BaseFeedParser writes. createNewFile prints false when the file
			// exists, and FileOutputStream truncates it either way.
			itncontent = new File(Environment.getExternalStorageDirectory(),"itn.xml");
			System.out.println(itncontent.createNewFile());
			FileOutputStream out = new FileOutputStream(itncontent);
			out.write(outStream.toByteArray());	
			System.out.println("1written to file");
			readINData = new StringBuilder("");
		} catch (Exception writeError) {
			writeError.printStackTrace();
			return body;
		}

		try {
		    // BufferedReader for parsing the incoming site data
		    in = new BufferedReader(new InputStreamReader(new FileInputStream(itncontent)), 4096);
			String lineIn = null;
		    // Discard first line of file
		    in.readLine();

		    // Build up String to hold contents of site (ext)
			while ((lineIn = in.readLine()) != null) {
				int htmlTag = lineIn.indexOf('\t');
				int lineLen = lineIn.length();
				if (htmlTag == -1 && lineLen > 0) {
					readINData.append(lineIn);
				}					
			}
			System.out.println("load from file");
			System.out.println("finished load from file");
			System.out.println("tru");
		} catch (Exception readFileError) {
			readFileError.printStackTrace();
		}

		return body;
	}
	
	/**
	 * Posts an XML document carrying data in its hash attribute. Returns the decompressed body, or
	 * null if the request or decoding fails. ret keeps the status line.
	 */
	public String postPage(String url, String data, boolean returnAddr) {
		// Cleared first so that after a failed request ret is null, not the previous status.
		ret = null;

		httpPost = new HttpPost(url);
		response = null;
		StringEntity tmp = null;
		String body = null;
		httpPost.setHeader("User-Agent",
		"ITNNews/1.3.1 CFNetwork/459 Darwin/10.0.0d3");
		httpPost.setHeader("Accept","*/*");
		httpPost.setHeader("Accept-Language","en-us");
		httpPost.setHeader("Accept-Encoding","gzip, deflate");
		httpPost.setHeader("Pragma","no-cache");

		// escape the value so it stays inside the attribute
		String safeData = (data == null) ? null : data.replace("&", "&amp;")
				.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");

		try {
			// For example, data a"b<c becomes hash="a&quot;b&lt;c". A null data value is written
			// as hash="null".
			tmp = new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root hash=\"" + safeData + "\" ><settings /></root>");
		} catch (UnsupportedEncodingException e) {
			System.out.println("HTTPHelp : UnsupportedEncodingException : " + e);
		}

		// If building the entity failed, tmp is null and the post goes out with no body.
		httpPost.setEntity(tmp);

		try {
			// Goes through the shared client and localContext, so cookies from earlier posts are
			// sent too.
			response = httpClient.execute(httpPost, localContext);
		} catch (ClientProtocolException e) {
			System.out.println("HTTPHelp : ClientProtocolException : " + e);
		} catch (IOException e) {
			System.out.println("HTTPHelp : IOException : " + e);
		}
		if (response == null)
			return body;

		// Recorded for any status, errors included; the body is then read whatever the status.
		ret = response.getStatusLine().toString();

		InputStream bodyStream = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[4096];
		int length;

		try {
			// decompress GzipDecompressingEntity
			bodyStream = new GZIPInputStream(response.getEntity().getContent());

			do {
				length = bodyStream.read(buffer);
				if (length > 0)
					outStream.write(buffer, 0, length);
			} while (length > 0);

			body = new String(outStream.toByteArray());

		} catch (Exception err) {
		} finally {
			try {
				outStream.close();
				// Releases the connection, which the shared client needs for the next post.
				EntityUtils.consume(response.getEntity());
			} catch (Exception err) {
			}
		}

		return body;
	}
}
