/*
 * Creates pool threads named MEASUREMENT_THREAD. Each thread first applies the stored Android
 * thread priority and then runs the submitted task. Requested priorities above 10 are stored as
 * 10.
 */
package app.measurement.executor;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
   public final int priority;
   public PriorityThreadFactory(int requestedPriority) {
      if (requestedPriority < 1) {
         requestedPriority = 10;
      } else if (requestedPriority > 10) {
         requestedPriority = 10;
      }
      this.priority = requestedPriority;
   }

   @Override
   public Thread newThread(final Runnable r) {
      /*
       * Inner - clasa interna anonima care implementeaza interfata Runnable
       * */
      Runnable wrapper = new Runnable() {
         @Override
         public void run() {
            try {
               // Process.setThreadPriority(int) changes the calling thread, so it has to run
               // inside the new thread rather than in newThread. Any failure is ignored and the
               // task still runs.
               android.os.Process.setThreadPriority(PriorityThreadFactory.this.priority);
            } catch (Throwable e) {
            }
            r.run();
         }
      };
      Thread thread = new Thread(wrapper);
      thread.setName("MEASUREMENT_THREAD");
      return thread;
   }
}
