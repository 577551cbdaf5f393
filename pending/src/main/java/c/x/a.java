/*
 * Writes and reads tagged fields in an Android Parcel for VersionedParcel. l starts a field with a
 * placeholder size int and the id, and a() later patches that size using the start position kept
 * in d_5. h reads field headers from j up to the end g, keeping the last id read in k. b() creates
 * a nested instance over the same Parcel that shares a_5, b and c.
 */
package c.x;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import d.common.debug.log.DebugLog;

import java.lang.reflect.Method;

public class a extends VersionedParcel {
    /**
     * Id of the field being written; -1 means none is open, so a() does nothing.
     */
    public int i = -1;
    public final Parcel e;
    public final String h;
    public final SparseIntArray d_5 = new SparseIntArray();
    public final int g;
    public int j = 0;
    public int k = -1;
    public final int f;

    public a(Parcel parcel) {
        // Covers the Parcel from its current position to its data size, with an empty prefix and
        // three new c.e.a instances.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new c.e.a<String, Method>(), new c.e.a<String, Method>(), new c.e.a<String, Class>());
    }

    @Override
    public void a() {
        int field = this.i;
        if (field >= 0) {
            int fieldStart = this.d_5.get(field);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(fieldStart);
            // The size covers both header ints as well as the payload: a field started at 20 whose
            // payload ends at 36 gets 16.
            this.e.writeInt(dataPosition - fieldStart);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override
    public VersionedParcel b() {
        Parcel parcel = this.e;
        // The child ends where the current field ends (j), or at this end g if no header has been
        // read yet: with f=0 and a 40-byte field read, the child ends at 40.
        return new a(parcel, parcel.dataPosition(), this.j == this.f ? this.g : this.j, DebugLog.concat(new StringBuilder(), this.h, "  "), this.a_5, this.b, this.c);
    }

    @Override
    public boolean h(int fieldId) {
        while (true) {
            int position = this.j;
            if (position >= this.g) {
                return this.k == fieldId;
            }
            int currentId = this.k;
            if (currentId == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings; once the current id sorts after the requested
            // one, the search stops without reading further.
            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            // Reads the next header, size then id; j jumps past the whole field, while the Parcel
            // is left at this field's payload.
            this.e.setDataPosition(this.j);
            int readInt = this.e.readInt();
            this.k = this.e.readInt();
            this.j += readInt;
        }
    }

    @Override
    public void l(int fieldId) {
        a();
        this.i = fieldId;
        // Records where the header begins so a() can go back and overwrite its 0 size.
        this.d_5.put(this.i, this.e.dataPosition());
        this.e.writeInt(0);
        this.e.writeInt(fieldId);
    }

    public a(Parcel parcel, int offset, int end, String prefix, c.e.a<String, Method> methodCache, c.e.a<String, Method> otherMethodCache, c.e.a<String, Class> classCache) {
        super(methodCache, otherMethodCache, classCache);
        this.e = parcel;
        this.f = offset;
        this.g = end;
        this.j = this.f;
        this.h = prefix;
    }
}
