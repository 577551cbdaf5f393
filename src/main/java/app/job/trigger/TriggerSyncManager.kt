/*
 * Keeps the app database's trigger store and the live trigger registrations in step. The store is
 * built lazily, together with its mapper and table registry, and cached on the AppDatabase while
 * holding a lock on the database, so callers share one instance. Adding writes triggers to the
 * store when asked, registers them with the trigger table registry and gives each trigger key a
 * shared TriggerBinder listener if it has none. Removal undoes those steps and clears the
 * callback, and both run while holding the store's lock.
 */
package app.job.trigger

import app.data.mapping.entity.AppStatusMapper as TriggerMapper
import app.database.tables.TableRegistryImpl
import d.c.b.d.trigger.TriggerRepository
import app.config.model.TaskConfig
import app.core.AppDatabase

class TriggerSyncManager(private val database: AppDatabase) {
    fun getTriggerRegistryDataSource(): TriggerStore {
        synchronized(database) {
            if (database.triggerRegistryDataSource == null) {
                val db = database.getDatabase()
                // An existing mapper or table registry is reused, so only the missing pieces are
                // created.
                if (database.triggerMapper == null) {
                    database.triggerMapper = TriggerMapper(database.getConnectionSource())
                }
                if (database.triggerDatabaseTable == null) {
                    database.triggerDatabaseTable = TableRegistryImpl()
                }
                database.triggerRegistryDataSource = TriggerRepository(
                    db,
                    database.triggerMapper!!,
                    database.triggerDatabaseTable!!)
            }

            return database.triggerRegistryDataSource!!
        }
    }

    fun addTriggersForChanges(config: TaskConfig) {
        synchronized(getTriggerRegistryDataSource()) {
            config.crossTaskDelays?.size
            // A null delay list is treated as empty; each delay's triggers are looked up and added
            // to the store.
            for (delay in config.crossTaskDelays.orEmpty()) {
                val triggers = database.getConnectionSource().getTriggersFor(delay.triggers)
                triggers.size
                registerTriggers(triggers, true)
            }
        }
    }

    fun registerTriggers(triggers: List<Trigger>, addToDb: Boolean) {
        synchronized(getTriggerRegistryDataSource()) {
            for (trigger in triggers) {
                // Triggers already in the store are not stored twice, but the registration below
                // runs whatever addToDb says.
                if (addToDb && !getTriggerRegistryDataSource().containsTrigger(trigger)) {
                    getTriggerRegistryDataSource().addTrigger(trigger)
                }

                database.getTriggerTableRegistry().register(trigger)

                val triggerKey = trigger.triggerKey
                // A callback already on the key is kept; only keys without one get the shared
                // monitor's listener, and the monitor is created once, on first need.
                if (triggerKey.getCallback() == null) {
                    if (database.triggerMonitor == null) {
                        database.triggerMonitor = TriggerBinder()
                    }

                    triggerKey.setCallback(database.triggerMonitor!!.listener)
                }
            }
        }
    }

    fun removeTriggers(triggers: List<Trigger>, safe: Boolean) {
        synchronized(getTriggerRegistryDataSource()) {
            for (trigger in triggers) {
                // Unless the flag is set, only triggers counted exactly once are removed.
                if (database.getTriggerDao().getCountFor(trigger) != 1 && !safe) continue

                val clazz = trigger.javaClass.simpleName

                // With safe false, a trigger whose count is 2 is skipped; with safe true, it is
                // removed from the store and registry whatever its count.
                getTriggerRegistryDataSource().removeTrigger(trigger)
                database.getTriggerTableRegistry().unregister(trigger)

                val triggerKey = trigger.triggerKey
                triggerKey.setCallback(null)
            }
        }
    }
}
