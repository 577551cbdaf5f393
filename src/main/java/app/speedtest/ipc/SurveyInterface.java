/*
 * Carries two one-way calls to a service in another process. reportSample sends an int and a
 * millisecond timestamp; submitSurvey sends four strings and a user signal strength. Proxy writes
 * the interface token and the arguments, then transacts code 1 or 2 with flag 1, so the caller
 * does not wait and no reply is read. Stub.onTransact checks the token, reads the arguments back
 * in the same order and calls the subclass's method. asInterface returns a local Stub directly or
 * wraps a remote binder in Proxy.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SurveyInterface
        extends IInterface {

    void reportSample(int typeLatest, long currentTimeInMillis) throws RemoteException;

    void submitSurvey(String tag, String result, String identifier, String timestamp, int userSignalStrength) throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements SurveyInterface {

        public Stub() {
            attachInterface(this, "com.raltatia.datacollection.internal.ISurveyInterface");
        }

        public static SurveyInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface queryLocalInterface = obj.queryLocalInterface("com.raltatia.datacollection.internal.ISurveyInterface");
            if (queryLocalInterface != null && (queryLocalInterface instanceof SurveyInterface)) {
                return (SurveyInterface) queryLocalInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int c, Parcel parcel, Parcel parcel1, int i) throws RemoteException {
            switch (c) {

                case 1598968902: {
                    parcel1.writeString("com.raltatia.datacollection.internal.ISurveyInterface");
                    return true;
                }

                case 1: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISurveyInterface");

                    // Java evaluates arguments left to right, so the int is read before the long,
                    // matching the order Proxy.reportSample writes them.
                    reportSample(parcel.readInt(), parcel.readLong());
                    return true;
                }

                case 2: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISurveyInterface");
                    // Arguments are matched by position only. The four strings arrive in the order
                    // Proxy.submitSurvey wrote them, whatever the local names, and are passed on
                    // in that same order.
                    String locationName = parcel.readString();
                    String placeId = parcel.readString();
                    String surveyType = parcel.readString();
                    String networkType = parcel.readString();
                    int userSignalStrength = parcel.readInt();

                    submitSurvey(locationName, placeId, surveyType, networkType, userSignalStrength);
                    return true;
                }
            }
            // Codes 1 and 2 and the interface query code return inside the switch. Any other code
            // falls through to Binder's default handling.
            return super.onTransact(c, parcel, parcel1, i);
        }

        public static class Proxy
                implements SurveyInterface {

            public IBinder remoteBinder;

            public Proxy(IBinder iBinder) {
                this.remoteBinder = iBinder;
            }

            @Override
            public void reportSample(int typeLatest, long currentTimeInMillis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.ISurveyInterface");
                    _data.writeInt(typeLatest);
                    _data.writeLong(currentTimeInMillis);
                    this.remoteBinder.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void submitSurvey(String locationName, String placeId, String surveyType, String networkType, int userSignalStrength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.ISurveyInterface");
                    _data.writeString(locationName);
                    _data.writeString(placeId);
                    _data.writeString(surveyType);
                    _data.writeString(networkType);
                    _data.writeInt(userSignalStrength);
                    // Flag 1 is FLAG_ONEWAY, so the reply Parcel is null and the call returns
                    // without waiting.
                    this.remoteBinder.transact(2, _data, null, 1);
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
