/*
 * Abstract base whose subclasses create, match and destroy item objects per position inside a
 * ViewGroup, report the count and save or restore state. g() sends a change notice first to the
 * single observer b and then to every observer registered with a_5.
 */
package c.y.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class a {
    public DataSetObserver b;
    public final DataSetObservable a_5 = new DataSetObservable();

    /**
     * Default returns null for every position.
     */
    public CharSequence d(int position) {
        return null;
    }

    public abstract Object e(ViewGroup container, int position);

    public abstract void k(ViewGroup container);

    public abstract void b(ViewGroup container);

    public abstract int c();

    public abstract boolean f(View view, Object item);

    public abstract void a(ViewGroup container, int position, Object item);

    public abstract void h(Parcelable state, ClassLoader classLoader);

    public abstract Parcelable i();

    public abstract void j(ViewGroup container, int position, Object item);

    public void g() {
        // Only the read and call of b happen under the lock on this object; a_5 observers are
        // notified after it is released.
        synchronized (this) {
            if (this.b != null) {
                this.b.onChanged();
            }
        }
        this.a_5.notifyChanged();
    }
}
