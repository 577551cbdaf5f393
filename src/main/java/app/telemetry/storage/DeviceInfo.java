/*
 * Builds the process-wide TaskContext for telephony lookups once, when the class is loaded. API 24
 * and later get a SubscriptionTelephonyProvider backed by SubscriptionManager; older levels get
 * the plain TelephonyAccess. Loading the class throws NullPointerException if ClientProvider has
 * no instance.
 */
package app.telemetry.storage;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;

import app.cache.ClientProvider;
import app.cache.store.SubscriptionInfoReader;
import app.cache.store.TaskContext;
import app.permission.PermissionHelper;
import app.util2.AppContext;

public final class DeviceInfo {
  public static final TaskContext PROVIDER;

   static {
      ClientProvider provider = ClientProvider.getInstance();
      if (provider == null) {
         throw null;
      } else {
         TaskContext taskContext;
         if (Build.VERSION.SDK_INT >= 24) {
            // If AppContext.appContext is not set yet when this class loads, the reader receives a
            // null SubscriptionManager. For that reason, DeviceState.setContext must run before
            // first use.
            SubscriptionManager subscriptionManager = null;
            Context appContext = AppContext.appContext;
            if (appContext != null) {
               appContext = appContext.getApplicationContext();
               subscriptionManager = (SubscriptionManager)appContext.getSystemService("telephony_subscription_service");
            }
            // The same PermissionHelper instance is passed on as the provider's prefs, and the
            // provider casts it back to PermissionHelper for permission checks.
            PermissionHelper permissionHelper = PermissionHelper.PermissionRegistry.INSTANCE;
            SubscriptionInfoReader subscriptionInfoReader = new SubscriptionInfoReader(subscriptionManager, permissionHelper, provider);
            taskContext = new SubscriptionTelephonyProvider(permissionHelper, provider, subscriptionInfoReader);
         } else {
            taskContext = new TelephonyAccess();
         }

         PROVIDER = taskContext;
      }
   }
}
