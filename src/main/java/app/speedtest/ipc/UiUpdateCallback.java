/*
 * Pushes UI field updates to a listener in another process as one-way Binder calls. Proxy is the
 * sending side: it writes the interface token and a presence int, 1 followed by the parceled
 * UiFieldsForOs or 0 for null, then transacts code 1 with flag 1 so the caller does not wait.
 * Stub.asInterface returns a local implementation when the binder lives in this process and
 * otherwise wraps it in Proxy. UiUpdateInterfaceStub uses it to turn incoming listener binders
 * into callbacks.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

public interface UiUpdateCallback extends IInterface {

    void onUiUpdate(UiFieldsForOs fields) throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements UiUpdateCallback {

        public static UiUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
            if (iface != null && (iface instanceof UiUpdateCallback)) {
                return (UiUpdateCallback) iface;
            }
            return new Proxy(obj);
        }

        public static class Proxy
                implements UiUpdateCallback {

            public IBinder remoteBinder;

            public Proxy(IBinder iBinder) {
                this.remoteBinder = iBinder;
            }

            @Override
            public void onUiUpdate(UiFieldsForOs fields) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    // A null fields object is sent as a lone 0, so the receiver can tell no update
                    // apart from a present one.
                    if (fields != null) {
                        _data.writeInt(1);
                        fields.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remoteBinder.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }
        }

    }
}
