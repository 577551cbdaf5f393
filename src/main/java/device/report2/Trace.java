/*
 * Models a named event with key-value attributes, a timestamp and an occurrence count, and
 * serializes a list of such events into a JSON array string. Equality and hashing use only the
 * name and the attribute array, so traces that differ only in time or count compare equal.
 */
package device.report2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trace {

    /**
     * The key must be non-null, because equals and hashCode call methods on it directly.
     */
    static public class Attribute {

        public final String key;
        public Object value;
        
        public Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }
        
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof Attribute)) return false;
            Attribute that = (Attribute)object;
            if (!this.key.equals(that.key)) return false;
            return (this.value != null ? this.value.equals(that.value) : that.value == null);
        }
        
        @Override
        public int hashCode() {
            // For example, the key "a" hashes to 97, giving 3007; adding 5 for an Integer value of
            // 5 gives 3012.
            int hash = key.hashCode() * 31;
            hash = hash + (value != null ? value.hashCode() : 0);
            return hash;
        }
    }
    
    public String name;
    public Attribute[] attributes;
    public long timestamp;
    public int occurrences;
    
    public Trace(String name, Attribute[] attributes, long timestamp) {
        this.name = name;
        this.attributes = attributes;
        this.timestamp = timestamp;
        this.occurrences = 0;
    }
    
    public Trace(String name, Attribute[] attributes, long timestamp, int occurrences) {
        this.name = name;
        this.attributes = attributes;
        this.timestamp = timestamp;
        this.occurrences = occurrences;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Trace)) return false;
        Trace that = (Trace)object;
        if (!this.name.equals(that.name)) return false;
        // Arrays.equals compares element by element with Attribute.equals, so attribute order
        // matters, and two null arrays count as equal.
        return Arrays.equals(this.attributes, that.attributes);
    }
    
    @Override
    public int hashCode() {
        int hash = name.hashCode() * 31;
        hash = Arrays.hashCode(attributes) + hash;
        return hash;
    }
    
    public static String toJson(List< Trace> traces) {
        // A null list gives an empty string, while a null element throws.
        if (traces == null) return "";
        JSONArray array = new JSONArray();
        for (Trace trace : traces) {
            if (trace == null) throw new NullPointerException();
            JSONObject object = new JSONObject();
            try {
                object.put("NAME", trace.name);
                object.put("TIME", trace.timestamp);
                if (trace.attributes != null && trace.attributes.length != 0) {
                    for (Attribute attribute : trace.attributes) {
                        // Attributes become top-level keys beside NAME and TIME, giving one flat
                        // object per trace.
                        object.put(attribute.key, attribute.value);
                    }
                    // Written only when the count is positive and there is at least one attribute.
                    // For example, Trace("tap", [Attribute("x", 1)], 100, 2) yields NAME tap, TIME
                    // 100, x 1 and OCCURRENCES 2.
                    if (trace.occurrences > 0) object.put("OCCURRENCES", trace.occurrences);
                }
            }
            catch (JSONException e) {}
            // A JSONException skips the remaining puts, but the partly filled object is still
            // added to the array.
            array.put(object);
        }
        return array.toString();
    }
}
