/*
 * Handles a tap on one of the dialog's stars. A tap on a different star stores its index as the
 * rating, reports it to the context if that context is a ProgressListener, and redraws the stars.
 */
package app.monster.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.callback.ProgressListener;

import meteor.test.and.grade.internet.connection.speed.R;

public class StarClickListener implements View.OnClickListener {
    public final RatingDialog dialog;
    public final int starIndex;

    public StarClickListener(RatingDialog dialog, int starIndex) {
        this.dialog = dialog;
        this.starIndex = starIndex;
    }

    @Override
    public void onClick(View v) {
        // Tapping the star that is already selected changes nothing and reports nothing.
        if (this.dialog.rating != this.starIndex) {
            this.dialog.rating = this.starIndex;
            Context context = this.dialog.context;
            if (context instanceof ProgressListener) {
                ((ProgressListener) context).onProgress(this.starIndex);
            }

            for (int i = 0; i < this.dialog.stars.length; i++) {
                ImageButton b = this.dialog.stars[i];
                // Stars before starIndex are filled; for example, starIndex 3 fills indices 0 to
                // 2, so starIndex is the count of filled stars.
                b.setImageResource(i < this.starIndex ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
