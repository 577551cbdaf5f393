/*
 * Binder interface for registering and unregistering a StateListener. The Stub receives the calls
 * on the service side, and the proxy sends them from a client. asInterface picks between the two:
 * the local Stub object when the binder lives in this process, otherwise a JobResultTestProxy that
 * marshals each call into a Parcel. Stub and proxy must agree on the descriptor string and on the
 * transaction codes, 1 for register and 2 for unregister.
 */
package app.task.dispatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackInterface extends IInterface {
    void registerListener(StateListener stateListener) throws RemoteException;

    void unregisterListener(StateListener stateListener);

    abstract class Stub extends Binder implements CallbackInterface {
        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return the object itself,
            // which asInterface relies on for in-process calls.
            attachInterface(this, "com.raltatia.sdk.data.task.JobResultTestIBinder");
        }

        public static CallbackInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.raltatia.sdk.data.task.JobResultTestIBinder");
            // A local object that does not implement CallbackInterface is still wrapped in a
            // proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof CallbackInterface)) ? new JobResultTestProxy(obj) : ((CallbackInterface) queryLocalInterface);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.raltatia.sdk.data.task.JobResultTestIBinder";
            // Codes 1 and 2 check the descriptor, rebuild the listener from the passed binder and
            // reply with no exception. The other explicit code answers with the descriptor string.
            // Anything else goes to Binder.onTransact.
            if (i != 1) {
                if (i == 2) {
                    parcel.enforceInterface(str);
                    // For an in-process caller, asInterface yields the listener's own object. For
                    // a remote caller it builds a new proxy on every call, so register and
                    // unregister receive distinct proxy objects.
                    unregisterListener(StateListener.JobResultListenerStub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                } else if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    parcel2.writeString(str);
                    return true;
                }
            } else {
                parcel.enforceInterface(str);
                registerListener(StateListener.JobResultListenerStub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            }
        }

        public static class JobResultTestProxy implements CallbackInterface {
            public IBinder remote;

            public JobResultTestProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerListener(StateListener stateListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.sdk.data.task.JobResultTestIBinder");
                    IBinder iBinder = null;
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    if (stateListener != null) {
                        iBinder = stateListener.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    // Flags 0 makes a blocking two-way call. readException rethrows on this side
                    // any exception the Stub reported.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterListener(StateListener stateListener) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.JobResultTestIBinder");
                        IBinder iBinder = null;
                        if (stateListener != null) {
                            iBinder = stateListener.asBinder();
                        }
                        obtain.writeStrongBinder(iBinder);
                        this.remote.transact(2, obtain, obtain2, 0);
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    // unregisterListener declares no exceptions, so a RemoteException from
                    // transact or readException escapes unchecked. Callers that care must catch it
                    // explicitly, as JobResultBinder does for DeadObjectException.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows any failure, checked or not, without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
