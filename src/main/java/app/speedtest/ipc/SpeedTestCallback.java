/*
 * Sends a speed test's outcome, progress and error codes back to a caller in another process as
 * one-way Binder calls. Stub is the receiving side: a subclass implements the three methods, and
 * onTransact reads each incoming Parcel in the order the Proxy wrote it before calling them. Proxy
 * is the sending side: each method writes the interface token and then its arguments, and
 * transacts with FLAG_ONEWAY, so no reply is read and the call does not wait. asInterface returns
 * a local Stub in the same process as it is, and otherwise wraps the binder in a Proxy.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import d.c.a.n.speedtest.TestState;

public interface SpeedTestCallback extends IInterface {

	void onResult(SpeedTestResult speedTestResult, TestState speedTestState);
	void onProgress(int progress);
	void onError(int errorCode) throws RemoteException;

	abstract class Stub extends Binder implements SpeedTestCallback {

		/**
		 * Returns null for a null binder. The Stub constructor attaches itself under the
		 * descriptor, so queryLocalInterface finds it only when the binder lives in this process;
		 * calls then go straight to the object without parceling.
		 */
		public static SpeedTestCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface queryLocalInterface = obj.queryLocalInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
				if (queryLocalInterface != null && (queryLocalInterface instanceof SpeedTestCallback))
					return (SpeedTestCallback) queryLocalInterface;
				else
					return new Proxy(obj);
			}
		}

		public Stub() {
			// Registers this object under the descriptor. This lets asInterface in the same
			// process return it directly, and lets enforceInterface match the token that the Proxy
			// writes first.
			attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestCallback");
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Code 1 is onResult, code 2 is onProgress and code 3 is onError. 1598968902 is the interface query code,
		 * answered with the descriptor. Any other code goes to Binder.
		 */
		public boolean onTransact(int c, Parcel data, Parcel reply, int i) throws RemoteException {
			switch (c) {

				case 1:
					data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");

					SpeedTestResult speedTestResult;
					// A leading int flags whether a result follows: 0 means null, and any other
					// value means a SpeedTestResult is parceled next. The order must match
					// Proxy.onResult exactly, or TestState is read from the wrong bytes.
					if (data.readInt() != 0) {
						speedTestResult = SpeedTestResult.CREATOR.createFromParcel(data);
					} else {
						speedTestResult = null;
					}

					TestState speedTestState;
					if (data.readInt() != 0)
						speedTestState = TestState.CREATOR.createFromParcel(data);
					else
						speedTestState = null;
					onResult(speedTestResult, speedTestState);
					return true;

					case 2:
						data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
						onProgress(data.readInt());
						return true;

						case 3:
							data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
							onError(data.readInt());
							return true;

						case 1598968902:
							reply.writeString("com.raltatia.datacollection.internal.ISpeedTestCallback");
							return true;

				default:
					return super.onTransact(c, data, reply, i);
			}
		}

		public static class Proxy implements SpeedTestCallback {
			public IBinder remoteBinder;

			public Proxy(IBinder IBinder) {
				remoteBinder = IBinder;
			}

			public IBinder asBinder() {
				return remoteBinder;
			}

			public void onResult(SpeedTestResult speedTestResult, TestState speedTestState) {
				try {
					Parcel obtain = Parcel.obtain();
					try {
						obtain.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");

						if (speedTestResult != null) {
							obtain.writeInt(1);
							speedTestResult.writeToParcel(obtain, 0);
						} else {
							obtain.writeInt(0);
						}

						if (speedTestState != null) {
							obtain.writeInt(1);
							speedTestState.writeToParcel(obtain, 0);
						} else {
							obtain.writeInt(0);
						}
						// FLAG_ONEWAY queues the transaction and returns at once, which is why the
						// reply Parcel is null.
						remoteBinder.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
					} finally {
						obtain.recycle();
					}
				} catch (RemoteException e) {
					throw rethrowUnchecked(e);
				}
			}

			public void onProgress(int progress) {
				try {
					Parcel obtain = Parcel.obtain();
					try {
						obtain.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
						obtain.writeInt(progress);
						remoteBinder.transact(2, obtain, null, IBinder.FLAG_ONEWAY);

					} finally {
						obtain.recycle();
					}
				} catch (RemoteException e) {
					throw rethrowUnchecked(e);
				}
			}

			// passes a checked exception on without declaring it
			public void onError(int errorCode) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
					obtain.writeInt(errorCode);
					remoteBinder.transact(3, obtain, null, IBinder.FLAG_ONEWAY);
				} finally {
					obtain.recycle();
				}
			}

			@SuppressWarnings("unchecked")
			private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
				throw (T) error;
			}
		}
	}
}
