/*
 * Process-wide executor for measurement work, created lazily through the holder class. On API 18
 * and 19 each runnable gets its own plain thread named MEAS_API18_THR. On other levels it is
 * handed to a ThreadPoolExecutor that keeps no core threads and grows to MAX_THREADS. A submission
 * the pool cannot take is dropped silently.
 */
package app.measurement.executor;

import android.os.Build;
import android.os.Looper;

import app.cache.ClientProvider;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
   public static final TimeUnit KEEP_ALIVE_UNIT;
   /**
    * Twice the processor count plus one; for example, 4 cores give 9 threads.
    */
   public static final int MAX_THREADS = Runtime.getRuntime().availableProcessors() * 2 + 1;
   public final ThreadPoolExecutor executor;
   private TaskExecutor() {
      // A SynchronousQueue holds no tasks, so each submit needs an idle thread or room for a new
      // one under MAX_THREADS; otherwise it throws RejectedExecutionException. With zero core
      // threads, idle threads end after 60 seconds.
      ThreadPoolExecutor pool = new ThreadPoolExecutor(0, MAX_THREADS, 60L, KEEP_ALIVE_UNIT, new SynchronousQueue(), new PriorityThreadFactory(10));
      this.executor = pool;
   }

   /**
    * The JVM initializes InstanceHolder on the first call only, so the pool is built once, on
    * first use.
    */
   public static TaskExecutor getInstance() {
      return TaskExecutor.InstanceHolder.INSTANCE;
   }

   public void execute(Runnable runnable) {
      StringBuilder message = new StringBuilder();
      message.append("start() called with: runnable = [");
      message.append(runnable);
      message.append("]");
      message.append(" From thread: ");
      Thread current = Thread.currentThread();
      message.append(current.getId());
      message.append(" isMainThread [");
      boolean isMainThread;
      if (Looper.myLooper() == Looper.getMainLooper()) {
         isMainThread = true;
      } else {
         isMainThread = false;
      }

      message.append(isMainThread);
      message.append("]");
      message.toString();
      // throw null raises a NullPointerException, so execute fails whenever ClientProvider has no
      // instance.
      if (ClientProvider.getInstance() == null) {
         throw null;
      } else if (Build.VERSION.SDK_INT != 18) {
         ClientProvider provider = ClientProvider.getInstance();
         if (provider == null) {
            throw null;
         } else if (Build.VERSION.SDK_INT != 19) {
            try {
               this.executor.getPoolSize();
               this.executor.getCorePoolSize();
               this.executor.getActiveCount();
               ThreadPoolExecutor pool = this.executor;
               // submit wraps the runnable in a Future that is discarded here, so exceptions
               // thrown by the runnable are kept in that Future and never reported.
               pool.submit((Runnable) runnable);
               pool = this.executor;
               pool.getPoolSize();
               pool = this.executor;
               pool.getCorePoolSize();
               pool = this.executor;
               pool.getActiveCount();
            } catch (RejectedExecutionException e) {
            } catch (NullPointerException e) {
            }
         } else {
            try {
               (new Thread((Runnable) runnable, "MEAS_API18_THR")).start();
            } catch (IllegalThreadStateException e) {
            }
         }
      } else {
         try {
            (new Thread((Runnable) runnable, "MEAS_API18_THR")).start();
         } catch (IllegalThreadStateException e) {
         }
      }
   }

   static {
      // Together with the 60L passed to the pool, this gives a 60-second keep-alive.
      KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
   }

   public static final class InstanceHolder {
      public static final TaskExecutor INSTANCE;

      static {
         INSTANCE = new TaskExecutor();
      }
   }
}
