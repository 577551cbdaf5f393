/*
 * Binder callback interface for video test events, with a Stub for the receiving side and a Proxy
 * for the calling side. The Proxy writes the interface token, then the event string, then the
 * timestamp, and sends them as the first call transaction. The Stub checks the token and reads the
 * two values in that same order before calling notifyEvent. asInterface chooses between the local
 * object and a Proxy.
 */
package app.task.dispatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoTestListener extends IInterface
{
    void notifyEvent(String event, long timestamp) throws RemoteException;

    public static abstract class Stub extends Binder implements VideoTestListener
    {
        public Stub()
        {
            // Registering this binder lets asInterface in the same process return it directly.
            attachInterface(this, "com.raltatia.sdk.data.task.OnVideoTestListener");
        }

        /**
         * Reads the event and timestamp in the order the Proxy writes them and hands them to
         * notifyEvent.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Descriptor queries are answered with the descriptor string. Codes other than the
            // first call go to the default Binder handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.raltatia.sdk.data.task.OnVideoTestListener");
                return true;
            } else if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.raltatia.sdk.data.task.OnVideoTestListener");
            notifyEvent(data.readString(), data.readLong());
            reply.writeNoException();
            return true;
        }

        public static VideoTestListener asInterface(IBinder obj)
        {
            VideoTestListener result;
            IInterface local = null;
            if (obj == null) {
                result = null;
            } else {
                local = obj.queryLocalInterface("com.raltatia.sdk.data.task.OnVideoTestListener");
                // A local object registered under the descriptor is used directly only if it
                // implements this interface. Otherwise calls go through a Proxy over the binder.
                if (local == null || !(local instanceof VideoTestListener)) {
                    result = new Proxy(obj);
                } else {
                    result = (VideoTestListener) local;
                }
            }
            return result;
        }

        public static class Proxy implements VideoTestListener
        {
            public IBinder remote;

            public Proxy(IBinder iBinder)
            {
                this.remote = iBinder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public void notifyEvent(String event, long timestamp) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.sdk.data.task.OnVideoTestListener");
                    data.writeString(event);
                    data.writeLong(timestamp);
                    // Flags 0 makes this a two-way call that waits for the reply, so readException
                    // can rethrow an exception the receiving side wrote.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
