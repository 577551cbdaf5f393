package app.task.scheduler

/** Sorts tasks to determine which to run first */
class TaskOrderComparator : Comparator<Task> {
    override fun compare(first: Task, second: Task): Int {
        // Ascending by nextRunTime: earliest next run first.
        return first.schedule.nextRunTime.compareTo(second.schedule.nextRunTime)
    }
}
