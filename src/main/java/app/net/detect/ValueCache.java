package app.net.detect;

import app.cache.store.CounterStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A shared cache of integer values by key.
 */
public class ValueCache {
  public final Map<String, Integer> cache = new HashMap<>();

  private ValueCache() {
  }

  /** Counts a request started on this thread, in the counter NetworkUtil and Uploader keep. */
  public static void use() {
    CounterStore.Holder.instance.onRequestStart(Thread.currentThread());
  }

  /** Counts the end of a request started on this thread. */
  public static void unUse() {
    CounterStore.Holder.instance.onRequestEnd(Thread.currentThread());
  }

  public static class SharedHolder {
    /**
     * Created once, when SharedHolder is first used. The HashMap itself has no locking.
     */
    public static final ValueCache instance = new ValueCache();
  }

}
