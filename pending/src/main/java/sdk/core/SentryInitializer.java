package sdk.core;

import android.content.Context;
import android.text.TextUtils;

import d.c.a.n.device.DeviceInfo;

import io.sentry.dsn.InvalidDsnException;

public class SentryInitializer {
    public static SentryInitializer instance;

    public SentryInitializer(Context context, String dsn) {
        // A null or empty DSN skips all setup.
        if (TextUtils.isEmpty(dsn)) return;
        // An invalid DSN is swallowed rather than failing construction.
        try {
            f.a.b_2.e(dsn,
                    new f.a.g.b_2(context));

            f.a.b_2.b().a("device_id_time",
                    DeviceInfo.getInstance().getDeviceIdFromTime2());
            f.a.b_2.b().a("ndc_vrs", "76.4.9");
        } catch (InvalidDsnException e) {
            //Ignore invalid DSN exception
        }
    }
}
