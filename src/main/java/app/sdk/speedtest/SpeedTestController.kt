/*
 * Turns a task SDK's job callbacks into a sequence of TestState updates for one listener.
 * initialize sets sdkListener as the delegate of sdkTaskUseCase and binds its source. start then
 * finds the "manual" task and starts and binds a service for it. Each callback maps the job's JSON
 * into a result and a state. Both are stored on speedTestRepository as resultTaskInfoSource and
 * currentTaskInfoSource, so each callback builds on the previous one. Listener updates are only
 * delivered if addListener was called, and initialize should run before start so the delegate is
 * in place.
 */
package app.sdk.speedtest

import android.content.Context
import android.content.Intent
import app.core.AppSdk
import app.job.backoff.JobSchedule
import app.jobs.factory.MediationType
import app.session.forwarding.ForwardingListener
import d.c.a.n.speedtest.TestState
import app.speedtest.stats.ActiveTaskChecker
import app.task.dispatch.TaskIntentFactory
import app.tasks.model.Defaults
import app.tasks.model.Limits
import app.tasks.probe.SpeedProbe
import serialization.SdkResultMapper

class SpeedTestController(
    val sdkTaskUseCase: ForwardingListener,
    val sdkResultMapper: SdkResultMapper,
    val speedTestStateMapper: Limits,
    val speedTestResultMapper: Defaults,
    val speedTestRepository: ActiveTaskChecker
) : TaskController {

    /**
     * Only one listener is held; each addListener call replaces it, and null silences every
     * update.
     */
    var listener: TaskController.Listener? = null


    override fun addListener(listener: TaskController.Listener?) {
        this.listener = listener
    }

    override fun initialize(context: Context) {
        sdkTaskUseCase.start()
        sdkTaskUseCase.delegate = sdkListener

        sdkTaskUseCase.source.bind()
    }

    val sdkListener = object : ForwardingListener.Listener {
        override fun onStart() {
            // do nothing
        }

        override fun onJobStarted(taskId: String) {
            // A fresh SpeedProbe replaces the stored result, so a new run does not merge earlier
            // numbers in mapSpeedTest.
            speedTestRepository.resultTaskInfoSource = SpeedProbe()
            listener?.onNewValue2(TestState.PING_RUNNING, SpeedProbe())
        }

        override fun onJobFailed(taskId: String) {
            // Nothing is reported when no state is stored yet; otherwise the current state is
            // marked as errored and sent with the last result.
            speedTestRepository.currentTaskInfoSource?.apply {
                setDidError()
                listener?.onNewValue2(this, speedTestRepository.resultTaskInfoSource)
            }
        }

        override fun onJobData(taskId: String, jobId: String, result: String?) {
            result?.also { json ->
                val data = sdkResultMapper.mapResult(jobId, json)
                // The default state comes from the job id; unknown job ids give null, which is
                // stored but never sent.
                val nextState: TestState? = when (jobId) {
                    MediationType.LATENCY.name -> TestState.PING_RUNNING
                    MediationType.DOWNLOAD_SPEED.name -> TestState.DL_RUNNING
                    MediationType.UPLOAD_SPEED.name -> TestState.UL_RUNNING
                    MediationType.SEND_RESULTS.name -> TestState.JUST_COMPLETED
                    else -> null
                }
                // The new data is combined with the previous stored result, so the figures
                // accumulate across jobs.
                val speedTest = speedTestResultMapper.mapSpeedTest(data, speedTestRepository.resultTaskInfoSource)
                val state: TestState? = when (jobId) {
                    // The first download data after ping, or with no state, reports DL_PREPARING;
                    // later download data reports DL_RUNNING. For example, PING_RUNNING gives
                    // DL_PREPARING, and the next event then gives DL_RUNNING.
                    MediationType.DOWNLOAD_SPEED.name -> {
                        when (speedTestRepository.currentTaskInfoSource) {
                            null -> TestState.DL_PREPARING
                            TestState.PING_RUNNING -> TestState.DL_PREPARING
                            TestState.DL_PREPARING, TestState.DL_STARTED -> TestState.DL_RUNNING
                            else -> TestState.DL_RUNNING
                        }
                    }
                    // Upload data advances one step per event: DL_RUNNING gives UL_PREPARING, then
                    // UL_STARTED, then UL_RUNNING, which then stays put.
                    MediationType.UPLOAD_SPEED.name -> nextSpeedTestState()
                    else -> nextState
                }
                speedTestRepository.resultTaskInfoSource = speedTest
                speedTestRepository.currentTaskInfoSource = state
                // The result and state are saved even when the state is null, which clears
                // currentTaskInfoSource; only non-null states reach the listener.
                if (state != null) listener?.onNewValue2(state, speedTest)
            }
        }

        override fun onJobProgress(taskId: String, jobId: String, error: String) {
            // Progress on the SEND_RESULTS job is treated as completion and routed through
            // onJobLog.
            if (jobId == MediationType.SEND_RESULTS.name)
                onJobLog(taskId, "")
        }

        override fun onJobResult(taskId: String, jobId: String, result: String?) {
            // do nothing
        }

        override fun onJobLog(taskId: String, event: String?) {
            // If no upload data moved the state past DL_RUNNING, this loop emits UL_PREPARING,
            // UL_STARTED and UL_RUNNING with a 500 ms pause each. That blocks the calling thread
            // for about 1.5 s.
            if(speedTestRepository.currentTaskInfoSource == TestState.DL_RUNNING) {
                val previousSpeedTestState = speedTestRepository.currentTaskInfoSource
                "previousSpeedTestState: $previousSpeedTestState"
                // steps through the upload states until the upload is running
                var newState:TestState? = TestState.DL_RUNNING
                while (newState != TestState.UL_RUNNING){
                    val state = nextSpeedTestState()
                    newState=state
                    speedTestRepository.currentTaskInfoSource = newState
                    Thread.sleep(500)
                    listener?.onNewValue2(newState,  speedTestRepository.resultTaskInfoSource)
                    "New state is $newState"
                }
            }

            // JUST_COMPLETED is always sent. The state is then cleared so the next run starts from
            // null.
            listener?.onNewValue2(TestState.JUST_COMPLETED,  speedTestRepository.resultTaskInfoSource)
            speedTestRepository.currentTaskInfoSource = null
        }

    }

    /**
     * Advances one step in the upload sequence; any other state, including null and PING_RUNNING,
     * jumps straight to UL_RUNNING.
     */
    fun nextSpeedTestState(): TestState =
        when (speedTestRepository.currentTaskInfoSource) {
            TestState.DL_PREPARING -> TestState.DL_RUNNING
            TestState.DL_RUNNING -> TestState.UL_PREPARING
            TestState.UL_PREPARING -> TestState.UL_STARTED
            TestState.UL_STARTED -> TestState.UL_RUNNING
            else -> TestState.UL_RUNNING
        }

    override fun shutdown(context: Context) {
        // The delegate is cleared first, so callbacks raised during stop or reset are not
        // forwarded.
        sdkTaskUseCase.delegate = null
        sdkTaskUseCase.stop()
        sdkTaskUseCase.reset()
    }

    override fun start(): Boolean {
        // The stored state is kept while a manual task is already running; otherwise the run
        // starts from null.
        if (!speedTestRepository.hasManualTaskRunning()) {
            speedTestRepository.currentTaskInfoSource = null
        }
        val appContext = sdkTaskUseCase.getContext()

        val schedule = JobSchedule.DEFAULT

        // If the "manual" trigger is missing, the scheduler context is disabled when it is not
        // running, and the stored "manual" setting is converted instead. If both are absent, no
        // intent is built and nothing starts.
        val taskItem = AppSdk.instance.getTriggerDao().findByName(
            "manual"
        ) ?: run {
            if (!AppSdk.instance.schedulerContext().isRunning())
                AppSdk.instance.schedulerContext().setEnabled(false)

            AppSdk.instance.getSettingsStore().getValue("manual")?.let {
                val config = AppSdk.instance.taskMapper().convert(it)
                config
            }
        }

        val intent: Intent? = taskItem?.let {
            TaskIntentFactory.Builder.create(
                appContext,
                it.id,
                it.name,
                schedule,
                false
            )
        }

        intent?.also {
            appContext.startService(it)
            // BIND_AUTO_CREATE creates the service if needed, and the source's connection receives
            // the binding.
            appContext.bindService(it, sdkTaskUseCase.source.connection, Context.BIND_AUTO_CREATE)
        }

        // Returns true even when no task was found and no service was started.
        return true
    }

}
