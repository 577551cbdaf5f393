/*
 * Pairs a TextView with the result filter row it displays.
 */
package app.speedtest2;

import android.widget.TextView;

import app.preferences.AppPreferences;

public class ResultViewHolder {
   public AppPreferences.ResultFilter row;
   public TextView textView;

   public ResultViewHolder(TextView textView, AppPreferences.ResultFilter row) {
      this.textView = textView;
      this.row = row;
   }
}
