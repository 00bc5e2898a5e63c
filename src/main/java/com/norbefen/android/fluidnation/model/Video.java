/*
 * One video's teaser text and URL, with no behaviour.
 */
package com.norbefen.android.fluidnation.model;

public class Video {
	public String teaser;
	public String videourl;
}
