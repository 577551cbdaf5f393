package app.grade.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.speedtest.core.result.AppConfig;
import app.util3.Analytics;
import app.util3.ResourceUtils;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * One page of the grade-experience pager: the app with one star row per activity of its config,
 * where the user grades how the activity actually worked for them.
 */
public class GradeExperienceFragment extends Fragment {

    /** Set by the pager adapter before the fragment is shown. */
    public AppConfig appConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grade_experience, container, false);
        if (appConfig == null) {
            return rootView;
        }
        ((TextView) rootView.findViewById(R.id.tvName)).setText(appConfig.name);
        ((ImageView) rootView.findViewById(R.id.ivAppLogo)).setImageResource(appConfig.getIconResId(getContext()));

        LinearLayout activitiesLayout = rootView.findViewById(R.id.layoutActivities);
        for (final AppConfig.AppActivity activity : appConfig.activities) {
            View row = inflater.inflate(R.layout.grade_experience_activity_row, activitiesLayout, false);
            TextView nameView = row.findViewById(R.id.tvActivity_name);
            // Same naming rule as the performance grid: the lower-cased key names a string, else
            // the raw key is shown.
            int id = ResourceUtils.getResourceId(activity.key.toLowerCase(), String.class, getContext());
            if (id < 1) {
                nameView.setText(activity.key);
            } else {
                nameView.setText(id);
            }
            RatingBar ratingBar = row.findViewById(R.id.rbGrade);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    if (fromUser) {
                        Analytics.INSTANCE.trackEvent("grade_app_experience_activity", "graded_experience",
                                appConfig.name + "/" + activity.key, Math.round(rating));
                    }
                }
            });
            activitiesLayout.addView(row);
        }
        return rootView;
    }
}
