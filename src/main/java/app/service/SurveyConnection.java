/*
 * Binds to the survey service with no callback and keeps the SurveyInterface wrapper, raw-typed,
 * in the inherited service field.
 */
package app.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SurveyService;

import app.speedtest.ipc.SurveyInterface;

public class SurveyConnection extends ServiceConnectionHandler {

    @Override public Class serviceClass() {
        return SurveyService.class;
    }

    @Override public Object wrapBinder(IBinder binder) {
        return SurveyInterface.Stub.asInterface(binder);
    }

    public SurveyConnection() {
        super(null);
    }

}
