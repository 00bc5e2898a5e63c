// Stand-in for CommonsWare's cwac-cache library, which no registry serves: a web image cache on
// disk and in memory that announces each image on a bus, written from its callers.
package com.commonsware.cwac.cache;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.commonsware.cwac.bus.AbstractBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps decoded images in an access-ordered map capped at numImages, which drops the least
 * recently used. notify() sends at once for a held image. Otherwise one background thread reads
 * the file named by the URL's hash, downloads it when absent, and then sends the message.
 */
public class SimpleWebImageCache<B extends AbstractBus<M, ?, ?>, M> extends CacheBase {
  private final File cacheRoot;
  private final B bus;
  private final Map<String, Drawable> images;
  private final ExecutorService downloads=Executors.newSingleThreadExecutor();

  /**
   * Deletes the files under cacheRoot that the policy ejects; keeps at most numImages images in
   * memory.
   */
  public SimpleWebImageCache(File cacheRoot, DiskCachePolicy policy, final int numImages, B bus) {
    this.cacheRoot=cacheRoot;
    this.bus=bus;
    images=new LinkedHashMap<String, Drawable>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
        return(size()>numImages);
      }
    };

    File[] files=cacheRoot.listFiles();

    if (files!=null) {
      for (File file : files) {
        if (policy.eject(file)) {
          file.delete();
        }
      }
    }
  }

  public B getBus() {
    return(bus);
  }

  public synchronized Drawable get(String url) {
    return(images.get(url));
  }

  /**
   * Sends the message at once when the image is held; else fetches it in the background, from
   * cacheRoot or else from the web, and sends the message once it is held.
   */
  public void notify(final String url, final M message) {
    if (get(url)!=null) {
      bus.send(message);
      return;
    }

    downloads.execute(new Runnable() {
      public void run() {
        try {
          File file=new File(cacheRoot, Integer.toHexString(url.hashCode()));

          if (!file.exists()) {
            download(url, file);
          }

          Drawable image=Drawable.createFromPath(file.getPath());

          if (image!=null) {
            synchronized(SimpleWebImageCache.this) {
              images.put(url, image);
            }
            bus.send(message);
          }
        }
        catch (Exception e) {
          Log.w("SimpleWebImageCache", "Exception loading "+url, e);
        }
      }
    });
  }

  private void download(String url, File file) throws Exception {
    InputStream in=new URL(url).openStream();

    try {
      Files.copy(in, file.toPath());
    }
    finally {
      in.close();
    }
  }
}
