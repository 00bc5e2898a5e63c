/*
 * Mutable message pairing a lookup key with a URL and a target ImageView.
 */
package com.commonsware.cwac.thumbnail;

import android.widget.ImageView;

public class ThumbnailMessage {
  public String url;
  public String key;
  public ImageView image;
  
  public ThumbnailMessage(String key) {this.key=key;};
}
