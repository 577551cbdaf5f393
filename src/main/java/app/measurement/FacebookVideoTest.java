/*
 * Sets up the Facebook variant of the monitored video test. It gives its measurement type and its
 * player label, and passes a URL template from the video config to the superclass, with a built-in
 * default. createMonitor builds a new QualityFetcher for the given URL on every call, and nothing
 * is cached between calls.
 */
package app.measurement;

import android.content.Context;
import android.net.ConnectivityManager;

import app.config2.AppConfig;
import app.net.detect.NetworkStateProvider;
import app.net.FetchConnection;
import app.permission.PermissionHelper;
import app.util2.AppContext;
import app.video.metrics.HttpFetcher;
import app.video.metrics.page.QualityFetcher;

/**
 * A video test for Facebook videos played with the ExoPlayer.
 */
public class FacebookVideoTest extends MonitoredVideoTest {

    /**
     * Each VideoTest has a preferred ID. It should be unique amongst all tests and video-players.
     */
    @Override
    public MeasurementType getType() {
        // This is the constant that MeasurementType maps to this class, so the enum can create
        // this test by reflection.
        return MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST;
    }

    /**
     * The constructor must stay public and take no arguments, because MeasurementType creates
     * instances with Class.newInstance.
     */
    public FacebookVideoTest() {
        super(AppConfig.getInstance().config.videoConfig.getStringOr("facebook_url_template", "https://www.facebook.com/facebook/videos/%s"));
    }

    @Override
    public HttpFetcher createMonitor(String url) {
        // Every call wires a new NetworkStateProvider from the shared permission registry and the
        // connectivity service. AppContext.appContext must therefore be set before this runs.
        PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkStateProvider networkMonitor = new NetworkStateProvider(permissionHelper, connectivityManager);
        FetchConnection defaultFetchConnection = new FetchConnection();
        return new QualityFetcher(networkMonitor, defaultFetchConnection, url);
    }

    @Override
    public String getPlayerType() {
        return "FACEBOOK";
    }
}
