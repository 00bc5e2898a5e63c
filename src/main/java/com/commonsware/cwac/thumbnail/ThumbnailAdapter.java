/*
 * Decorates another ListAdapter so its rows' images fill in from a SimpleWebImageCache. The
 * constructor registers one receiver on the cache's bus before any row is built. getView lets the
 * wrapped adapter build each row, then sends the cache one message per watched ImageView, carrying
 * its URL tag and the view. The receiver later applies the cached drawable on the host's UI
 * thread. All other ListAdapter calls pass straight through.
 */
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.SimpleWebImageCache;

/**
 * Wraps a ListAdapter: every call goes to the wrapped adapter, and each ImageView of imageIds whose
 * tag holds a URL gets that image from the cache once it arrives, if the tag still names it.
 */
public class ThumbnailAdapter implements ListAdapter {
  private final Activity host;
  private final ListAdapter wrapped;
  private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache;
  /**
   * Ids of the row's child views to watch; each must name an ImageView, or getView throws
   * ClassCastException.
   */
  private final int[] imageIds;

  public ThumbnailAdapter(Activity host, ListAdapter wrapped,
                          SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache,
                          int[] imageIds) {
    this.host=host;
    this.wrapped=wrapped;
    this.cache=cache;
    this.imageIds=imageIds;

    cache.getBus().register(getBusKey(), new AbstractBus.Receiver<ThumbnailMessage>() {
      public void onReceive(final ThumbnailMessage message) {
        // Posting to the UI thread keeps the view change there, whichever thread delivers the
        // message, since Android views must only be touched on it.
        ThumbnailAdapter.this.host.runOnUiThread(new Runnable() {
          public void run() {
            // Rows are recycled: a view that now shows another item keeps its image.
            if (message.url.equals(message.image.getTag())) {
              message.image.setImageDrawable(ThumbnailAdapter.this.cache.get(message.url));
            }
          }
        });
      }
    });
  }

  /**
   * The inherited Object toString, class name plus identity hash; the same key is given at
   * registration and to every message this adapter creates.
   */
  private String getBusKey() {
    return(toString());
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View row=wrapped.getView(position, convertView, parent);

    for (int imageId : imageIds) {
      ImageView image=(ImageView)row.findViewById(imageId);

      // Skips ids missing from this row (null) and tags that are not a non-empty String, so a tag
      // of "" sends nothing.
      if (image!=null && image.getTag() instanceof String
          && ((String)image.getTag()).length()>0) {
        ThumbnailMessage msg=cache.getBus().createMessage(getBusKey());

        msg.url=(String)image.getTag();
        msg.image=image;
        cache.notify(msg.url, msg);
      }
    }

    return(row);
  }

  public int getCount() {
    return(wrapped.getCount());
  }

  public Object getItem(int position) {
    return(wrapped.getItem(position));
  }

  public long getItemId(int position) {
    return(wrapped.getItemId(position));
  }

  public boolean hasStableIds() {
    return(wrapped.hasStableIds());
  }

  public int getItemViewType(int position) {
    return(wrapped.getItemViewType(position));
  }

  public int getViewTypeCount() {
    return(wrapped.getViewTypeCount());
  }

  public boolean isEmpty() {
    return(wrapped.isEmpty());
  }

  public boolean areAllItemsEnabled() {
    return(wrapped.areAllItemsEnabled());
  }

  public boolean isEnabled(int position) {
    return(wrapped.isEnabled(position));
  }

  /**
   * Observers go to the wrapped adapter, so its notifyDataSetChanged reaches them directly.
   */
  public void registerDataSetObserver(DataSetObserver observer) {
    wrapped.registerDataSetObserver(observer);
  }

  public void unregisterDataSetObserver(DataSetObserver observer) {
    wrapped.unregisterDataSetObserver(observer);
  }
}
