/*
 * Bound service through which a client files problem reports. reportSample builds a report whose
 * location comes from a location request id and sends it as a CORE_X_REPORT stamped with the
 * client's time. submitSurvey copies the app-experience fields into a report and sends it under
 * the "meteor-qoe" tag. Each call creates a new ProblemReport and hands it to a ReportInstruction
 * built with its boolean argument set to true.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.speedtest.ipc.SurveyInterface;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.ReportInstruction;
import app.cell.scan.ProblemReport;
import app.telemetry.storage.DeviceState;

public class SurveyService extends Service {
    public SurveyInterface.Stub surveyBinder = new SurveyInterface.Stub() {
        @Override
        public void reportSample(int locationRequestId, long time) {
            ProblemReport report = new ProblemReport();
            report.location = ProblemReport.LocationContext.from(locationRequestId);

            MeasurementInstruction locationInstruction = new MeasurementInstruction(
                    "locn-rep-post-speedtest",
                    MeasurementType.CORE_X_REPORT,
                    true);
            // The instruction's time is replaced with the caller's value.
            locationInstruction.time = time;
            new ReportInstruction(report).perform(locationInstruction);
        }

        @Override
        public void submitSurvey(String packageName, String activity, String level,
                String comment, int lastUsed) {
            // The comment is null when empty, otherwise trimmed.
            ProblemReport report = new ProblemReport();

            String reason = null;

            // isEmpty covers both null and "", so reason stays null for either; a comment of only
            // spaces becomes "" after trim.
            if (!TextUtils.isEmpty(comment)) {
                reason = comment.trim();
            }

            // The result of this check is not used.
            if (packageName != null && !packageName.isEmpty()
                    && activity != null && !activity.isEmpty()
                    && lastUsed > 0
                    && level != null) {
                level.isEmpty();
            }

            // The raw values are stored even when packageName or activity is null or empty, or
            // lastUsed is 0 or negative.
            report.appqoePackage = packageName;
            report.appqoeActivity = activity;
            report.appqoeLastUsed = lastUsed;
            report.appqoeExperience = level;
            report.appqoeComment = reason;

            MeasurementInstruction task = new MeasurementInstruction("meteor-qoe",
                    MeasurementType.CORE_X_REPORT, true);

            new ReportInstruction(report).perform(task);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceState.setContextFromService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every intent gets the same binder.
        return surveyBinder;
    }
}
