/*
 * Receives Binder calls for a UI updater service and acts on that service directly. onTransact
 * casts this to UiUpdaterService.UpdateBinder and reaches the service through it, so an instance
 * of any other class fails that cast on codes 1 to 4. Code 1 starts the periodic updates, code 2
 * starts location setup, and codes 3 and 4 add and remove a UiUpdateCallback in the service's
 * listener collection. Codes 1 to 4 write no reply.
 */
package app.speedtest.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.UiUpdaterService;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class UiUpdateInterfaceStub extends Binder implements IInterface {

	public UiUpdateInterfaceStub() {
		attachInterface(this, "com.raltatia.datacollection.internal.IUiUpdateInterface");
	}

	@Override
	public boolean onTransact(int c, Parcel parcel, Parcel parcel1, int i) throws RemoteException {
		UiUpdaterService.UpdateBinder binder;
		switch(c) {
			case 1: {
				parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
				binder = (UiUpdaterService.UpdateBinder)this;
				LocationMeasurer measurer = binder.service.uiUpdater;
				// starts the updates only once
				if(!measurer.started.getAndSet(true)) {
					// getAndSet tests and sets the flag in one atomic step, so two concurrent
					// calls cannot both start. The location listener is set up on its own thread,
					// while a scheduled executor runs ResultNotifier at once and then every 500
					// ms.
					Executors.newSingleThreadExecutor().submit(new UiRefreshRunnable(measurer));
					measurer.executor = Executors.newSingleThreadScheduledExecutor();
					measurer.executor.scheduleAtFixedRate(new ResultNotifier(measurer), 0, 500, TimeUnit.MILLISECONDS);
					return true;
				}

				return true;
			}

			case 2: {
				parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
				((UiUpdaterService.UpdateBinder)this).service.uiUpdater.startLocationSetup();

				return true;
			}

			case 3: {
				parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
				// The listener arrives as a raw binder and is wrapped by
				// UiUpdateCallback.Stub.asInterface, which gives a Proxy when the listener lives
				// in another process.
				UiUpdateCallback added = UiUpdateCallback.Stub.asInterface(parcel.readStrongBinder());
				binder = (UiUpdaterService.UpdateBinder)this;
				// debug text, not used
				String message = "addListener() called with: callback = [" + added + "]";
				binder.service.listeners.add(added);
				return true;
			}

			case 4: {
				parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
				UiUpdateCallback removed = UiUpdateCallback.Stub.asInterface(parcel.readStrongBinder());
				binder = (UiUpdaterService.UpdateBinder)this;
				// debug text, not used
				String message = "removeListener() called with: callback = [" + removed + "]";
				binder.service.listeners.remove(removed);
				return true;
			}

			case 1598968902: {
				parcel1.writeString("com.raltatia.datacollection.internal.IUiUpdateInterface");
				return true;
			}
			default: {
				return super.onTransact(c, parcel, parcel1, i);
			}
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
