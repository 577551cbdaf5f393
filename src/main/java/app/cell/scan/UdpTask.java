package app.cell.scan;

import app.config2.AppConfig;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.telemetry.storage.IpPreferences;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The PUBLIC_IP measurement: asks the IP echo address of the remote config
 * (background.public_ip_url, answering the caller's address as plain text) on a background thread
 * and finishes when the answer is in. The address found is also kept as the last public IP
 * (preferences last_public_ip / last_public_ip_time, read by PublicIpResult).
 */
public class UdpTask extends FinishNotifier implements ResultTask {

    public final PublicIpData result = new PublicIpData();

    @Override
    public MeasurementType getType() {
        return MeasurementType.PUBLIC_IP;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        final String url = AppConfig.getInstance().config.backgroundConfig.getStringOr("public_ip_url", "");
        if (url.isEmpty() || !AppConfig.getInstance().config.backgroundConfig.getBooleanOr("ip_collection_enabled", true)) {
            notifyFinish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = lookup(url);
                    if (ip != null && !ip.isEmpty()) {
                        synchronized (result) {
                            result.publicIp = ip;
                        }
                        IpPreferences.AppContextProvider.INSTANCE.getPreferences().edit()
                                .putString("last_public_ip", ip)
                                .putLong("last_public_ip_time", System.currentTimeMillis())
                                .apply();
                    }
                } finally {
                    notifyFinish();
                }
            }
        }, "PublicIpLookup").start();
    }

    private static String lookup(String url) {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = AppContext.getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string().trim();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 3000;
    }
}
