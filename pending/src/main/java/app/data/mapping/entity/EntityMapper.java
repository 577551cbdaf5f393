/*
 * Maps stored job result rows to in-memory result callbacks and back. convert looks up the row's
 * type through MediationType and picks a snapshot class by the enum's ordinal. It then has the
 * injected converter decode the row's data string into that class and rebuilds the snapshot around
 * the row's own id. convertBack has the same converter encode a callback and packs the string into
 * a new row with the callback's id, task id, task name and type and the current time. Both
 * directions return null when the input is null or encoding or decoding yields null, and convert
 * also returns null when decoding throws.
 */
package app.data.mapping.entity;

import serialization.Converter;
import app.jobs.factory.MediationType;
import app.jobs.results.ArraySnapshot;
import app.jobs.results.DataSnapshot;
import app.jobs.results.DeviceSnapshot;
import app.jobs.results.ErrorSnapshot;
import app.jobs.results.EventSnapshot;
import app.jobs.results.NetworkSnapshot;
import app.jobs.results.RequestSnapshot;
import app.jobs.results.ResultSnapshot;
import app.jobs.results.ScheduleSnapshot;
import app.jobs.results.StatusSnapshot;
import app.jobs.results.TaskProgress;
import app.jobs.results.TaskSnapshot;
import app.results.JobResultCallback;
import app.storage.TimestampFormatter;
import app.storage.rows.JobResultTableRow;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONArray;

/**
 * Implements the raw Converter interface, so both methods take and return Object and cast first;
 * anything other than a JobResultTableRow passed to convert, or a JobResultCallback passed to
 * convertBack, throws ClassCastException before any mapping starts.
 */
public final class EntityMapper implements Converter {
    public final TimestampFormatter timestampFormatter;
    /**
     * Shared by both directions: its convertBack turns a row's data string into a snapshot and its
     * convert turns a callback into the stored string, so the two must use one format for a row to
     * survive a round trip.
     */
    public final Converter<JobResultCallback, String> converter;

    public EntityMapper(TimestampFormatter timestampFormatter, Converter<JobResultCallback, String> converter) {
        this.timestampFormatter = timestampFormatter;
        this.converter = converter;
    }

    /**
     * Gives null for a null row, an unknown type, a type with no snapshot class, data that decodes
     * to null, or any exception while decoding or rebuilding; an ordinal beyond the listed cases
     * throws NoWhenBranchMatchedException instead.
     */
    @Override
    public Object convert(Object obj) {
        MediationType mediationType;
        JobResultCallback result;
        JobResultTableRow resultTableRow = (JobResultTableRow) obj;
        JobResultCallback mapped = null;
        // A null from MediationType.Companion.fromType means the stored type is not known, and the
        // row falls through to the else branch. Because the lookup sits after the null check in
        // the same condition, a null row never reaches it.
        if (resultTableRow != null && (mediationType = MediationType.Companion.fromType(resultTableRow.type)) != null) {
            // A row whose data cannot be converted maps to null.
            switch (mediationType.ordinal()) {
                // These six ordinals have no snapshot mapping here, so rows of those types convert
                // to null without their data being read at all.
                case 0:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    result = null;
                    break;
                // Each mapped case follows one pattern: decode the data with the shared converter,
                // cast it to the snapshot class this ordinal expects, and rebuild it with the
                // row's id. A decoded object of another class fails the cast inside the try, so
                // the catch turns it into null.
                case 1:
                    try {
                        ScheduleSnapshot schedule = (ScheduleSnapshot) this.converter.convertBack(resultTableRow.data);
                        // The id comes from the row, not from the decoded data; a row with id 42
                        // whose data was saved with id 7 gives a snapshot built with 42 as its
                        // first argument, and the decoded id is never read.
                        long id = resultTableRow.id;
                        if (schedule != null) {
                            long startTime = schedule.startTime;
                            String name = schedule.name;
                            String type = schedule.type;
                            String endpoint = schedule.endpoint;
                            long count = schedule.count;
                            List<DeviceSnapshot> devices = schedule.devices;
                            mapped = new ScheduleSnapshot(id, startTime, name, type, endpoint, count, devices);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        // Any exception from decoding, the cast or the rebuild makes this row map
                        // to null instead of reaching the caller.
                        result = null;
                        break;
                    }
                case 2:
                    try {
                        TaskSnapshot task = (TaskSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (task != null) {
                            // copy gets the decoded task, the row's id, placeholder zeros and
                            // nulls, and a final int; which fields it keeps from the decoded task
                            // is decided by that helper, so this argument list must match its
                            // signature.
                            mapped = TaskSnapshot.copy(task, id, 0L, null, null, null, 0L, 0L, null, 0, null, 0, 0L, null, 0, 0, null, false, null, null, null, null, 2097150);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 3:
                    try {
                        DataSnapshot dataSnapshot = (DataSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (dataSnapshot != null) {
                            // Same copy pattern as the task case, with DataSnapshot's own argument
                            // list and final int.
                            mapped = DataSnapshot.copy(dataSnapshot, id, 0L, null, null, null, 0L, 0L, 0L, 0L, 0L, null, null, null, null, null, null, 0, 0, null, 0L, 1048574);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 4:
                    try {
                        RequestSnapshot request = (RequestSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (request != null) {
                            // Same copy pattern again; RequestSnapshot.copy has the longest
                            // argument list here, so count positions carefully when its fields
                            // change.
                            mapped = RequestSnapshot.copy(request, id, 0L, null, null, null, 0L, 0L, 0L, 0L, 0L, null, null, null, null, null, 0, null, 0, null, 0, 0L, 0L, 0L, 8388606);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 5:
                    try {
                        ResultSnapshot resultSnapshot = (ResultSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (resultSnapshot != null) {
                            long timestamp = resultSnapshot.timestamp;
                            String name = resultSnapshot.name;
                            String type = resultSnapshot.type;
                            String endpoint = resultSnapshot.endpoint;
                            long durationMillis = resultSnapshot.durationMillis;
                            Integer code = resultSnapshot.code;
                            Integer status = resultSnapshot.status;
                            List<TaskProgress> progress = resultSnapshot.progress;
                            String message = resultSnapshot.message;
                            // code and status are Integer and are passed on as decoded, so a value
                            // missing from the stored data stays null in the result rather than
                            // turning into zero.
                            mapped = new ResultSnapshot(id, timestamp, name, type, endpoint, durationMillis, code, status, progress, message);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 11:
                    try {
                        NetworkSnapshot network = (NetworkSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (network != null) {
                            // Same copy pattern as the task case, here with a float placeholder
                            // among NetworkSnapshot's arguments.
                            mapped = NetworkSnapshot.copy(network, id, 0L, null, null, null, 0L, 0, 0, 0, 0.0f, null, null, null, null, null, null, false, null, null, 524286);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 12:
                    try {
                        StatusSnapshot status = (StatusSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (status != null) {
                            // StatusSnapshot offers an instance copy taking only the id, so no
                            // placeholder arguments or final int are needed.
                            mapped = status.copy(id);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 13:
                    try {
                        EventSnapshot event = (EventSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (event != null) {
                            long timestamp = event.timestamp;
                            String name = event.name;
                            String type = event.type;
                            String endpoint = event.endpoint;
                            long durationMillis = event.durationMillis;
                            String payload = event.payload;
                            String extra = event.extra;
                            // Rebuilt by constructor like the result case; the payload and extra
                            // strings are handed on as decoded.
                            mapped = new EventSnapshot(id, timestamp, name, type, endpoint, durationMillis, payload, extra);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 14:
                    try {
                        ErrorSnapshot error = (ErrorSnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (error != null) {
                            // Same copy pattern as the task case, with ErrorSnapshot's argument
                            // list and final int.
                            mapped = ErrorSnapshot.copy(error, id, 0L, null, null, null, 0L, null, null, 0, null, null, 0L, null, 0, 0, null, null, 131070);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                case 15:
                    try {
                        ArraySnapshot array = (ArraySnapshot) this.converter.convertBack(resultTableRow.data);
                        long id = resultTableRow.id;
                        if (array != null) {
                            long timestamp = array.timestamp;
                            String name = array.name;
                            String type = array.type;
                            String endpoint = array.endpoint;
                            long count = array.count;
                            JSONArray triggers = array.triggers;
                            JSONArray jobs = array.jobs;
                            String data = array.data;
                            String extra = array.extra;
                            // Rebuilt by constructor; the decoded trigger and job arrays are
                            // passed along with the data and extra strings.
                            mapped = new ArraySnapshot(id, timestamp, name, type, endpoint, count, triggers, jobs, data, extra);
                            result = mapped;
                            break;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Exception e) {
                        result = null;
                        break;
                    }
                default:
                    // Reached only when MediationType has a constant with an ordinal above 15;
                    // this throw lies outside every try block, so it propagates to the caller.
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // A null row and an unknown type both end here.
            result = null;
        }
        return result;
    }

    /**
     * Gives null for a null callback or when the shared converter encodes it to null; otherwise
     * the new row holds the callback's id, task id, task name, type, the current time in
     * milliseconds and the encoded string.
     */
    @Override
    public Object convertBack(Object obj) {
        String data;
        JobResultCallback value = (JobResultCallback) obj;
        JobResultTableRow row = null;
        // Encoding happens inside the condition, after the null check, so a null callback is never
        // handed to the converter.
        if (!(value == null || (data = this.converter.convert(value)) == null)) {
            long id = value.getId();
            long taskId = value.getTaskId();
            String taskName = value.getTaskName();
            String type = value.getType();
            // The formatter is required here, although the current time is read directly.
            TimestampFormatter timestampFormatter = this.timestampFormatter;
            if (timestampFormatter != null) {
                // The time stored is when the row is built, not when the job ran; converting one
                // callback twice gives two rows whose times can differ.
                row = new JobResultTableRow(id, taskId, taskName, type, System.currentTimeMillis(), data);
            } else {
                throw null;
            }
        }
        return row;
    }

}
