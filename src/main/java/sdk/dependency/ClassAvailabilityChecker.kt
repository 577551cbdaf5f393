/*
 * Decides whether a task can run given the optional libraries present. Each log entry's type maps
 * to the optional dependency classes it needs, and the task passes only if every such class loads
 * through Class.forName.
 */
package sdk.dependency

import app.jobs.factory.MediationType
import app.task.scheduler.Task

class ClassAvailabilityChecker(private val locator: DependencyRegistry) {

    fun hasRequiredClasses(task: Task): Boolean {
        task.logEntries.forEach { entry ->
            val classes = when (entry.type()) {
                MediationType.VIDEO.name      -> listOf(OptionalDependency.EXOPLAYER)
                MediationType.REFLECTION.name -> listOf(OptionalDependency.REFLECTION)
                else                          -> emptyList()
            }
            // Stops at the first class that cannot be loaded
            val classesAvailable = classes.all { current ->
                try {
                    Class.forName(current.className)
                    true
                } catch (classNotFoundException: ClassNotFoundException) {
                    // Both a missing class and a failed class definition count as unavailable
                    // instead of propagating out of the check.
                    false
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                    false
                }
            }

            if (!classesAvailable) {
                return false
            }
        }
        // Entries of other types need no classes, so a task whose entries are all of other types,
        // or that has no entries, returns true.
        return true
    }

}
