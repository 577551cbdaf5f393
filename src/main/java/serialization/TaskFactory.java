/*
 * Turns one TaskItemConfig into a Task and wires in the collaborators the factory was built with.
 * The schedule goes through the injected converter, each job name through the registry, and both
 * trigger lists through the ConnectionSource. The other dependencies are passed to the Task
 * unchanged, so every task from one factory shares them. The id comes from the clock and the task
 * name at the time of conversion.
 */
package serialization;

import app.config.model.ScheduleConfig;
import app.config.model.TaskItemConfig;
import app.job.backoff.JobSchedule;
import app.scheduler.store.ListenerRegistry;
import app.storage.TaskEventStore;
import app.storage.TaskRepository;
import app.storage.TimestampFormatter;
import app.storage.ResultCallback;
import app.storage.Toggle;
import app.task.request.Monitor;
import app.task.scheduler.Task;
import app.job.trigger.Trigger;
import d.c.b.d.trigger.ConnectionSource;
import task.LogEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates a task from its configuration
 */
public final class TaskFactory implements ConfigCache<TaskItemConfig, Task> {
    public final TimestampFormatter context;
    public final ConnectionSource settings;
    public final app.jobs.factory.JobRegistry registry;
    public final TaskRepository dispatcher;
    public final ConfigCache<ScheduleConfig, JobSchedule> converter;
    public final TaskEventStore scheduler;
    public final Toggle sink;
    public final ListenerRegistry logger;
    public final Monitor metrics;
    public final ResultCallback executor;

    public TaskFactory(
            TimestampFormatter context,
            ConnectionSource settings,
            app.jobs.factory.JobRegistry registry,
            TaskRepository dispatcher,
            ConfigCache<? super ScheduleConfig, JobSchedule> converter,
            TaskEventStore scheduler,
            Toggle sink,
            ListenerRegistry logger,
            Monitor metrics,
            ResultCallback executor,
            Object networkAPI
    ) {
        this.context = context;
        this.settings = settings;
        this.registry = registry;
        this.dispatcher = dispatcher;
        // The cast only narrows the input type: a converter that accepts a supertype of
        // ScheduleConfig also accepts a ScheduleConfig.
        this.converter = (ConfigCache<ScheduleConfig, JobSchedule>) converter;
        this.scheduler = scheduler;
        this.sink = sink;
        this.logger = logger;
        this.metrics = metrics;
        this.executor = executor;
    }

    public Task convert(TaskItemConfig scope) {
        // scope.name must be non-null because its hashCode is taken. For example, the name "a" has
        // hash code 97, so at a clock reading of 1,000 the id is 1,097. Two names with equal hash
        // codes converted in the same millisecond get equal ids.
        long id = System.currentTimeMillis()
                + scope.name.hashCode();
        String name = scope.name;
        String dataEndpoint = scope.dataEndpoint;
        JobSchedule schedule = this.converter
                .convert(scope.schedule);

        List<LogEntry> jobs = new ArrayList<>();
        Iterator<String> jobNames = scope.jobs.iterator();

        while (jobNames.hasNext()) {
            String s = jobNames.next();
            LogEntry job = this.registry
                    .createJobByName(s);
            // Names for which the registry returns null are dropped without error, so the task can
            // hold fewer jobs than the config lists.
            if (job != null) jobs.add(job);
        }

        // The execution and interruption triggers are built separately, each from its own config
        // list.
        List<Trigger> executionTriggers =
                this.settings
                        .createTriggers(scope.executionTriggers);
        List<Trigger> interruptionTriggers =
                this.settings
                        .createTriggers(scope.interruptionTriggers);
        TaskRepository dispatcher = this.dispatcher;
        boolean networkIntensive = scope.isNetworkIntensive;
        TaskEventStore scheduler = this.scheduler;
        Toggle sink = this.sink;
        ListenerRegistry logger = this.logger;
        Monitor metrics = this.metrics;
        ResultCallback executor = this.executor;
        boolean useCrossTaskDelay = scope.useCrossTaskDelay;
        String rescheduleOnFailFromThisTaskOnwards =
                scope.rescheduleOnFailFromThisTaskOnwards;

        // The arguments are positional. The literal null and false values are the same for every
        // task this factory makes, and the rest come from the config or the factory's fields.
        return new Task(
                id,
                name,
                dataEndpoint,
                executionTriggers,
                interruptionTriggers,
                schedule,
                jobs,
                dispatcher,
                scheduler,
                sink,
                metrics,
                logger,
                executor,
                null,
                false,
                false,
                networkIntensive,
                useCrossTaskDelay,
                rescheduleOnFailFromThisTaskOnwards);
    }
}
