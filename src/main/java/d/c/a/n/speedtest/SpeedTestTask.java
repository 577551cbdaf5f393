/*
 * Runs a speed test as a first-in, first-out queue of ping, download and upload steps. perform()
 * resets shared flags, builds the three steps, creates the result and executes the first step.
 * After that, each advance() call moves the phase forward, records network changes on the result
 * and runs the next queued step. When the queue is empty, advance() marks the test complete and
 * notifies the finish notifier and then the completion listeners. The static cancelled flag is
 * shared by every instance and halts advance().
 */
package d.c.a.n.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.util2.AppContext;
import app.config2.AppConfig;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.permission.PermissionHelper;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.speed.sdk.engine.core.config.TestConfig;
import app.cache.store.NetworkMonitor;
import net.calnovan.ServiceType;
import app.cache.store.TaskContext;
import app.net.detect.NetworkDetector;
import app.net.detect.ServiceStateDetector;
import app.speed.sdk.engine.core.measure.events.TaskQueue;
import app.measurement.MeasurementResult;
import net.melnovio.result.PingStep;
import net.melnovio.result.SpeedMeasurementResult;
import net.melnovio.result.TestStep;
import app.download.http.DownloadStep;
import app.upload.net.UploadRequest;
import app.upload.net.UploadStep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedTestTask extends FinishNotifier implements TestStep.StepOwner, ResultTask {
	/**
	 * advance() writes this under the lock, but perform() writes it and onStepFailed() reads it
	 * without the lock; volatile lets other threads see the latest phase.
	 */
	public volatile TestState state;
	public final PermissionHelper eventSink;
	public final TaskContext telephonyAccess;
	public final Context context;
	public StateListener stateListener;
	public transient TaskQueue downloadQueue;
	public transient TaskQueue pingQueue;
	public transient TaskQueue uploadQueue;
	public transient NetworkDetector scheduler;
	public transient ServiceStateDetector runner;
	/**
	 * perform() fills this with ping, download and upload in that order; each step is then taken
	 * from index 0, so steps run in insertion order.
	 */
	public ArrayList<TestStep> pendingSteps;
	/**
	 * perform() creates this, so retrieveResult() returns null and updateReliability2() would fail
	 * on it before the first perform().
	 */
	public SpeedMeasurementResult result;
	public transient TestConfig config;
	/**
	 * These counts are copied from the config once, in the constructor; perform() chooses among
	 * them by connection type and by whether the run is manual.
	 */
	public int lowLatencyCount;
	public int highLatencyCount;
	public int downloadStepCount;
	public int uploadStepCount;
	public int pingCount;
	public int uploadPingCount;
	public int threadCount;
	public int packetCount;
	public final NetworkMonitor networkMonitor;
	/**
	 * Copy-on-write, so notifyCompletion() walks a snapshot: listeners added or removed during a
	 * callback don't break the loop.
	 */
	public final List<CompletionListener> completionListeners = new CopyOnWriteArrayList<>();
	/**
	 * Static, so it is shared by all instances; perform() clears it, and advance() checks it at
	 * entry and again just before notifying completion.
	 */
	public static boolean cancelled;

	public SpeedTestTask() {
		// The listener, config, scheduler and runner are null; the other constructor then builds
		// the config from AppConfig settings and keeps the no-op listener.
		this(AppContext.appContext, DeviceInfo.PROVIDER, PermissionHelper.PermissionRegistry.INSTANCE,
				null, new NetworkMonitor(AppContext.appContext,
						PermissionHelper.PermissionRegistry.INSTANCE), null, null, null, AppConfig.getInstance());
	}

	public SpeedTestTask(Context context, TaskContext telephonyAccess,
						 PermissionHelper eventSink, StateListener stateListener, NetworkMonitor networkMonitor,
						 TestConfig config, NetworkDetector scheduler, ServiceStateDetector runner, AppConfig appConfig) {
		this.pendingSteps = new ArrayList();
		this.state = TestState.NOT_STARTED;
		// A no-op default, so the listener calls in advance() have a target when no listener is
		// passed.
		this.stateListener = new StateListener() {
			@Override
			public void onStateChanged(SpeedMeasurementResult result, TestState state) {
			}
		};
		// appConfig is read only here; it is ignored when a config is passed in.
		if (config == null)
			config = TestConfig.fromSettings(appConfig.config);
		this.config = config;
		if (stateListener != null) {
			this.stateListener = stateListener;
		}

		this.context = context;
		this.telephonyAccess = telephonyAccess;
		this.eventSink = eventSink;
		this.networkMonitor = networkMonitor;
		this.pingQueue = new TaskQueue();
		this.downloadQueue = new TaskQueue();
		this.uploadQueue = new TaskQueue();
		this.scheduler = scheduler;
		this.runner = runner;
		this.lowLatencyCount = config.lowLatencyCount;
		this.highLatencyCount = config.highLatencyCount;
		this.downloadStepCount = config.downloadStepCount;
		this.uploadStepCount = config.uploadStepCount;
		this.pingCount = config.pingCount;
		this.uploadPingCount = config.uploadPingCount;
		this.threadCount = config.threadCount;
		this.packetCount = config.packetCount;
	}

	public final void addStep(TestStep stepp) {
		// Sets the owner so the step can report back to this task, for example through
		// onStepFailed().
		stepp.owner = this;
		this.pendingSteps.add(stepp);
	}

	@Override
	public int getTimeRequired() {
		return 20000;
	}

	@Override
	public MeasurementType getType() {
		return MeasurementType.SPEED;
	}

	/**
	 * Trace after perform(), state PING_RUNNING: the first call goes to DL_PREPARING and runs
	 * download. The second goes to DL_STARTED, which is rewritten to UL_PREPARING, and runs
	 * upload. The third reaches UL_STARTED with an empty queue, so it completes. A fourth reaches
	 * ALREADY_COMPLETED and returns.
	 */
	public synchronized void advance(SpeedMeasurementResult resultIn) {
		if (cancelled) return;
		this.state = this.state.next();
		// Download's intermediate phases are skipped, so the test jumps straight to upload
		// preparation.
		if ((this.state == TestState.DL_STARTED || this.state == TestState.DL_RUNNING)) {
			this.state = TestState.UL_PREPARING;
		}
		if (this.state == TestState.ALREADY_COMPLETED) {
			return;
		}
		if (this.state == TestState.DL_PREPARING) {
			updateReliability2(SpeedMeasurementResult.TestType.LATENCY);
			updateReliability2(SpeedMeasurementResult.TestType.DOWNLOAD);
		} else if (this.state == TestState.UL_PREPARING) {
			updateReliability2(SpeedMeasurementResult.TestType.DOWNLOAD);
			updateReliability2(SpeedMeasurementResult.TestType.UPLOAD);
		}
		// The listener hears the new phase only after the next step has been started.
		if (!this.pendingSteps.isEmpty()) {
			TestStep step = this.pendingSteps.remove(0);
			step.execute(resultIn, AppContext.appContext);
			if (this.stateListener != null) {
				this.stateListener.onStateChanged(resultIn, this.state);
			}
		} else {
			// On an empty queue, JUST_COMPLETED replaces whatever phase next() produced, such as
			// UL_STARTED.
			if (this.state != TestState.ALREADY_COMPLETED) {
				state = TestState.JUST_COMPLETED;
			}
			updateReliability2(SpeedMeasurementResult.TestType.UPLOAD);
			if (this.stateListener != null) {
				this.stateListener.onStateChanged(resultIn, this.state);
			}
			// A cancel raised during the listener callback suppresses the completion
			// notifications.
			if (cancelled) return;
			notifyCompletion();
		}
	}

	@Override
	public void onStepFailed() {
		// This flags the shared enum constant for the current phase; the flag is visible to every
		// task until TestState.reset().
		this.state.setDidError();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Handle end-of-test completion events.
	 */
	public final void notifyCompletion() {
		// The superclass's finish notification runs before the completion listeners, which are
		// called in registration order.
		notifyFinish();
		for (CompletionListener listener : completionListeners) {
			listener.onComplete();
		}
	}

	// Records a reliability code on the result when the connection type or the mobile generation changed.
	public void updateReliability2(SpeedMeasurementResult.TestType type) {
		int networkConnection = this.networkMonitor.getConnectionType();
		TelephonyManager manager = ((TelephonyAccess) this.telephonyAccess).getDefaultManager(context);
		int networkState = this.networkMonitor.getConnectionState(manager);
		String dbg = "updateReliability() called for [" + type + "] with networkConnection = [" + networkConnection + "," + networkState + "]";
		// A change of connection type records code 9 if the new type is 1 (the value perform()
		// treats as Wi-Fi) and 13 otherwise; no generation check is made in that case.
		if (this.result.networkConnectionType != networkConnection) {
			if (networkConnection == 1) {
				this.result.recordUnreliable(9, type);
			} else {
				this.result.recordUnreliable(13, type);
			}

			this.result.networkConnectionType = networkConnection;
		} else {
			boolean scenario2 = this.result.networkType != networkState;
			boolean scenario3 = networkConnection == 0;
			// Generations are compared only when the connection type is unchanged and is 0.
			if (scenario2 && scenario3) {
				// Recorded codes by old to new generation: 2G gives 2/5/7/8 for 2G, 3G or 3.5G,
				// 4G, other. 3G or 3.5G gives 10/3/6/8. 4G gives 12/11/none/8. Any other old
				// generation records nothing.
				ServiceType oldGeneration = AppContext.getMobileNetworkType(this.result.networkType);
				ServiceType newGeneration = AppContext.getMobileNetworkType(networkState);
				dbg = "updateReliability() Generation switch  [" + oldGeneration + " , " + newGeneration + "]";
				if (oldGeneration == ServiceType.TWO_G) {
					if (newGeneration == ServiceType.TWO_G) {
						this.result.recordUnreliable(2, type);
					} else if (newGeneration != ServiceType.THREE_G && newGeneration != ServiceType.THREE_POINT5_G) {
						if (newGeneration == ServiceType.FOUR_G) {
							this.result.recordUnreliable(7, type);
						} else {
							this.result.recordUnreliable(8, type);
						}
					} else {
						this.result.recordUnreliable(5, type);
					}
				} else if (oldGeneration != ServiceType.THREE_G && oldGeneration != ServiceType.THREE_POINT5_G) {
					if (oldGeneration == ServiceType.FOUR_G) {
						if (newGeneration == ServiceType.TWO_G) {
							this.result.recordUnreliable(12, type);
						} else if (newGeneration != ServiceType.THREE_G && newGeneration != ServiceType.THREE_POINT5_G) {
							if (newGeneration == ServiceType.FOUR_G) {
								dbg = "updateReliability() incoherent Scenario = [" + oldGeneration + ", " + newGeneration + "] How can this be possible?!";
							} else {
								this.result.recordUnreliable(8, type);
							}
						} else {
							this.result.recordUnreliable(11, type);
						}
					} else {
						dbg = "updateReliability() unhandeled Scenario = [" + oldGeneration + ", " + newGeneration + "]";
					}
				} else {
					if (newGeneration == ServiceType.TWO_G) {
						this.result.recordUnreliable(10, type);
					} else if (newGeneration != ServiceType.THREE_G && newGeneration != ServiceType.THREE_POINT5_G) {
						if (newGeneration == ServiceType.FOUR_G) {
							this.result.recordUnreliable(6, type);
						} else {
							this.result.recordUnreliable(8, type);
						}
					} else {
						this.result.recordUnreliable(3, type);
					}
				}
			}

			this.result.networkConnectionType = networkConnection;
		}
	}

	@Override
	public void perform(MeasurementInstruction instruction) {
		// Clears state left by an earlier run, including error flags on the shared enum constants.
		cancelled = false;
		TestState.reset();
		this.state = TestState.NOT_STARTED;
		boolean manually = instruction.name.equals("manual");
		boolean wifi = this.networkMonitor.getConnectionType() == ConnectivityManager.TYPE_WIFI;
		// Manual on Wi-Fi: download gets highLatencyCount and upload gets pingCount. Manual on
		// another network: lowLatencyCount and uploadStepCount. Non-manual runs always use
		// downloadStepCount and uploadPingCount.
		int latencyRounds = wifi ? this.highLatencyCount : this.lowLatencyCount;
		int uploadPingRounds = wifi ? this.pingCount : this.uploadStepCount;
		int downloadSteps = manually ? latencyRounds : this.downloadStepCount;
		latencyRounds = manually ? uploadPingRounds : this.uploadPingCount;
		PingStep pingStep = new PingStep(this.config.pingRounds, this.config.pingHosts.size(), this.config, this.pingQueue, this.scheduler, this.runner);
		this.addStep(pingStep);
		DownloadStep downloadStep = new DownloadStep(this.context, this.telephonyAccess, this.eventSink, downloadSteps, this.threadCount, this.config, this.downloadQueue, this.scheduler, this.runner, !manually);
		this.addStep(downloadStep);
		UploadRequest uploadRequest = new UploadRequest(this.context, this.telephonyAccess, this.eventSink);
		UploadStep steep = new UploadStep(latencyRounds, this.packetCount, this.config, uploadRequest, this.uploadQueue, this.scheduler, this.runner, !manually);
		this.addStep(steep);
		TelephonyManager manager = ((TelephonyAccess) this.telephonyAccess).getDefaultManager(this.context);
		int connectionType = this.networkMonitor.getConnectionType();
		this.networkMonitor.getConnectionState(manager);
		// The result must exist before the first step executes, because that step writes into it.
		this.result = new SpeedMeasurementResult(connectionType);
		TestStep step = this.pendingSteps.remove(0);
		step.execute(this.result, AppContext.appContext);
		// This is set after the first step starts, so the first advance() moves on to
		// DL_PREPARING.
		this.state = TestState.PING_RUNNING;
	}

	@Override
	public MeasurementResult retrieveResult() {
		return this.result;
	}
}
