/*
 * Runs on a Timer thread and replays a stored intent into a PeriodicReceiver, passing the
 * application context from AppContext. The receiver's onReceive therefore runs off the main
 * thread, at the time the timer schedules.
 */
package app.jobs2;

import android.content.Intent;

import app.util2.AppContext;

import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.TimerTask;

public class ReceiverTask extends TimerTask {
  public final Intent intent;
  public final PeriodicReceiver receiver;

  public ReceiverTask(PeriodicReceiver receiver, Intent intent) {
    this.receiver = receiver;
    this.intent = intent;
  }

  @Override
  public void run() {
    receiver.onReceive(AppContext.appContext, intent);
  }
}
