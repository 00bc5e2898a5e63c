// Stand-in for CommonsWare's cwac-bus library, which no registry serves: the strategy, registering
// and sending that ThumbnailBus, ThumbnailAdapter and SimpleWebImageCache use, written from them.
package com.commonsware.cwac.bus;

import java.util.LinkedHashMap;
import java.util.Map;

abstract public class AbstractBus<M, F, S extends AbstractBus.Strategy<M, F>> {
  private final Map<Receiver<M>, F> receivers=new LinkedHashMap<Receiver<M>, F>();
  private S strategy=null;

  public void setStrategy(S strategy) {
    this.strategy=strategy;
  }

  public synchronized void register(F filter, Receiver<M> receiver) {
    receivers.put(receiver, filter);
  }

  /**
   * Hands the message to each receiver whose filter the strategy matches.
   */
  public void send(M message) {
    Map<Receiver<M>, F> current;

    synchronized(this) {
      current=new LinkedHashMap<Receiver<M>, F>(receivers);
    }

    for (Map.Entry<Receiver<M>, F> entry : current.entrySet()) {
      if (strategy.isMatch(message, entry.getValue())) {
        entry.getKey().onReceive(message);
      }
    }
  }

  public interface Strategy<M, F> {
    boolean isMatch(M message, F filter);
  }

  public interface Receiver<M> {
    void onReceive(M message);
  }
}
