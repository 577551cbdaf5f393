package com.raltatia.datacollection.sending;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import app.report.SendingUtils;
import app.telemetry.storage.DeviceState;

/**
 * Sends the first core readings once, the configured delay (core_first_sending_delay_ms) after the
 * core routine was first scheduled; job form (see SendingCoreReceiver for the alarm form).
 */
@TargetApi(Build.VERSION_CODES.O)
public class SendingCoreService extends JobService {
    public static final int JOB_ID = 76_200;

    public static void schedule(Context context, long delayMs) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SendingCoreService.class))
                .setMinimumLatency(delayMs)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * Sends what is stored and records that the first core reading went out.
     */
    static void sendFirst(Context context) {
        SendingUtils.runAll();
        context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_core_reading_sent", true).apply();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        DeviceState.setContextFromService(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendFirst(getApplicationContext());
                jobFinished(params, false);
            }
        }, "SendingCore").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
