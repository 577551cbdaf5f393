/*
 * Telephony access for API 24 and later, created by DeviceInfo. It lists one TelephonyManager per
 * active subscription in the static list it shares with TelephonyAccess. It can also map a given
 * manager back to its SubscriptionRecord. Both paths need phone-state permission, checked through
 * prefs, and a subscription reader.
 */
package app.telemetry.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.cache.ClientProvider;
import d.c.b.c.a.device.TaskEventSink;
import app.cache.store.SubscriptionInfoReader;
import app.cache.store.SubscriptionRecord;
import app.permission.PermissionHelper;
import app.util2.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscriptionTelephonyProvider extends TelephonyAccess {
   /**
    * It holds the PermissionHelper and is cast to it on every check, so any other TaskEventSink
    * would cause a ClassCastException.
    */
   public final TaskEventSink prefs;
   public final ClientProvider deviceInfo;
   public final SubscriptionInfoReader subscriptions;

   public SubscriptionTelephonyProvider(TaskEventSink prefs, ClientProvider deviceInfo, SubscriptionInfoReader subscriptions) {
      this.prefs = prefs;
      this.deviceInfo = deviceInfo;
      this.subscriptions = subscriptions;
   }

   @Override
   @SuppressLint({"MissingPermission"})
   public List<TelephonyManager> getTelephonyManagers(Context context) {
      synchronized(this) {
         // If AppContext.allNonNull accepts the shared list, it is returned as it is; otherwise it
         // is cleared and rebuilt.
         if (AppContext.allNonNull(managers)) {
            return managers;
         } else {
            managers.clear();
            TelephonyManager defaultTelephony = this.getDefaultManager(context);
            // createForSubscriptionId exists only from API 24, which matches DeviceInfo choosing
            // this class only on API 24 and later.
            if (((PermissionHelper)this.prefs).hasPhoneState() && this.subscriptions != null) {
               List records = this.subscriptions.getSubscriptions();
               // getSubscriptions must return an ArrayList, or this cast throws.
               if (!((ArrayList)records).isEmpty()) {
                  Iterator iterator = ((ArrayList)records).iterator();

                  while(true) {
                     if (!iterator.hasNext()) {
                        break;
                     }

                     SubscriptionRecord record = (SubscriptionRecord)iterator.next();
                     TelephonyManager subscriptionTelephony;
                     if (record != null && defaultTelephony != null) {
                        subscriptionTelephony = defaultTelephony.createForSubscriptionId(record.subscriptionId);
                     } else {
                        subscriptionTelephony = null;
                     }

                     if (subscriptionTelephony != null) {
                        managers.add(subscriptionTelephony);
                     }
                  }
               }
            }

            // If no subscription produced a manager, the list falls back to the default manager,
            // provided that one exists.
            if (managers.isEmpty() && defaultTelephony != null) {
               managers.add(defaultTelephony);
            }

            // The shared live list is returned, not a copy.
            return managers;
         }
      }
   }
   @Override
   @SuppressLint({"MissingPermission", "HardwareIds"})
   public SubscriptionRecord getSubscriptionRecord(Context context, TelephonyManager manager) {
      // Returns null when there is no manager, no phone-state permission or no reader. Otherwise
      // the first record in the reader's list that matches wins.
      if (manager == null) {
         return null;
      } else if (!((PermissionHelper)this.prefs).hasPhoneState()) {
         return null;
      } else if (this.subscriptions == null) {
         return null;
      } else {
         List records = this.subscriptions.getSubscriptions();
         Iterator iterator = ((ArrayList)records).iterator();

         while(true) {
            while(iterator.hasNext()) {
               SubscriptionRecord record = (SubscriptionRecord)iterator.next();
               ClientProvider provider = this.deviceInfo;
               if (provider == null) {
                  throw null;
               }

               TelephonyManager subscriptionTelephony;
               // From API 29, getSimSerialNumber is not available to ordinary apps. This branch
               // instead builds a manager for each subscription and compares SIM and network
               // properties against the given manager.
               if (Build.VERSION.SDK_INT >= 29) {
                  if (record != null) {
                     subscriptionTelephony = manager.createForSubscriptionId(record.subscriptionId);
                  } else {
                     subscriptionTelephony = null;
                  }

                  if (subscriptionTelephony == null) {
                     continue;
                  }

                  boolean matches = manager.getSimCountryIso().equals(subscriptionTelephony.getSimCountryIso());
                  boolean noMatch = false;
                  // Every property must be equal: SIM country, operator and name, data activity
                  // and SIM state, and then data state, network country, operator and type. A data
                  // state that cannot be read stays -1, so two unreadable states count as equal.
                  if (matches && manager.getSimOperator().equals(subscriptionTelephony.getSimOperator()) && manager.getSimOperatorName().equals(subscriptionTelephony.getSimOperatorName()) && manager.getDataActivity() == subscriptionTelephony.getDataActivity() && manager.getSimState() == subscriptionTelephony.getSimState()) {
                     int dataState = -1;
                     int subscriptionDataState = -1;

                     try {
                        dataState = manager.getDataState();
                     } catch (SecurityException e) {
                     }

                     try {
                        subscriptionDataState = subscriptionTelephony.getDataState();
                     } catch (SecurityException e) {
                     }

                     // matches is reset to false and becomes true only when the innermost
                     // network-type check passes.
                     matches = noMatch;
                     if (dataState == subscriptionDataState) {
                        matches = noMatch;
                        if (manager.getNetworkCountryIso().equals(subscriptionTelephony.getNetworkCountryIso())) {
                           matches = noMatch;
                           if (manager.getNetworkOperator().equals(subscriptionTelephony.getNetworkOperator())) {
                              matches = noMatch;
                              if (manager.getNetworkType() == subscriptionTelephony.getNetworkType()) {
                                 matches = true;
                              }
                           }
                        }
                     }
                  } else {
                     matches = false;
                  }

                  if (matches) {
                     return record;
                  }
                  continue;
               }

               // Below API 29, the record matches when the manager's SIM serial equals its iccId.
               // A null serial never matches.
               String simSerialNumber = manager.getSimSerialNumber();
               if (simSerialNumber != null && simSerialNumber.equals(record.iccId)) {
                  return record;
               }
            }

            // No record matched the manager.
            return null;
         }
      }
   }

   @Override
   public SubscriptionInfoReader getSubscriptionReader(Context context) {
      return this.subscriptions;
   }
}
