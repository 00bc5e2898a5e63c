/*
 * Fixed set of keys naming each story list the feed parser fills.
 */
package com.norbefen.android.fluidnation.data;

public enum ArrayType {HEADLINES,BUSINESS,SPORT,FUN,SECTIONORDER,VIDEOS,VIDEOS3G,VIDEOS2G};
