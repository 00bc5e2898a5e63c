/*
 * Abstract list activity that wraps any adapter passed to setListAdapter in a ThumbnailAdapter.
 * The wrapper gets one web image cache, that cache's bus, and the view ids a subclass returns from
 * getImageIdArray. The cache exists only after onCreate, so setListAdapter passes null if called
 * earlier.
 */
package com.commonsware.cwac.thumbnail;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;

import java.io.File;

abstract public class ThumbnailActivity extends ListActivity {
  private CacheBase.DiskCachePolicy policy=new CacheBase.DiskCachePolicy()
  {
    @Override
    public boolean eject(File file) {
      // True once the file was last modified more than 604800000 ms, that is seven days, ago.
      return(System.currentTimeMillis()-
             file.lastModified()>604800000);
    }
  };
  private ThumbnailBus bus=new ThumbnailBus();
  private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache=null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built here, once the activity has a context to give getCacheDir().
    cache=
      new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
          getCacheDir(), policy, 101, bus);
  }
  
  @Override
  public void setListAdapter(ListAdapter adapter) {
    super.setListAdapter(new ThumbnailAdapter(ThumbnailActivity.this,
                            adapter,
                            cache,
                            getImageIdArray()));
  }
  
  abstract protected int[] getImageIdArray();
}
