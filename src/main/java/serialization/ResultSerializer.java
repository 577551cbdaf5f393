/*
 * Maps a CoreResult, which is base fields plus a list of DeviceSnapshot items, to JSON and back.
 * convert stores the items as a JSONArray of each snapshot's toJson output under
 * CORE_RESULT_ITEMS. convertBack parses that key's text as an array and hands each element to the
 * injected itemSerializer. When the key yields null, the whole object is read as one snapshot
 * instead, so the list then holds exactly one item.
 */
package serialization;

import app.talravan.result.CoreResult;
import app.talravan.result.DeviceSnapshot;
import app.util2.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultSerializer extends BaseSerializer<CoreResult> {
    public final BaseSerializer<DeviceSnapshot> itemSerializer;

    public ResultSerializer(BaseSerializer<DeviceSnapshot> itemSerializer) {
        this.itemSerializer = itemSerializer;
    }


    public CoreResult convertBack(
            JSONObject scope) {
        try {
            BaseSerializer.BaseFields baseFields = this.readBaseFields(scope);
            String listOfInters = AppContext.optString(scope, "CORE_RESULT_ITEMS");
            ArrayList<DeviceSnapshot> items = new ArrayList<>();
            // For example, the text "[{…},{…}]" gives two snapshots, while "[]" skips the loop and
            // gives an empty list.
            if (listOfInters != null) {
                JSONArray serializedItems = new JSONArray(listOfInters);
                int i = 0;

                for(int max = serializedItems.length(); i < max; ++i) {
                    // Each element is fetched as a string and parsed again, so it must read back
                    // as JSON object text or a JSONException is thrown.
                    JSONObject json = new JSONObject(serializedItems.getString(i));
                    DeviceSnapshot interData = this.itemSerializer.convertBack(json);
                    items.add(interData);
                }
            } else {
                DeviceSnapshot interData = this.itemSerializer.convertBack(scope);
                items.add(interData);
            }

            CoreResult result = new CoreResult(
                    baseFields.id,
                    baseFields.timestamp,
                    baseFields.taskName,
                    baseFields.tag,
                    baseFields.description,
                    baseFields.duration,
                    items
            );

            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }


    public JSONObject convert(CoreResult scope) {
        try {
            JSONObject json = super.writeBaseFields(scope);
            JSONArray items = new JSONArray();
            Iterator<DeviceSnapshot> iterator = scope.items.iterator();

            while(iterator.hasNext()) {
                DeviceSnapshot result = iterator.next();
                // The array keeps the list order, and convertBack reads it back index by index in
                // that same order.
                items.put(result.toJson());
            }

            json.put("CORE_RESULT_ITEMS", items);
            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
