/*
 * Marks a result source as a database provider, adding no members.
 */
package d.c.a.n.task;

import app.telemetry.storage.DatabaseProvider;

public interface ResultSource extends DatabaseProvider {
}
