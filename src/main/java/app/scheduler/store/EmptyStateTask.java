/*
 * A trigger subclass with no members beyond those of BaseTrigger.
 */
package app.scheduler.store;

import d.c.b.d.trigger.BaseTrigger;

public final class EmptyStateTask extends BaseTrigger {
}
