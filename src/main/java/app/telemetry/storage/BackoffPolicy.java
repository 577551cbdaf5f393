/*
 * Produces growing retry delays. The first call returns initialDelay capped at maxDelay, and each
 * later call multiplies the previous delay by multiplier, also capped. With the defaults this
 * gives 15000, 22500, 33750 and so on, until it stays at 600000.
 */
package app.telemetry.storage;

public class BackoffPolicy {
   public long initialDelay = 15000L;
   public double multiplier = 1.5;
   public long maxDelay = 600000L;
   public long currentDelay = -1L;

   public long nextDelay() {
      long delay = this.currentDelay;
      long limit = this.maxDelay;
      if (delay < limit) {
         // A negative currentDelay means no delay has been handed out yet.
         if (delay < 0L) {
            delay = this.initialDelay;
            if (delay < limit) {
               limit = delay;
            }

            this.currentDelay = limit;
         } else {
            double scaled = (double)delay;
            scaled *= this.multiplier;
            delay = (long)scaled;
            if (delay > limit) {
               delay = limit;
            }

            this.currentDelay = delay;
         }
         limit = this.currentDelay;
      }

      return limit;
   }
}
