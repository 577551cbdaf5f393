package app.log.nop;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implementation of {@link app.log.LoggerFactory} that returns {@link DelegatingLogger}
 * instances. {@link DelegatingLogger} instances delegate logging calls to an embedded
 * {@link app.log.event.EventRecordingLogger} instance until their delegate is set.
 */
public class QueueingLoggerFactory implements app.log.LoggerFactory {

    /**
     * One FIFO queue is shared by every logger this factory creates, so recorded events keep their
     * order across loggers.
     */
    public final LinkedBlockingQueue<app.log.event.QueuedLoggingEvent> eventQueue = new LinkedBlockingQueue<app.log.event.QueuedLoggingEvent>();
    public final Map<String, DelegatingLogger> loggers;
    /**
     * Read only when a logger is first created. Changing it later leaves existing loggers as they
     * were.
     */
    public boolean nopFallback = false;

    public QueueingLoggerFactory() {
        loggers = new HashMap<String, DelegatingLogger>();
    }

    @Override
    public synchronized app.log.Logger getLogger(String name) {

        // The method is synchronized because HashMap is not thread-safe, and so that concurrent
        // calls for one name receive the same instance.
        DelegatingLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new DelegatingLogger(name, eventQueue, nopFallback);
            loggers.put(name, logger);
        }
        return logger;
    }
}
