/*
 * A trigger with no behavior of its own beyond holding the Context it was built with.
 */
package app.scheduler.store;

import android.content.Context;

import d.c.b.d.trigger.BaseTrigger;

public final class ContextBoundTask extends BaseTrigger {
  public final Context context;

  public ContextBoundTask(Context context) {
    this.context = context;
  }
}
