/*
 * Binds to the synchronous service and wraps its binder as a SynchronousInterface, the type the
 * base class casts to when a callback is supplied.
 */
package app.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SynchronousService;

import app.speedtest.ipc.SynchronousInterface;

public class SynchronousConnection extends ServiceConnectionHandler {

    @Override public Class serviceClass() {
        return SynchronousService.class;
    }

    @Override public Object wrapBinder(IBinder binder) {
        return SynchronousInterface.Stub.asInterface(binder);
    }

    public SynchronousConnection(ServiceCallback callback) {
        super(callback);
    }
}
