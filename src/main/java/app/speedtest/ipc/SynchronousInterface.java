/*
 * Controls a running test from another process over Binder. getStatus is the one two-way call and
 * returns a String; stopTest, setThreadCount, cancel and setEnabled are one-way commands with
 * transaction codes 2 to 5. Proxy writes the interface token and any argument, then transacts.
 * Stub.onTransact checks the token, reads the argument in the same order and calls the subclass's
 * method. For getStatus the Stub writes a no-exception header before the string, and the Proxy
 * reads it with readException first, so the two must stay paired.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SynchronousInterface extends IInterface {

    String getStatus() throws RemoteException;
    void cancel() throws RemoteException;
    void setEnabled(boolean enabled) throws RemoteException;
    void setThreadCount(int threadCount);
    void stopTest() throws RemoteException;

    public static abstract class Stub extends Binder implements SynchronousInterface {

        public Stub() {
            attachInterface(this, "com.raltatia.datacollection.internal.ISynchronousInterface");
        }

        public static SynchronousInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                if (queryLocalInterface != null && (queryLocalInterface instanceof SynchronousInterface)) {
                    return (SynchronousInterface) queryLocalInterface;
                } else {
                    return new SynchronousInterface.Stub.Proxy(iBinder);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int c, Parcel parcel, Parcel parcel1, int i) throws RemoteException {
            // Used by case 5 alone; it stays false unless the incoming int is nonzero.
            boolean enabled = false;
            switch(c) {
                case 1: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    String status = this.getStatus();
                    // Proxy.getStatus calls readException before readString, so dropping this
                    // header would shift the status string and break the read.
                    parcel1.writeNoException();
                    parcel1.writeString(status);
                    return true;
                }

                case 2: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // No reply is written, matching the one-way transaction sent by
                    // Proxy.stopTest.
                    this.stopTest();
                    return true;
                }

                case 3: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    this.setThreadCount(parcel.readInt());
                    return true;
                }

                case 4: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    this.cancel();
                    return true;
                }

                case 5: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Any nonzero int means true; Proxy.setEnabled sends 1 or 0.
                    if(parcel.readInt() != 0) {
                        enabled = true;
                    }

                    this.setEnabled(enabled);
                    return true;
                }

                case 1598968902: {
                    parcel1.writeString("com.raltatia.datacollection.internal.ISynchronousInterface");
                    return true;
                }
            }

            // Reached only for codes outside 1 to 5 other than the interface query code; Binder
            // handles those by default.
            return super.onTransact(c, parcel, parcel1, i);
        }

        public static class Proxy implements SynchronousInterface {
            public IBinder remoteBinder;

            public Proxy(IBinder iBinder) {
                this.remoteBinder = iBinder;
            }

            public IBinder asBinder() {
                return this.remoteBinder;
            }

            @Override
            public String getStatus() throws RemoteException {
                String status;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Flag 0 makes this call block until the service has filled reply, unlike the
                    // one-way calls in this Proxy.
                    this.remoteBinder.transact(1, data, reply, 0);
                    reply.readException();
                    // May be null, because writeString and readString carry a null status through
                    // unchanged.
                    status = reply.readString();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws;
                    // the exception then propagates to the caller.
                    reply.recycle();
                    data.recycle();
                }

                return status;
            }

            @Override
            public void stopTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    this.remoteBinder.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            /**
             * The method is declared without throws RemoteException, so the checked exception from
             * transact is caught and passed through rethrowUnchecked. It reaches the caller
             * unchanged even though the signature does not declare it.
             */
            @Override
            public void setThreadCount(int threadCount) {
                try {
                    Parcel data = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                        data.writeInt(threadCount);
                        this.remoteBinder.transact(3, data, null, 1);
                    } finally {
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrowUnchecked(e);
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    this.remoteBinder.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Encoded as 1 or 0 and read back in case 5 of onTransact.
                    data.writeInt(((enabled) ? 1 : 0));
                    this.remoteBinder.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            // passes a checked exception on without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
                // The cast to T is unchecked and erased, so the original exception object is
                // thrown as it is. The RuntimeException return type lets callers write throw
                // rethrowUnchecked(e), so the compiler sees the method end there.
                throw (T) error;
            }
        }
    }
}
