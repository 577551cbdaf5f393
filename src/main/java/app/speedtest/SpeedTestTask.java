/*
 * Saves a speed test result through the DAO on a background thread, then updates the owning
 * fragment, reached through the listener, on the UI thread. doInBackground inserts the record and
 * stores the new ID on the result. onPostExecute saves that ID as the last test time, refreshes
 * the row adapter and the shader, and, when navigation callbacks exist, forwards the result and
 * sets the connection name label.
 */
package app.speedtest;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.util2.AppContext;

import app.grade.ui.CallbackHolder;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.R;

public class SpeedTestTask extends AsyncTask<Void, Integer, SpeedTestResult> {

	public SpeedTestResult result;
	public TaskListener listener;
	public ChoiceRecordDao calculator;
	
	public interface TaskListener {
	}
	
	public SpeedTestTask(SpeedTestResult speedTestResult, TaskListener listener, ChoiceRecordDao calculatorQuality) {
		this.result = speedTestResult;
		this.listener = listener;
		this.calculator = calculatorQuality;
	}

	@Override
	public SpeedTestResult doInBackground(Void... params) {
		if(result == null)
			return null;
		else {
			// The insert runs off the main thread; the returned ID is what onPostExecute later
			// saves.
			result.id = calculator.insert(result);  //Save new record and store record ID
			return result;
		}
	}
	
	@Override
    public void onPostExecute(SpeedTestResult result) {
		// The listener must be a CallbackHolder, because every cast below assumes it.
		if(listener == null || result == null) return;
		
		((CallbackHolder) listener).owner.setLastTestTime(result.id);  //Save DB id
		
		//Refresh speed test rows
		((CallbackHolder) listener).owner.getAppRowAdapter().latestResult = result;
		((CallbackHolder) listener).owner.getAppRowAdapter().showPerformance = true;
		((CallbackHolder) listener).owner.getAppRowAdapter().notifyDataSetChanged();
		((CallbackHolder) listener).owner.uploadMeteor.updateShader();
		
		//Callbacks
		if(((CallbackHolder) listener).owner.navigationCallbacks != null) {
			((CallbackHolder) listener).owner.navigationCallbacks.onResultReceived(result);
			Fragment fragment = ((CallbackHolder) listener).owner;
			String prefix;
			// Type 1 gets a localized Wi-Fi prefix, such as the Wi-Fi label plus ": " before the
			// operator. getString throws IllegalStateException when the fragment is not attached;
			// the error is then logged and the prefix left empty.
			if(result.networkConnectionTypeInt == 1) {
				try {
					prefix = fragment.getString(R.string.connection_wifi) + ": ";
				} catch(IllegalStateException e) {
					AppContext.logError("SpeedtestFragment", e);
					prefix = "";
				}
			} else {
				prefix = "";
			}
			((CallbackHolder) listener).owner.connectionNameText.setText(prefix + result.networkOperator);
		}
	}
}
