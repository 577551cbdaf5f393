/*
 * Shared start and stop logic for monitors that register one PhoneStateListener per
 * TelephonyManager on a dedicated HandlerThread. Subclasses supply the listener, the event mask,
 * the thread name and the per-manager cleanup. The started flag turns a repeated start or stop
 * into a no-op, so each start pairs with one stop.
 */
package telephony.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telemetry.storage.DeviceInfo;
import app.util2.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePhoneMonitor implements PhoneMonitor {
    public HandlerThread handlerThread;
    public List<TelephonyManager> managers = new ArrayList<>();
    /**
     * Written on the handler thread; holds only managers that got a non-null listener.
     */
    public final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();
    public final AtomicBoolean started = new AtomicBoolean(false);

    public abstract int getListenEvents(); // PhoneStateListener.LISTEN_* flags

    public abstract String getName();

    @Override public void start() {
        if (started.compareAndSet(false, true)) {
            managers = DeviceInfo.PROVIDER.getTelephonyManagers(AppContext.appContext);
            // After stop has quit the thread, handlerThread is null. A new thread is created here
            // so start works again.
            if (handlerThread == null || handlerThread.getLooper() == null) {
                handlerThread = new HandlerThread(getName());
                handlerThread.start();
            }
            Handler handler = new Handler(handlerThread.getLooper());
            // Listeners are created inside the posted runnable because a PhoneStateListener built
            // with its plain constructor delivers callbacks on the looper of the thread that
            // created it, which here is handlerThread.
            handler.post(new Runnable() {
                @Override public void run() {
                    for (TelephonyManager manager : managers) {
                        PhoneStateListener listener = createListener(manager);
                        if (listener != null) {
                            manager.listen(listener, getListenEvents());
                            listeners.put(manager, listener);
                        }
                    }
                }
            });
        } else {
            getName();
        }
    }

    public abstract PhoneStateListener createListener(TelephonyManager manager);

    @Override public void stop() {
        if (started.compareAndSet(true, false)) {
            if (handlerThread != null) {
                // Quitting drops any queued registration, and nulling the field makes the next
                // start build a new thread.
                handlerThread.quit();
                handlerThread = null;
            }

            for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listeners.entrySet()) {
                TelephonyManager key = entry.getKey();
                PhoneStateListener value = entry.getValue();
                if (key != null && value != null) {
                    key.listen(value, PhoneStateListener.LISTEN_NONE);
                }
                if (key != null) {
                    cleanup(key);
                }
            }
            listeners.clear();
        } else {
            getName();
        }
    }

    public abstract void cleanup(TelephonyManager manager);

    /**
     * getName is called here before subclass fields are set, so it must not depend on them.
     */
    public BasePhoneMonitor() {
        handlerThread = new HandlerThread(getName());
        handlerThread.start();
    }
}
