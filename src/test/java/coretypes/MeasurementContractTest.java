package coretypes;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cell.scan.ScreenResult;
import app.measurement.FetchStatus;
import app.measurement.TestResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One writer and one status form across results: a combined result writes every part's columns. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementContractTest {

    @Test
    public void combinedResultWritesEachPartAndPartsReportTheirEvent() {
        ScreenResult screen = new ScreenResult();
        assertEquals(FetchStatus.EMPTY, screen.getFetchStatus());
        screen.screenOn = false;
        assertEquals(FetchStatus.SCREEN_OFF, screen.getFetchStatus());
        screen.screenOn = true;
        assertEquals(FetchStatus.SCREEN_ON, screen.getFetchStatus());

        TestResults results = new TestResults(new TestResults.ResultsBuilder().addResult(screen).addResult(null));
        ContentValues values = results.toContentValues(new ContentValues());
        assertEquals("test", values.getAsString("name"));
        assertTrue(values.getAsBoolean("SCREEN_ON"));
        assertTrue(values.containsKey("SCREEN_LOCKED"));
        assertEquals("", values.getAsString("SCREEN_LOCKED"));
        assertEquals(FetchStatus.EMPTY, results.getFetchStatus());
    }
}
