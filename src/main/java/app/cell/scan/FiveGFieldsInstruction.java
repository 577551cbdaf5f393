package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cache.store.MetricField;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.measurement.FetchStatus;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.measurement.MeasurementType;
import app.util2.AppContext;
import d.c.a.n.task.ResultTask;

/**
 * The FIVE_G_FIELDS measurement: when the remote config enables it
 * (five_g_fields_collection_enabled), the NR state read from the service state text with the
 * config's regex (regex_nrstate, e.g. "nrState=CONNECTED").
 */
public class FiveGFieldsInstruction extends FinishNotifier implements ResultTask {

    public enum FiveGField implements MetricField {
        NR_STATE(3050000, String.class);

        public final int version;
        public final Class type;

        FiveGField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    public static class FiveGResult implements MeasurementResult {
        public String nrState;

        @Override
        public FetchStatus getFetchStatus() {
            return FetchStatus.EMPTY;
        }

        @Override
        public ContentValues toContentValues(ContentValues values) {
            AppContext.putValue(values, FiveGField.NR_STATE.getName(), nrState);
            return values;
        }
    }

    public FiveGResult result = new FiveGResult();

    @Override
    public MeasurementType getType() {
        return MeasurementType.FIVE_G_FIELDS;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        FiveGResult r = new FiveGResult();
        AppSettings settings = AppConfig.getInstance().config;
        Context context = AppContext.appContext;
        if (settings.isFiveGFieldsCollectionEnabled() && context != null && Build.VERSION.SDK_INT >= 26) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                ServiceState state = manager == null ? null : manager.getServiceState();
                if (state != null) {
                    Matcher matcher = Pattern.compile(settings.getNrStateRegex()).matcher(state.toString());
                    if (matcher.find()) {
                        r.nrState = matcher.group();
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
        result = r;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinish();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
