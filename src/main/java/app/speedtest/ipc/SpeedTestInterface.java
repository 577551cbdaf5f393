/*
 * Asks a service in another process to start a speed test, passing a location flag and a
 * SpeedTestCallback for the results to come back through. The Proxy writes the token, the flag as
 * an int and the callback's binder, then transacts code 1 as a one-way call. The Stub's onTransact
 * reads them back in that order and turns the binder into a callback with
 * SpeedTestCallback.Stub.asInterface before calling startTest. asInterface returns a local Stub
 * directly or wraps a remote binder in a Proxy.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeedTestInterface extends IInterface {

    void startTest(boolean location, SpeedTestCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements SpeedTestInterface {

        public Stub()
        {
            attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestInterface");
        }

        public IBinder asBinder()
        {
            return this;
        }

        public static SpeedTestInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.ISpeedTestInterface");
                if (queryLocalInterface != null && (queryLocalInterface instanceof SpeedTestInterface)) {
                    return (SpeedTestInterface)queryLocalInterface;
                }
                else
                    return new Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int c, Parcel parcel, Parcel parcel1, int i) throws RemoteException {

            switch (c)
            {
                default:
                    return super.onTransact(c, parcel, parcel1, i);

                case 1598968902:
                    parcel1.writeString("com.raltatia.datacollection.internal.ISpeedTestInterface");
                    return true;

                case 1:
                    // Rejects the call unless the Parcel begins with this interface's token, which
                    // Proxy.startTest writes first.
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestInterface");
                    boolean location = false;

                    if (parcel.readInt() != 0){
                        location = true;
                    }

                    // The callback arrives as a raw binder. A null binder gives a null callback,
                    // while a remote one becomes a SpeedTestCallback Proxy whose calls travel back
                    // to the caller's process.
                    startTest(location, SpeedTestCallback.Stub.asInterface(parcel.readStrongBinder()));
                    return true;
            }
        }

        public static class Proxy implements SpeedTestInterface
        {
            public IBinder remoteBinder;

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            public Proxy(IBinder IBinder) {
                this.remoteBinder = IBinder;
            }

            @Override
            public void startTest(boolean location, SpeedTestCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestInterface");

                    int i;
                    if (location == true)
                        i = 1;
                    else
                        i = 0;

                    _data.writeInt(i);
                    IBinder iBinder;
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    if (cb != null)
                    {
                        iBinder = cb.asBinder();
                    }else
                        iBinder = null;

                    _data.writeStrongBinder(iBinder);
                    // Flag 1 is FLAG_ONEWAY, so the reply Parcel is null and nothing is read back.
                    remoteBinder.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
