/*
 * Parses the news feed into story lists keyed by ArrayType. parse builds a namespace-aware SAX
 * parser and gets the feed file through BaseFeedParser.getInputFile with a fixed feed address.
 * ITNHandler then collects the stories. The constructor's refresh flag decides whether the network
 * is hit, and its preload flags are passed to the handler. Any failure, a missing cache file
 * included, is rethrown as a RuntimeException.
 */
package com.norbefen.android.fluidnation.data;

import android.content.Context;
import android.util.Log;

import com.norbefen.android.fluidnation.model.ITNNewsStory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ITNFeedParser extends BaseFeedParser 
{
	private boolean refresh = true;
	private boolean preloadThumbs = false;
	private boolean preloadStoryImages = false;
	private Context ctx;
	public ITNFeedParser(final String feedUrl) {
		super("http://feeds.newsfeed.example/iphonenews/newsData.xml");
	}
	
	/**
	 * Runs the base no-argument constructor and keeps refresh true; ctx is set only here and is
	 * what getTestInputStream reads assets from.
	 */
	public ITNFeedParser(String feedUrl, Context ctx) {
		this.ctx = ctx;
	}

	public ITNFeedParser(boolean refresh, boolean preLoadThumbs, boolean preLoadStoryImages) {
		super("http://feeds.newsfeed.example/iphonenews/newsData.xml");
		this.refresh = refresh;
		this.preloadThumbs = preLoadThumbs;
		this.preloadStoryImages = preLoadStoryImages;
	}
	
	/**
	 * Returns null when the bundled asset cannot be opened.
	 */
	public InputStream getTestInputStream() {
		InputStream is = null;
		try {
			is = ctx.getAssets().open("itn.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
        return is;  
	}
	
	public HashMap<ArrayType,List<ITNNewsStory>> parse() {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// ITNHandler matches elements by localName, which only a namespace-aware parser fills in
		// (Android's parser is one by default, the JVM's is not).
		factory.setNamespaceAware(true);
		try {
			// external entities in the downloaded feed are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
        SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
			final ITNHandler handler = new ITNHandler(this.preloadThumbs,this.preloadStoryImages);
			Log.i("ITNNews","Start parsing");
			// The address is passed explicitly, so the fetch does not depend on which constructor
			// set feedUrl.
			File input = getInputFile("http://feeds.newsfeed.example/iphonenews/newsData.xml",refresh);
			parser.parse(input, handler);
			Log.i("ITNNews","Finished parsing");
			return handler.getHeadlines();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
