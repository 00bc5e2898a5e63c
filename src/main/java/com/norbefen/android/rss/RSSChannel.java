/*
 * Items in document order; the list starts empty.
 */
package com.norbefen.android.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSChannel {
	public List<RSSItem> items = new ArrayList<RSSItem>();
}
