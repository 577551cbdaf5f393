package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import app.device.state.ConnectionChecker;
import app.net.FetchConnection;
import app.net.detect.NetworkStateProvider;
import app.video.metrics.FetchResult;
import app.video.metrics.HttpFetcher;
import app.video.metrics.PairedFetchResult;
import app.video.metrics.page.QualityFetcher;
import app.video.metrics.stream.ItagFetcher;
import app.video.metrics.stream.JsonStreamParser;
import app.video.metrics.stream.QueryStreamParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.video.VideoStubServer;

/** URL resolution of the video tests against the stand-in pages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamResolverTest {

    private static VideoStubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = VideoStubServer.start(1);
        stub.installTrust();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    private static NetworkStateProvider network() {
        ConnectionChecker allowed = new ConnectionChecker() {
            @Override public boolean hasPermission() { return true; }
            @Override public boolean isReady() { return true; }
            @Override public boolean isAllowed() { return true; }
        };
        Context context = RuntimeEnvironment.getApplication();
        return new NetworkStateProvider(allowed, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static FetchResult resolve(HttpFetcher fetcher, String id, String template) {
        final FetchResult[] out = new FetchResult[1];
        fetcher.fetch(id, template, new app.measurement.MonitoredVideoTest.PlaybackCallback() {
            @Override public void onSuccess(FetchResult result) { out[0] = result; }
            @Override public void onFailure() { out[0] = null; }
        });
        return out[0];
    }

    @Test
    public void youtubePageGivesMuxedOrPairedStreams() {
        FetchResult hd = resolve(new ItagFetcher(network(), new FetchConnection(), "HD", new JsonStreamParser()), "abc", stub.youtubeTemplate());
        assertEquals(stub.mediaUrl("abc"), hd.body);
        assertFalse(hd instanceof PairedFetchResult);

        FetchResult hd720 = resolve(new ItagFetcher(network(), new FetchConnection(), "HD_720", new JsonStreamParser()), "abc", stub.youtubeTemplate());
        assertTrue(hd720 instanceof PairedFetchResult);
        assertEquals(stub.mediaUrl("abc-audio"), ((PairedFetchResult) hd720).audio);
    }

    @Test
    public void unresolvableStreamsFail() {
        // 1080p is not on the page, the legacy parser finds no lists, and plain http is refused.
        assertNull(resolve(new ItagFetcher(network(), new FetchConnection(), "HD_1080", new JsonStreamParser()), "abc", stub.youtubeTemplate()));
        assertNull(resolve(new ItagFetcher(network(), new FetchConnection(), "SD", new QueryStreamParser()), "abc", stub.youtubeTemplate()));
        assertNull(resolve(new ItagFetcher(network(), new FetchConnection(), "SD", new JsonStreamParser()), "abc",
                stub.youtubeTemplate().replace("https://", "http://")));
    }

    /** A format without a URL, as a ciphered one comes, is passed over; the formats after it stay. */
    @Test
    public void formatWithoutUrlIsSkipped() throws Exception {
        String json = "{\"streamingData\":{\"formats\":[{\"itag\":18,\"signatureCipher\":\"s\"},"
                + "{\"itag\":22,\"url\":\"https://v/22\"}]}}";
        assertEquals("https://v/22", new JsonStreamParser().parse("player_response=" + java.net.URLEncoder.encode(json, "UTF-8")).get(22));
    }

    @Test
    public void facebookPageMarkers() {
        assertEquals(stub.mediaUrl("v1"), resolve(new QualityFetcher(network(), new FetchConnection(), "SD"), "v1", stub.facebookTemplate()).body);
        // A marker at the very end of the page leaves no URL behind it.
        assertTrue(new QualityFetcher(network(), new FetchConnection(), "HD").parseResponse("page hd_src:\"").body == null);
    }
}
