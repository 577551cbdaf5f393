package app.measurement;

import android.content.Context;
import android.net.ConnectivityManager;

import app.cache.store.NetworkMonitor;
import app.fetch.FetchConnection;
import app.permissions.PermissionHelper;
import app.util.AppContext;
import app.video.metrics.HttpFetcher;
import app.video.metrics.monitor.MetricsMonitor;

/**
 * A video test for Facebook videos played with the ExoPlayer.
 */
public class FacebookVideoTest extends MonitoredVideoTest {

    /**
     * Each VideoTest has a preferred ID. It should be unique amongst all tests and video-players.
     */
    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
    }

    public FacebookVideoTest() {
        // The %s placeholder is filled with a video identifier by the superclass.
        super("https://www.facebook.com/facebook/videos/%s");
    }

    @Override
    public HttpFetcher createMonitor(String url) {
        // A fresh monitor chain is built per URL, using the globally registered permission helper
        // and the application context's connectivity service.
        PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.helper;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkMonitor networkMonitor = new NetworkMonitor(permissionHelper, connectivityManager);
        FetchConnection defaultFetchConnection = new FetchConnection();
        return new MetricsMonitor(networkMonitor, defaultFetchConnection, url);
    }

    @Override
    public String getPlayerType() {
        return "FACEBOOK";
    }
}
