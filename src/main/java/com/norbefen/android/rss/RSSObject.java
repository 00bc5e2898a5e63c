/*
 * Filled by RSSStream; a field stays null when its element is absent.
 */
package com.norbefen.android.rss;

/**
 * What a row of the news list shows.
 */
public class RSSObject {
	public String title;
	public String description;
	/**
	 * Null when the item has no image.
	 */
	public RSSImage thumbnail;
}
