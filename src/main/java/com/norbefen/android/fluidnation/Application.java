/*
 * Application-wide state: a static web image cache, one ThumbnailBus per Application object, a
 * disk policy, preference key names and a static story map. The cache stays null until
 * createSimpleWebImageCache runs, and getCache returns whatever that static field holds at the
 * time.
 */
package com.norbefen.android.fluidnation;

import android.content.Context;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.norbefen.android.fluidnation.data.ArrayType;
import com.norbefen.android.fluidnation.model.ITNNewsStory;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class Application extends android.app.Application {

  public static SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;

  private static String TAG = "com.norbefen.android.itn";
  
  private ThumbnailBus bus = new ThumbnailBus();

  public ThumbnailBus getBus() {
    return(bus);
  }

  public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
    return(cache);
  }

  public void createSimpleWebImageCache(Context ctx) {
    // Each call builds a new cache in the app cache directory and replaces the static one, always
    // on the same bus.
    cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
        getCacheDir(), policy, 101, bus);
  }

  public CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() { // 1 week
    // policy
    public boolean eject(File file) {
      // True for files last modified more than 604800000 ms ago.
      return (System.currentTimeMillis() - file.lastModified() > 604800000);
    }
  };

  public static final String prefKey = "com.norbefen.android.itn.SharedPrefs";
  public static final String prefLastRefreshKey = "lastrefresh";
  public static final String prefLastRefreshStatusKey = "lastrefreshstatus";

  public static final String shareAppURL = "http://www.app-vendor.example/GetITNNews.html";

  public static boolean usingCache = false;

  public static HashMap<ArrayType, List<ITNNewsStory>> allStories;
}
