/*
 * Adds the item's link element to the row's fields.
 */
package com.norbefen.android.rss;

public class RSSItem extends RSSObject {
	public String link;
}
