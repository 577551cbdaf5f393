package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.control.SdkController;
import app.preferences.AppPreferences;
import app.sampling.SamplingGate;
import app.sdk.SdkSwitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the start and the consent rest on: which SDK runs, and what agreeing does. */
@RunWith(RobolectricTestRunner.class)
public class SdkSwitchTest {

    static class Recorder implements SdkController {
        final List<String> calls = new ArrayList<>();
        boolean enabled;
        Recorder(boolean enabled) { this.enabled = enabled; }
        public boolean isSdkProcess(String name) { return false; }
        public boolean isEnabled() { return enabled; }
        public String getClientIdentifier() { return null; }
        public void start() { calls.add("start"); }
        public void disable() { calls.add("disable"); }
        public void setEnabled(boolean enable) { calls.add("setEnabled " + enable); }
        public void disableIfEnabled() { calls.add("disableIfEnabled"); }
        public void enableIfDisabled() { calls.add("enableIfDisabled"); }
    }

    Context context;
    AppPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.init(context);
        prefs = AppPreferences.getInstance();
        prefs.getPreferences().edit().clear().commit();
    }

    SdkSwitcher switcher(Recorder oldSdk, Recorder newSdk) {
        return new SdkSwitcher(context, (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                prefs, oldSdk, newSdk, new SamplingGate(prefs));
    }

    @Test
    public void sampleIsPickedOnceAndKept() {
        SamplingGate gate = new SamplingGate(prefs);
        int picked = gate.getOrPickValue();
        assertTrue(picked >= 0 && picked < 100);
        assertEquals(picked, prefs.getPreferences().getInt("pref_sdk_picked_int", -1));
        assertEquals(picked, new SamplingGate(prefs).getOrPickValue());
        assertEquals(picked >= 50, gate.isInSample());
    }

    @Test
    public void inSampleStartsNewSdkAndStopsOldOne() {
        prefs.getPreferences().edit().putInt("pref_sdk_picked_int", 50).commit();
        Recorder oldSdk = new Recorder(true), newSdk = new Recorder(false);
        switcher(oldSdk, newSdk).switchSdkIfNeeded();
        assertEquals(List.of("start"), newSdk.calls);
        assertEquals(List.of("disable"), oldSdk.calls);
    }

    @Test
    public void outOfSampleStartsOldSdkAndLeavesDisabledNewOne() {
        prefs.getPreferences().edit().putInt("pref_sdk_picked_int", 49).commit();
        Recorder oldSdk = new Recorder(false), newSdk = new Recorder(false);
        switcher(oldSdk, newSdk).switchSdkIfNeeded();
        assertEquals(List.of("start"), oldSdk.calls);
        assertEquals(List.of(), newSdk.calls);
    }

    @Test
    public void agreeingStoresConsentAndStartsCollectionOfActiveSdk() {
        prefs.getPreferences().edit().putInt("pref_sdk_picked_int", 10).commit();
        Recorder oldSdk = new Recorder(true), newSdk = new Recorder(false);
        SdkSwitcher switcher = switcher(oldSdk, newSdk);
        switcher.onUserAgreedToCollectData();
        assertTrue(prefs.getConsentAccepted());
        assertEquals(List.of("enableIfDisabled"), oldSdk.calls);
        assertEquals(List.of(), newSdk.calls);
    }
}
