package sdk.core;

import android.content.Context;
import android.text.TextUtils;

import d.c.a.n.device.DeviceInfo;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.dsn.InvalidDsnException;

public class SentryInitializer {
    public static SentryInitializer instance;

    public SentryInitializer(Context context, String dsn) {
        // A null or empty DSN skips all setup.
        if (TextUtils.isEmpty(dsn)) return;
        // An invalid DSN is swallowed rather than failing construction.
        try {
            Sentry.init(dsn,
                    new AndroidSentryClientFactory(context));

            Sentry.getContext().addTag("device_id_time",
                    DeviceInfo.getInstance().getDeviceIdFromTime2());
            Sentry.getContext().addTag("ndc_vrs", "76.4.9");
        } catch (InvalidDsnException e) {
            //Ignore invalid DSN exception
        }
    }
}
