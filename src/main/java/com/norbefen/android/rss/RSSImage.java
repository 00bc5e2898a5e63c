/*
 * The image URL RSSStream found in an item's HTML.
 */
package com.norbefen.android.rss;

public class RSSImage {
	public String url;
}
