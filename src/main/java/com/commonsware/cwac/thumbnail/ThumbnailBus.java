/*
 * Bus of ThumbnailMessage objects filtered by a String key; the constructor installs
 * MatchStrategy, and createMessage builds a message holding only its key.
 */
package com.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends
    AbstractBus<ThumbnailMessage, String, ThumbnailBus.MatchStrategy> {
  
  private static final String TAG="ThumbnailBus";
  
  public ThumbnailBus()
  {
    super();
    setStrategy(new MatchStrategy());
  }
  
  public ThumbnailMessage createMessage(String key) {
    return(new ThumbnailMessage(key));
  }

  class MatchStrategy implements
      AbstractBus.Strategy<ThumbnailMessage, String> {

    public boolean isMatch(ThumbnailMessage message, String filter) {
      // A null filter or null message never matches; otherwise the keys must be equal.
      return(filter!=null && message!=null && filter.equals(message.key));
    }
  }
}
