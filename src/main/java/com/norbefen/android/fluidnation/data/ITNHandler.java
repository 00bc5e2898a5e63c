/*
 * Parses a property-list style XML feed of news stories with SAX and groups the stories into
 * section lists keyed by ArrayType. The text of the last key element decides two things: the type
 * of an array when it opens, and which field a string value fills. A dict end closes a story or a
 * video. Video arrays sit inside a story, so while they are open the enclosing section type is
 * kept in previousArray and restored when they close. When enabled, image URLs found while parsing
 * are handed to the shared image cache for preloading.
 */
package com.norbefen.android.fluidnation.data;

import android.util.Log;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.norbefen.android.fluidnation.Application;
import com.norbefen.android.fluidnation.model.ITNNewsStory;
import com.norbefen.android.fluidnation.model.Video;
import com.norbefen.android.regex.HTMLImageExtrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ITNHandler extends DefaultHandler {
	
	
	
	/**
	 * Both preload flags are set only by the constructor, and either being true is what gives
	 * cache a value.
	 */
	private boolean loadThumbs = false;
	private boolean loadStoryPics = false;
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private boolean process = false;
	private boolean foundHeadlines = false;
	private String previousKey;
	private String previousTagVal;
	private String previousTag;
	/**
	 * Null outside any recognized array; while it is null, dict and string ends are ignored.
	 */
	private ArrayType currentArray;
	/**
	 * One saved level, enough for a video array inside a section array to return to that section
	 * when it closes.
	 */
	private ArrayType previousArray;
	private List<ITNNewsStory> currentSection = new ArrayList<ITNNewsStory>();
	private HashMap<ArrayType, List<ITNNewsStory>> results = new HashMap<ArrayType, List<ITNNewsStory>>();
	private ITNNewsStory currentStory = new ITNNewsStory();
	private Video currentVideo = new Video();
	private List<Video> currentVideos = new ArrayList<Video>();
	private StringBuilder builder = new StringBuilder();
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public HashMap<ArrayType, List<ITNNewsStory>> getHeadlines() {
		// Returns the live map, not a copy. Only HEADLINES, SPORT, BUSINESS and FUN become keys,
		// because video lists are attached to stories instead. A second array of the same section
		// replaces the earlier list.
		return this.results;
	}

	/**
	 * The handler's own identity string, so every preload message from one parse shares a bus key.
	 */
	private String getBusKey() {
		return toString();
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// used to read the values between the element tags
		this.builder.append(ch,start,length);
	}



	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset at every opening tag, so at a leaf's closing tag the builder holds just that
		// element's text, and for a container only the text since the most recent opening tag.
		this.builder = new StringBuilder("");
		
		if ("array".equals(localName)) {
			previousArray = currentArray;
			// The key just before an array decides its type, case-insensitively; for example,
			// <key>Sport</key><array> gives SPORT.
			if ("Headlines".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.HEADLINES;
				Log.i("ITNNews", "Parsing headlines");
			}else if ("Sport".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.SPORT;
				Log.i("ITNNews", "Parsing sport");
			}else if ("Business".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.BUSINESS;
				Log.i("ITNNews", "Parsing business");
			}else if ("Fun".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.FUN;
				Log.i("ITNNews", "Parsing fun");
			}else if ("videos".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.VIDEOS;
				Log.d("ITNNews", "Parsing videos");
			}else if ("3gvideos".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.VIDEOS3G;
				Log.d("ITNNews", "Parsing 3g videos");
			}else if ("2gvideos".equalsIgnoreCase(previousKey)){
				currentArray = ArrayType.VIDEOS2G;
				Log.d("ITNNews", "Parsing 2g videos");
			}
		}
		 
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//now we have reached the end of <array>. End of the NewsStories
		if ("array".equals(localName) && this.currentArray != null ){
			// A section array stores its list and leaves array mode. A video array hands its list
			// to the story being built and falls back to the saved section type, so later dict and
			// string ends go to that story again.
			switch (currentArray) {
			case BUSINESS:
			case SPORT:
			case FUN:
			case HEADLINES:
				results.put(this.currentArray,currentSection);
				currentSection = new ArrayList<ITNNewsStory>();
				currentArray = null;
				break;
			case VIDEOS:
				currentStory.wifiVideos = currentVideos;
				currentVideos = new ArrayList<Video>();
				currentArray = previousArray;
				break;
			case VIDEOS3G:
				currentStory.threegVideos = currentVideos;
				currentArray = previousArray;
				currentVideos = new ArrayList<Video>();
				break;
			case VIDEOS2G:
				currentStory.twogVideos = currentVideos;
				currentArray = previousArray;
				currentVideos = new ArrayList<Video>();
			}
		}
		
		// now we have reached the end of <dict>. End of the current NewsStory
		if ("dict".equals(localName) && this.currentArray != null){
			// A dict closing inside a section finishes a story, and one inside a video array
			// finishes a video. Fresh objects replace them so the stored ones are not changed
			// later.
			switch (this.currentArray) {
			case BUSINESS:
			case SPORT:
			case FUN:
			case HEADLINES:
				this.currentSection.add(currentStory);
				currentStory = new ITNNewsStory();
				break;
			case VIDEOS:
			case VIDEOS3G:
			case VIDEOS2G:
				this.currentVideos.add(currentVideo);
				currentVideo = new Video();
				break;
			}
		}
		// Any element whose whole text is storyid, normally the key, starts a new story, so values
		// parsed earlier in that dict are dropped.
		if ("storyid".equals(this.builder.toString())){
			currentStory = new ITNNewsStory();
		}
		if (currentArray != null) {
		switch (currentArray) {
		case BUSINESS:
		case SPORT:
		case FUN:
		case HEADLINES:
			if ("string".equals(localName)) {
				// previousKey still holds the key just before this string, and that key names the
				// field to fill.
				if ("storyid".equalsIgnoreCase(previousKey)){
					currentStory.storyid = this.builder.toString();
				}else if ("storyurl".equalsIgnoreCase(previousKey)){
					currentStory.storyurl = this.builder.toString();
				}else if ("modtime".equalsIgnoreCase(previousKey)){
					currentStory.modtime = this.builder.toString();
				}else if ("headline".equalsIgnoreCase(previousKey)){
					currentStory.headline = this.builder.toString();
				}else if ("teaser".equalsIgnoreCase(previousKey)){
					currentStory.teaser = this.builder.toString();
				}else if ("storyhtml".equalsIgnoreCase(previousKey)){
						try {
							StringBuilder reducedStory = new StringBuilder( this.builder.toString());
		    				if (reducedStory != null){
								HTMLImageExtrator imgExtractor = new HTMLImageExtrator();
								// The image link found in the story HTML, if any, becomes the full
								// image and may be queued for preloading.
								String imageLink = imgExtractor.grabHTMLImages(reducedStory.toString());
								if (imageLink != null){
									currentStory.fullimageurl = imageLink;
									if (loadStoryPics){
										ThumbnailMessage msg = cache.getBus().createMessage(getBusKey());
										msg.url = imageLink;
										try {
											cache.notify(msg.url, msg);
										}
										catch (Throwable t) {
											// Preload failures are only logged, and parsing goes
											// on.
											Log.w("ITN", "Exception trying to preload story image", t);
										}
									}
								}
								// strip the <head> section and the <h2> heading from the story, each where
								// the story has it
								int headStart = reducedStory.indexOf("<head>");
								// The head block is cut up to, but not including, the body tag. If
								// a marker comes in the wrong order, delete throws and the catch
								// below keeps the raw HTML.
								int bodyStart = reducedStory.indexOf("<body");
								if (headStart >= 0 && bodyStart >= 0)
									reducedStory.delete(headStart, bodyStart);
								int headingStart = reducedStory.indexOf("<h2>");
								// For example, for "<h2>Hi</h2>x" the start is 0 and the end is
								// 6+5=11, so deleting leaves "x". A missing </h2> gives -1+5=4,
								// which the check below rejects.
								int headingEnd = reducedStory.indexOf("</h2>")+5;
								if (headingStart >= 0 && headingEnd >= 5)
									reducedStory.delete(headingStart, headingEnd);
								currentStory.storyhtml = reducedStory.toString();
		    				}
						} catch (Exception e) {
							e.printStackTrace();
							// On any failure the unmodified story HTML is stored.
							currentStory.storyhtml = this.builder.toString();
						}
				}else if ("section".equalsIgnoreCase(previousKey)){
					currentStory.section = this.builder.toString();
				}else if ("teaserimageurl".equalsIgnoreCase(previousKey)){
					currentStory.teaserimageurl = this.builder.toString();
					// Teaser images are queued only when thumbnails were asked for.
					if (loadThumbs){
						ThumbnailMessage msg = cache.getBus().createMessage(getBusKey());
						msg.url = currentStory.teaserimageurl;
						try {
							cache.notify(msg.url, msg);
						}
						catch (Throwable t) {
							Log.w("ITN", "Exception trying to preload thumb image", t);
						}	
					}
				}else if ("mailtostring".equalsIgnoreCase(previousKey)){
					currentStory.mailtostring = this.builder.toString();
				}else  if ("twitterstring".equalsIgnoreCase(previousKey)){
					currentStory.twitterstring = this.builder.toString();
				}
			} 
			break;
		case VIDEOS:
		case VIDEOS3G:
		case VIDEOS2G:
			// Only teaser and url are read for videos; other keys are ignored.
			if ("string".equals(localName)) {
				
				if ("teaser".equalsIgnoreCase(previousKey)){
					currentVideo.teaser = this.builder.toString();
				}else if ("url".equalsIgnoreCase(previousKey)){
					currentVideo.videourl = this.builder.toString();
				}
			}
			break;
		}
		}
		
		// Updated after the field dispatch above; a key element never matches that dispatch, since
		// it looks only at string elements.
		if ("key".equals(localName)) {
			previousKey = this.builder.toString();
		}
		previousTagVal = this.builder.toString();
		previousTag = localName;
		
	}
	
	public ITNHandler(boolean preloadThumbs, boolean preloadStoryImages){
		loadStoryPics = preloadStoryImages;
		loadThumbs = preloadThumbs;
		if (preloadThumbs || preloadStoryImages){
			// Without either preload flag, cache stays null; it is used only behind those flags.
			this.cache = Application.cache;
		}
	}

}
