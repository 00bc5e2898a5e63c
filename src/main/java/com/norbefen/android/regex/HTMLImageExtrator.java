/*
 * The pattern is compiled once and shared; each call reports only the first match.
 */
package com.norbefen.android.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the images in a piece of HTML.
 */
public class HTMLImageExtrator {

	/**
	 * Needs whitespace before src and a quoted value: <IMG alt=a src='x.png'> gives x.png; an
	 * unquoted src finds nothing.
	 */
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the src of the first img tag in html, or null when there is none.
	 */
	public String grabHTMLImages(String html) {
		if (html == null)
			return null;
		Matcher matcher = IMG_SRC.matcher(html);
		return matcher.find() ? matcher.group(1) : null;
	}
}
