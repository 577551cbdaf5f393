/*
 * Binder interface through which the task service reports job events back to a registered
 * listener: started, failed, progress, log, result and finished. JobResultListenerStub is the
 * receiving side, which ResultForwarder extends. JobResultListenerProxy is what the service holds
 * when the listener lives in another process, and it turns each method into a transaction with its
 * own code. Both sides must agree on the descriptor string, the codes 1 to 6 and the order of the
 * string arguments, because Parcel reads are positional.
 */
package app.task.dispatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StateListener extends IInterface {

    void onJobFinished(String str, String str2, String str3);

    void onJobFailed(String str) throws RemoteException;

    void onJobLog(String str, String str2);

    void onJobProgress(String str, String str2, String str3);

    void onJobStarted(String jobId) throws RemoteException;

    void onJobResult(String str, String str2, String str3);

    public static abstract class JobResultListenerStub extends Binder implements StateListener {
        public JobResultListenerStub() {
            // Registering the object under the descriptor lets asInterface hand back this same
            // object to callers in the same process, with no Parcel involved.
            attachInterface(this, "com.raltatia.sdk.data.task.OnJobResultTestListener");
        }

        public static StateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.raltatia.sdk.data.task.OnJobResultTestListener");
            // Each call on a remote binder creates a new proxy, so two results for the same binder
            // are distinct objects that share one asBinder.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof StateListener)) ? new JobResultListenerProxy(obj) : ((StateListener) queryLocalInterface);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.raltatia.sdk.data.task.OnJobResultTestListener";
            // This code is answered before the switch and, unlike the others, without
            // enforceInterface or writeNoException.
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            }
            // Every case checks the token, reads the arguments in the order the proxy wrote them,
            // calls the method and replies with no exception.
            switch (i) {
                case 1:
                    parcel.enforceInterface(str);
                    // A null string written by the proxy is read back as null.
                    onJobStarted(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface(str);
                    onJobFailed(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface(str);
                    // Codes 3 and 4 both carry three strings. Swapping their codes on one side
                    // only would deliver finished events as results, and results as finished
                    // events.
                    onJobFinished(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface(str);
                    onJobResult(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 5:
                    parcel.enforceInterface(str);
                    // The codes follow no method order in the interface: log is 5 and progress is
                    // 6, so keep them exactly as written on both sides.
                    onJobLog(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 6:
                    parcel.enforceInterface(str);
                    onJobProgress(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which returns false for codes it does
                    // not handle.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Used on the service side to call a listener in another process. Each method blocks until
         * the listener's onTransact returns, because the flags are 0.
         */
        public static class JobResultListenerProxy implements StateListener {
            public IBinder remote;

            public JobResultListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onJobStarted(String str) throws RemoteException {
                // onJobStarted and onJobFailed declare RemoteException, so a dead or failing
                // listener surfaces as a checked exception the caller must handle.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    obtain.writeString(str);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // readException rethrows here any exception the listener side wrote into the
                    // reply.
                    obtain2.readException();
                } finally {
                    // The reply parcel is recycled before the request, both in finally, so neither
                    // leaks when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onJobFailed(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                    obtain.writeString(str);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onJobFinished(String str, String str2, String str3) {
                // The three-string methods declare no exceptions. Failures from transact or
                // readException are rethrown unchecked through sneakyThrow, so a RemoteException
                // reaches the caller without being declared.
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        // Written in the order str, str2, str3, which case 3 of onTransact reads
                        // back one by one.
                        obtain.writeString(str);
                        obtain.writeString(str2);
                        obtain.writeString(str3);
                        this.remote.transact(3, obtain, obtain2, 0);
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void onJobResult(String str, String str2, String str3) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        obtain.writeString(str);
                        obtain.writeString(str2);
                        obtain.writeString(str3);
                        // Same layout as onJobFinished but with code 4, so the receiver calls
                        // onJobResult.
                        this.remote.transact(4, obtain, obtain2, 0);
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void onJobProgress(String str, String str2, String str3) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        obtain.writeString(str);
                        obtain.writeString(str2);
                        obtain.writeString(str3);
                        // Code 6; the receiver reads these three strings into onJobProgress.
                        this.remote.transact(6, obtain, obtain2, 0);
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void onJobLog(String str, String str2) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.raltatia.sdk.data.task.OnJobResultTestListener");
                        // Two strings only. The receiver's case 5 reads exactly two, so adding an
                        // argument needs both sides changed together.
                        obtain.writeString(str);
                        obtain.writeString(str2);
                        this.remote.transact(5, obtain, obtain2, 0);
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows any failure, checked or not, without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast is erased at runtime, so the original Throwable is thrown
                // unchanged. The RuntimeException return type only lets callers write throw
                // sneakyThrow(...).
                throw (T) thrown;
            }
        }
    }
}
