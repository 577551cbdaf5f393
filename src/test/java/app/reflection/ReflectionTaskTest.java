package app.reflection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.AppConfig;
import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementInstruction;
import app.util2.AppContext;
import d.c.a.n.reflection.ReflectionTask;

/** The reflection test calls the configured getters and stores what they return. */
@RunWith(RobolectricTestRunner.class)
public class ReflectionTaskTest {

    @Test
    public void theConfiguredGettersAreReadIntoTheReflectionTable() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppContext.appContext = application;
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Stand-in Net");
        AppConfig.getInstance().config.parseConfig(
                "{\"content\":{\"config\":{\"reflection\":{\"phone\":[\"getNetworkOperatorName\"]}}}}");

        ReflectionTask task = new ReflectionTask();
        task.perform(new MeasurementInstruction("reflection", task, true));

        Cursor cursor = MeasurementDatabase.getInstance().getDatabase()
                .rawQuery("select REFLECTION from reflection", null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(0), cursor.getString(0).contains("Stand-in Net"));
        cursor.close();
    }
}
