/*
 * Parses the whole document into a DOM before walking any item, copying each field through text()
 * and taking the thumbnail from HTMLImageExtrator. Network and parse errors reach the caller; the
 * finally block closes the stream on every path.
 */
package com.norbefen.android.rss;

import com.norbefen.android.regex.HTMLImageExtrator;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an RSS 2.0 channel.
 */
public class RSSStream {

	/**
	 * One RSSItem per item of the channel at url. An item's thumbnail is the first image in its
	 * content:encoded, else in its description; with none it stays null.
	 */
	public static RSSChannel readChannelContentAndImages(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			// The default factory is not namespace-aware, so content:encoded below is matched by
			// its literal prefixed name.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList items = document.getElementsByTagName("item");
			RSSChannel channel = new RSSChannel();
			HTMLImageExtrator imgExtractor = new HTMLImageExtrator();
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				RSSItem item = new RSSItem();
				item.title = text(element, "title");
				item.link = text(element, "link");
				item.description = text(element, "description");
				String content = text(element, "content:encoded");
				// Example: no content:encoded and a description holding <img src="a.png"> gives
				// thumbnail a.png.
				String image = imgExtractor.grabHTMLImages(content != null ? content : item.description);
				if (image != null) {
					item.thumbnail = new RSSImage();
					item.thumbnail.url = image;
				}
				channel.items.add(item);
			}
			return channel;
		} finally {
			in.close();
		}
	}

	private static String text(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		// First matching descendant at any depth, with all nested text joined; an empty element
		// gives "", an absent one null.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}
}
