/*
 * Server-side Binder for the video test interface. Incoming transactions either register a
 * VideoTestListener callback on the object or carry an int. Subclasses must also be a
 * ListenerHolder, because registration casts this to store the listener.
 */
package app.task.dispatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import sdk.client.app.service.broadcast.ListenerHolder;

public abstract class VideoTestBinder extends Binder implements IInterface
{

    public VideoTestBinder() {
        attachInterface(this, "com.raltatia.sdk.data.task.VideoTestIBinder");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1598968902) {
            reply.writeString("com.raltatia.sdk.data.task.VideoTestIBinder");
            return true;
        } else if (code != 2) {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token check comes before any read, so a caller with a different descriptor fails
            // here instead of having its binder read as a listener.
            data.enforceInterface("com.raltatia.sdk.data.task.VideoTestIBinder");
            ((ListenerHolder) this).listener = VideoTestListener.Stub.asInterface(data.readStrongBinder());
            reply.writeNoException();
            return true;
        } else {
            data.enforceInterface("com.raltatia.sdk.data.task.VideoTestIBinder");
            data.readInt();
            reply.writeNoException();
            return true;
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
