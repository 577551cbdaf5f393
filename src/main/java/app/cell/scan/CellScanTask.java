/*
 * Runs one cell scan: it resolves the operator code, collects CellInfo entries through
 * CellInfoCollector, wraps each in a CellInfoSnapshot, hands the list to every registered
 * ResultCallback and optionally writes each row to the cell_scan table. Each run replaces the
 * static scanResults list and telephonyManager, so readers of those statics see the latest run.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.net.detect.SafeExecutor;
import app.config2.AppConfig;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementDatabase;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultCallback;
import d.c.a.n.task.Task;
import app.permission.PermissionHelper;
import app.util2.AppContext;
public class CellScanTask extends FinishNotifier implements Task {
  /**
   * Listeners receive the same scanResults list after every run; the copy-on-write set lets
   * callbacks be added or removed while a run is iterating it.
   */
  public static final Set<ResultCallback> listeners2 = new CopyOnWriteArraySet();
  
  public static List<MeasurementResult> scanResults;
  
  public static TelephonyManager telephonyManager;
  
  @Override
  public MeasurementType getType() {
    return MeasurementType.CELL_SCAN;
  }
  
  @Override
  public void perform(MeasurementInstruction instruction) {
    Context context = AppContext.appContext;
    CellScanTask.telephonyManager = (TelephonyManager) context.getSystemService("phone");
    String operator = telephonyManager.getNetworkOperator();
    String sim = telephonyManager.getSimOperator();
    // An operator string shorter than four characters, for example an empty one, is replaced by
    // the SIM operator code.
    if(operator.length()<4){
      operator = sim;
    }
    CellScanTask.scanResults = new CopyOnWriteArrayList();
    // The cast holds because collectCellInfo returns a new ArrayList copy; an empty result skips
    // the wrapping loop and listeners get an empty list.
    ArrayList arrayList = (ArrayList) (new CellInfoCollector(context, ClientProvider.getInstance(), PermissionHelper.PermissionRegistry.INSTANCE, Executors.newSingleThreadExecutor(), new SafeExecutor(), AppConfig.getInstance().config)).collectCellInfo(telephonyManager);
    if (!arrayList.isEmpty()) {
      Iterator it = arrayList.iterator();
      while (it.hasNext()) {
        CellInfo cellinfo = (CellInfo) it.next();
        CellInfoSnapshot cellinfosnapshot = new CellInfoSnapshot(instruction, cellinfo, operator);
        CellScanTask.scanResults.add(cellinfosnapshot);
      } 
    } 
    Iterator<ResultCallback> callbacks = listeners2.iterator();
    while (callbacks.hasNext()){
      ResultCallback session = callbacks.next();
      session.onResults(CellScanTask.scanResults);
    }
    // The finish notification fires only when saving is requested, and it fires before the rows
    // are inserted; MeasurementDatabase.getInstance is called before its static database field is
    // read.
    if (instruction.saveToDb) {
      MeasurementDatabase.getInstance();
      notifyFinish();
      for (MeasurementResult result : CellScanTask.scanResults) {
        ContentValues values = result.toContentValues(new ContentValues());
        MeasurementDatabase.database.insert("cell_scan", null, values);
      }
    } 
  }
  
  @Override
  public int getTimeRequired() {
    return 0;
  }
}
