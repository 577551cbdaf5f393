package app.speedtest2;

import android.widget.TextView;

import app.sdk.preferences.AppPreferences;

/**
 * Binds one preferences row to the TextView that shows it.
 */
public class ResultViewHolder {
   public AppPreferences.Row row;
   public TextView textView;

   public ResultViewHolder(TextView textView, AppPreferences.Row row) {
      this.textView = textView;
      this.row = row;
   }
}
