/*
 * Base TaskContext without subscription support. It caches the default TelephonyManager and a
 * synchronized manager list in static fields that every instance and subclass shares. It also
 * turns a manager's network operator string into an MCC/MNC CacheEntry. The record and reader
 * lookups return null here.
 */
package app.telemetry.storage;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.cache.store.SubscriptionInfoReader;
import app.cache.store.SubscriptionRecord;
import app.cache.store.TaskContext;
import app.util2.AppContext;
import com.metrics.sdk.core.client.store.CacheEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TelephonyAccess implements TaskContext {
   /**
    * Shared with SubscriptionTelephonyProvider, which fills it with per-subscription managers
    * instead of the single default one.
    */
   public static final List<TelephonyManager> managers;
   public static TelephonyManager defaultManager;

   static {
      // The synchronized wrapper makes each single call atomic. Clear-then-add sequences rely on
      // the method locks.
      managers = Collections.synchronizedList(new ArrayList<>());
   }

   @Override
   public synchronized List<TelephonyManager> getTelephonyManagers(Context context) {
      if (AppContext.allNonNull(managers)) {
         return managers;
      } else {
         managers.clear();
         TelephonyManager manager = this.getDefaultManager(context);
         if (manager != null) {
            managers.add(manager);
         }

         return managers;
      }
   }
   public synchronized TelephonyManager getDefaultManager(Context context) {
      if (defaultManager == null) {
         // "phone" is Context.TELEPHONY_SERVICE. The manager is fetched on the first call and then
         // reused, whatever context later calls pass.
         defaultManager = (TelephonyManager) context.getSystemService("phone");
      }
      return defaultManager;
   }

   /**
    * The MCC/MNC pair of the network the manager is registered on (getNetworkOperator, MCC = the
    * first three digits), or null when it is not known.
    */
   public CacheEntry lookupCacheEntry(Context context, TelephonyManager manager) {
      if (manager == null) {
         return null;
      }
      String operator = manager.getNetworkOperator();
      if (operator == null || operator.length() < 5) {
         return null;
      }
      try {
         // For example, "310260" gives MCC 310 and MNC 260, while "310026" gives MNC 26 because
         // parseInt drops the leading zero. Non-digit text gives null.
         return new CacheEntry(Integer.parseInt(operator.substring(0, 3)),
               Integer.parseInt(operator.substring(3)));
      } catch (NumberFormatException e) {
         return null;
      }
   }

   @Override
   public SubscriptionRecord getSubscriptionRecord(Context context, TelephonyManager manager) {
      // No subscription data at this level; SubscriptionTelephonyProvider overrides this.
      return null;
   }

   @Override
   public SubscriptionInfoReader getSubscriptionReader(Context context) {
      return null;
   }
}
