package app.grade.ui;

import android.view.View;

import app.util3.DisplayUtils;

public class ActionClickListener implements View.OnClickListener {
    public final MapAndStatsFragment fragment;
    public ActionClickListener(MapAndStatsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // Opens the system settings page for this app from the owner's activity.
        DisplayUtils.openAppSettings( this.fragment.getActivity());
    }
}
