/*
 * Implements ReflectionSink with a constructor that accepts probe settings but stores none of
 * them.
 */
package app.jobs.factory;

import sdk.reflection.ReflectionSink;

public final class ProbeParams implements ReflectionSink {
   public ProbeParams(ProbeConfig config, long timeoutMillis, String deviceId, long userId) {
   }
}
