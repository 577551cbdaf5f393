/*
 * Receives the job events that ResultForwarder relays from the StateListener binder, one method
 * per event, with the string arguments passed unchanged.
 */
package app.jobresult.bind;

public interface JobResultCallback {
    void onJobStarted(String str);

    void onJobFailed(String str);

    void onJobProgress(String str, String str2, String str3);

    void onJobLog(String str, String str2);

    void onJobResult(String str, String str2, String str3);

    void onJobFinished(String str, String str2, String str3);
}
