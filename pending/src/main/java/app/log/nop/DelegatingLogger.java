/*
 * Logger whose methods each forward to a target picked per call by resolveDelegate. That target is
 * the delegate once it is assigned; otherwise the shared silent NopLogger if the logger was built
 * disabled; otherwise an EventRecordingLogger made on first need from this logger and the given
 * queue. Equality and hash depend only on the logger name. isLocationAware looks for a public
 * log(LoggingEvent) method on the delegate's class and keeps the found Method in logMethod.
 */
package app.log.nop;

import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger
  implements app.log.Logger
{
  /**
   * Volatile, so a delegate set on one thread is seen by calls made on others. Until it is set,
   * resolveDelegate chooses a fallback.
   */
  public volatile app.log.Logger delegate;
  public Boolean locationAwareCache;
  public Method logMethod;
  public app.log.event.EventRecordingLogger eventLogger;
  public final boolean disabled;
  public final String loggerName;
  public Queue<app.log.event.QueuedLoggingEvent> eventQueue;
  
  public DelegatingLogger(String loggerName, Queue<app.log.event.QueuedLoggingEvent> eventQueue, boolean disabled)
  {
    this.loggerName = loggerName;
    this.eventQueue = eventQueue;
    this.disabled = disabled;
  }
  
  /**
   * Each logging method passes its arguments unchanged to resolveDelegate's choice, so output
   * switches as soon as delegate is assigned.
   */
  public void a(String msg, Object arg)
  {
    resolveDelegate().a(msg, arg);
  }
  
  public void b(String msg, Object arg)
  {
    resolveDelegate().b(msg, arg);
  }
  
  public void c(String msg, Object arg1, Object arg2)
  {
    resolveDelegate().c(msg, arg1, arg2);
  }
  
  public void d(String msg, Throwable t)
  {
    resolveDelegate().d(msg, t);
  }
  
  public void e(String msg)
  {
    resolveDelegate().e(msg);
  }

  public boolean equals(Object o)
  {
    boolean result = false;
    if (this == o) {
      result = true;
    } else if ((o != null) && (DelegatingLogger.class == o.getClass())) {
      result = loggerName.equals(((DelegatingLogger)o).loggerName);
    }
    return result;
  }
  
  public void f(String msg, Object arg)
  {
    resolveDelegate().f(msg, arg);
  }
  
  public void g(String msg, Throwable t)
  {
    resolveDelegate().g(msg, t);
  }
  
  public String getName()
  {
    return loggerName;
  }
  
  public app.log.Logger resolveDelegate()
  {
    // Reads the volatile field once, so the null check and the return see the same value.
    app.log.Logger delegate = this.delegate;
    if (delegate != null) {
      return delegate;
    }
    if (disabled) {
      return NopLogger.SILENT;
    }
    // until a delegate is set, calls are recorded into the event queue
    if (eventLogger == null) {
      eventLogger = new app.log.event.EventRecordingLogger(this, eventQueue);
    }
    return eventLogger;
  }
  
  public int hashCode()
  {
    return loggerName.hashCode();
  }
  
  // caches whether the delegate offers a log(LoggingEvent) method
  public boolean isLocationAware()
  {
    if (locationAwareCache != null) {
      return locationAwareCache.booleanValue();
    }
    try {
      Class<?>[] paramTypes = { app.log.event.LoggingEvent.class };
      // Throws NullPointerException if delegate is unset. The answer, found or not, is cached on
      // the first call and not rechecked if delegate changes later.
      logMethod = delegate.getClass().getMethod("log", paramTypes);
      locationAwareCache = Boolean.TRUE;
    } catch (NoSuchMethodException e) {
      locationAwareCache = Boolean.FALSE;
    }
    return locationAwareCache.booleanValue();
  }
  
  public void j(String msg, Throwable t)
  {
    resolveDelegate().j(msg, t);
  }
  
  public void k(String msg)
  {
    resolveDelegate().k(msg);
  }
  
  public void l(String msg)
  {
    resolveDelegate().l(msg);
  }
  
  public void m(String msg, Object arg1, Object arg2)
  {
    resolveDelegate().m(msg, arg1, arg2);
  }

  public void n(String msg)
  {
    resolveDelegate().n(msg);
  }
  
  public void o(String msg, Object arg1, Object arg2)
  {
    resolveDelegate().o(msg, arg1, arg2);
  }

  public void p(String msg, Object arg)
  {
    resolveDelegate().p(msg, arg);
  }
}
