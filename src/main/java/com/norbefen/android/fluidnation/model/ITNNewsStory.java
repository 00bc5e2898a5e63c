/*
 * Public fields only, no behaviour; each video list stays null when a story has none, as
 * ITNFeedTest checks, so readers must test for null.
 */
package com.norbefen.android.fluidnation.model;

import java.util.List;

/**
 * One story of the news feed, as ITNHandler fills it.
 */
public class ITNNewsStory {
	public String storyid;
	public String storyurl;
	public String modtime;
	public String headline;
	public String teaser;
	public String storyhtml;
	public String section;
	public String teaserimageurl;
	public String fullimageurl;
	public String mailtostring;
	public String twitterstring;
	public List<Video> wifiVideos;
	public List<Video> threegVideos;
	public List<Video> twogVideos;
}
