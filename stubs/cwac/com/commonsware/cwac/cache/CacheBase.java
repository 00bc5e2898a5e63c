// Stand-in for CommonsWare's cwac-cache library, which no registry serves: the disk policy that
// Application and ThumbnailActivity hand to SimpleWebImageCache.
package com.commonsware.cwac.cache;

import java.io.File;

/**
 * Holds only DiskCachePolicy.
 */
public class CacheBase {
  public interface DiskCachePolicy {
    /**
     * True when the cached file is to be deleted.
     */
    boolean eject(File file);
  }
}
