/*
 * Gathers the device's current list of CellInfo entries. It first takes the cached list from
 * TelephonyManager, then may ask for a fresh update and wait briefly for the callback to replace
 * that list. The fresh request is made only when the API level, ClientProvider's reported SDK
 * version, fine-location permission and the background config allow it. The JSON key
 * cell_info_updater_method is read twice: once to decide whether that request is made, and once
 * through getUpdaterExecutor to choose the executor that runs the callback. The collected list is
 * shared between the caller and the callback thread, so both touch it under its own lock.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.cache.ClientProvider;
import app.config2.AppSettings;
import app.net.detect.SafeExecutor;
import app.config2.AppSettings;
import app.permission.PermissionHelper;

public class CellInfoCollector {
  public ClientProvider capabilities;
  
  public AppSettings configProvider;
  
  public Context context;
  
  public Executor executor;
  
  public PermissionHelper featureFlags;
  
  public SafeExecutor timeSource;
  
  public CellInfoCollector(Context context, ClientProvider clientProvider, PermissionHelper permissionHelper, Executor executor, SafeExecutor callbackExecutor, AppSettings configSource) {
    this.capabilities = clientProvider;
    this.featureFlags = permissionHelper;
    this.context = context;
    this.executor = executor;
    this.timeSource = callbackExecutor;
    this.configProvider = configSource;
  }
  
  /**
   * Picks the executor for the cell-info callback. A missing or non-integer key counts as 1, so
   * only a configured value of 2 selects the SafeExecutor, and every other value, such as the
   * default 1, selects the plain executor.
   */
  public final Executor getUpdaterExecutor() {
    JSONObject json = ((AppSettings)this.configProvider).backgroundConfig.json;
    int i = 1;
    try {
      i = json.getInt("cell_info_updater_method");
    } catch (Exception exception) {}
    return (i != 2) ? this.executor : this.timeSource;
  }
  
  @SuppressLint({"MissingPermission", "NewApi"})
  public List<CellInfo> collectCellInfo(final TelephonyManager tm) {
    int i;
    final ArrayList<CellInfo> results = new ArrayList<>();
    // The cached list needs API 17 and location permission; a SecurityException leaves results
    // empty rather than failing the call.
    if (Build.VERSION.SDK_INT >= 17 && this.featureFlags.hasLocation())
      try {
        List<CellInfo> list = tm.getAllCellInfo();
        if (list != null && !list.isEmpty())
          results.addAll(list); 
      } catch (SecurityException securityException) {} 
    // The fresh request needs API 29 on the device and from getSdkVersion, plus fine location;
    // because a missing key counts as 1, the request is made unless the config says 0.
    if (Build.VERSION.SDK_INT >= 29 && this.capabilities.getSdkVersion(this.context) >= 29 && this.featureFlags.hasFineLocation()) {
      JSONObject json = ((AppSettings)this.configProvider).backgroundConfig.json;
      int method = 1;
      try {
        method = json.getInt("cell_info_updater_method");
      } catch (Exception exception) {}
      // Method 0 disables the explicit cell info update request
      i = (method != 0) ? 1 : 0;
    } else {
      i = 0;
    } 
    if (i != 0)
      try {
        // The latch blocks this thread until the callback has run once. An interrupt or a
        // NullPointerException during the request just ends the wait, and the method returns
        // whatever the list then holds.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback replaces rather than appends, so a fresh update with an empty or null list
        // empties the result even when the cached read found cells.
        tm.requestCellInfoUpdate(getUpdaterExecutor(), new TelephonyManager.CellInfoCallback() {
              @Override
              public void onCellInfo(List<CellInfo> cellInfos) {
                synchronized (results) {
                  results.clear();
                  if (cellInfos != null && !cellInfos.isEmpty())
                    results.addAll(cellInfos); 
                }
                countDownLatch.countDown();
              }
            });
        // The wait is capped at 2 seconds; on timeout a copy of the cached list is returned, which a
        // late callback no longer affects.
        countDownLatch.await(2L, TimeUnit.SECONDS);
      } catch (InterruptedException interruptedException) {
      
      } catch (NullPointerException nullPointerException) {} 
    // Copying under the same lock keeps a callback that fires at this moment from being seen
    // half-written.
    synchronized (results) {
      return new ArrayList<>(results);
    }
  }
}
