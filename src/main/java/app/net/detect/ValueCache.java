package app.net.detect;

import java.util.HashMap;
import java.util.Map;

/**
 * A shared cache of integer values by key.
 */
public class ValueCache {
  public final Map<String, Integer> cache = new HashMap<>();

  private ValueCache() {
  }

  public static class SharedHolder {
    /**
     * Created once, when SharedHolder is first used. The HashMap itself has no locking.
     */
    public static final ValueCache instance = new ValueCache();
  }

}
