/*
 * Binds to the SDK task service and turns its binder into a CallbackInterface. It then registers a
 * ResultForwarder so job events reach whatever JobResultCallback is stored in callback. Control
 * runs from bind() to onServiceConnected, which registers the listener and then runs
 * connectedCallback. On disconnect it unregisters the listener and clears the service. Only the
 * ServiceConnection writes connected and service. callback can be swapped at any time, because the
 * forwarder reads it on every event.
 */
package app.jobresult.bind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import app.broadcast.ContentType;
import app.task.dispatch.CallbackInterface;
import app.task.dispatch.StateListener;
import com.raltatia.sdk.data.task.TaskSdkService;

import java.lang.ref.WeakReference;

public final class JobResultBinder extends BoundServiceClient<JobResultCallback> {
    /**
     * ServiceConnection callbacks are delivered on the main thread, so connected and service are
     * written there.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            JobResultBinder.this.connected = true;
            // asInterface returns the service object itself when it lives in this process and a
            // proxy otherwise. A null binder gives null, which skips registration below.
            JobResultBinder.this.service = CallbackInterface.Stub.asInterface(iBinder);
            try {
                if (JobResultBinder.this.service != null) {
                    // Registration comes before connectedCallback, so the hook never runs before
                    // events can be delivered. If registerListener throws RemoteException, the
                    // hook is skipped and connected stays true.
                    JobResultBinder.this.service.registerListener(JobResultBinder.this.resultListener);
                }
                if (JobResultBinder.this.connectedCallback != null) {
                    JobResultBinder.this.connectedCallback.onConnected();
                }
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                if (false) {
                    // unregisterListener rethrows remote failures without declaring them
                    throw (DeadObjectException) null;
                }
                // DeadObjectException, which is thrown when the remote side has died, is ignored.
                // Any other failure leaves this method before service and connected are reset.
                if (JobResultBinder.this.service != null) {
                    JobResultBinder.this.service.unregisterListener(JobResultBinder.this.resultListener);
                }
            } catch (DeadObjectException e) {
            }
            // Reset only after unregistering, so the call above still reaches the old proxy.
            JobResultBinder.this.service = null;
            JobResultBinder.this.connected = false;
        }
    };
    public final ContentType resultType = ContentType.JOB_RESULT;
    public CallbackInterface service;
    /**
     * Created at construction, so the same forwarder instance exists before any connection and is
     * passed to both registerListener and unregisterListener.
     */
    public ResultForwarder resultListener = new ResultForwarder(this);

    public JobResultBinder(Context context) {
        super(context);
    }

    /** Binds to the SDK's task service, whose binder is the job result broadcaster. */
    public void bind() {
        // BIND_AUTO_CREATE starts the service if needed. bindService's boolean result is ignored,
        // so a failed bind only shows as connected staying false.
        context.bindService(new Intent(context, TaskSdkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binder stub that the service calls back into. It holds its client weakly, so a reference
     * kept by the remote side does not keep the client or its Context alive. When the service runs
     * in another process, these calls arrive through onTransact on a binder thread.
     */
    public static final class ResultForwarder extends StateListener.JobResultListenerStub {
        public final WeakReference<BoundServiceClient<JobResultCallback>> listenerRef;

        public ResultForwarder(BoundServiceClient<JobResultCallback> boundServiceClient) {
            listenerRef = new WeakReference<>(boundServiceClient);
        }

        @Override
        public void onJobResult(String str, String str2, String str3) {
            // Each event resolves the client and reads its callback at call time. Replacing
            // callback therefore takes effect on the next event, and events are dropped when
            // either the client or the callback is gone.
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobResult(str, str2, str3);
                }
            }
        }

        @Override
        public void onJobProgress(String str, String str2, String str3) {
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobProgress(str, str2, str3);
                }
            }
        }

        @Override
        public void onJobStarted(String str) {
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobStarted(str);
                }
            }
        }

        @Override
        public void onJobFinished(String str, String str2, String str3) {
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobFinished(str, str2, str3);
                }
            }
        }

        @Override
        public void onJobLog(String str, String str2) {
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobLog(str, str2);
                }
            }
        }

        @Override
        public void onJobFailed(String str) {
            // Same resolve-then-forward steps as the other events; the arguments pass through
            // unchanged.
            BoundServiceClient boundServiceClient = (BoundServiceClient) listenerRef.get();
            if (boundServiceClient != null) {
                JobResultCallback jobResultCallback = (JobResultCallback) boundServiceClient.callback;
                if (jobResultCallback != null) {
                    jobResultCallback.onJobFailed(str);
                }
            }
        }
    }
}
