package app.tasks.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

import app.speedtest.ipc.SpeedTestResult;
import app.tasks.probe.SpeedProbe;

/**
 * Maps the result of one speed-test job onto the probe of the running test: the fields the job
 * reports (under the result's field names) replace the earlier ones, all others are kept.
 */
public final class Defaults
{
    public SpeedProbe mapSpeedTest(JSONObject data, SpeedProbe previous)
    {
        SpeedProbe probe = new SpeedProbe();
        for (Field field : SpeedTestResult.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = data != null && data.has(field.getName()) ? data.get(field.getName()) : field.get(previous);
                if (value instanceof Number) {
                    Number number = (Number) value;
                    Class<?> type = field.getType();
                    value = type == int.class ? (Object) number.intValue() : type == long.class ? (Object) number.longValue()
                            : type == float.class ? (Object) number.floatValue() : (Object) number.doubleValue();
                }
                field.set(probe, value);
            } catch (Exception e) {
                // a value of the wrong type keeps the field's default
            }
        }
        return probe;
    }
}
