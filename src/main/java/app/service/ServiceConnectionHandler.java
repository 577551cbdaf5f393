/*
 * Manages one binding to an Android bound service whose class and binder wrapper come from
 * subclasses through serviceClass and wrapBinder. bind starts a binding only while no service
 * interface is held, and records in bound whether bindService accepted it; unbind releases it only
 * when bound is set and clears both fields. When the system connects, onServiceConnected stores
 * the wrapped binder in service. If a callback was given, it treats that callback as a
 * SettingsConsentHandler and the service as a SynchronousInterface, pushes the handler's code
 * through setThreadCount and then asks its activity to showState. Disconnection and a dead binding
 * both drop the service reference.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.speedtest.ipc.SynchronousInterface;

import app.ui.listeners.SettingsConsentHandler;

import app.util2.AppContext;
public abstract class ServiceConnectionHandler<I> implements ServiceConnection {

    /**
     * True once bindService has reported success, until unbind or onBindingDied clears it; unbind
     * does nothing while it is false.
     */
    public boolean bound;

    /**
     * Optional; when non-null, onServiceConnected casts it to SettingsConsentHandler, so a
     * callback of any other type fails there with ClassCastException.
     */
    public ServiceCallback callback;
    /**
     * Typed wrapper of the connected binder, or null while not connected; bind checks for null
     * here to decide whether to bind.
     */
    public I service;

    public ServiceConnectionHandler(ServiceCallback callback) {
        this.callback = callback;
        bound = false;
    }

    public void bind(final Context context) {
        if (service == null) {
            Intent intent = new Intent(context, serviceClass());
            // BIND_AUTO_CREATE creates the service if it is not running; a true result means the
            // system will later deliver onServiceConnected.
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind(Context context) {
        if (bound) {
            context.unbindService(this);
            bound = false;
            service = null;
        }
    }

    /**
     * Service class named in the explicit bind Intent.
     */
    public abstract Class serviceClass();
    /**
     * Turns the raw IBinder into the typed interface kept in service.
     */
    public abstract I wrapBinder(IBinder iBinder);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = wrapBinder(binder);

        if (callback != null) {
            SettingsConsentHandler handler = (SettingsConsentHandler) callback;
            if (handler == null) {
                throw null;
            }

            try {
                // Only a SynchronousInterface service works together with a non-null callback,
                // since this cast fails otherwise.
                SynchronousInterface synchronous = (SynchronousInterface) service;
                if (false) {
                    // setThreadCount rethrows remote failures without declaring them
                    throw (RemoteException) null;
                }
                synchronous.setThreadCount(handler.code);
                // showState runs only after setThreadCount returns without a RemoteException.
                handler.activity.showState();
            } catch (RemoteException e) {
                // On a remote failure the error is logged, showState is skipped and service stays
                // set.
                AppContext.logError("SettingsDataCollectionA", e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (callback != null) {
            SettingsConsentHandler handler = (SettingsConsentHandler) callback;
            if (handler == null) {
                throw null;
            }
        }

        // bound is left untouched because the binding itself remains, so the system may reconnect
        // and call onServiceConnected again.
        service = null;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        String s = "onBindingDied() called with: name = [" + name + "]";
        // Unlike a plain disconnect, a dead binding also clears bound, so unbind becomes a no-op
        // and a new bind can connect afresh.
        service = null;
        bound = false;
    }

}
