/*
 * Moves the touched view so that its position follows the finger's raw screen coordinates on down
 * and move events. The constructor ignores the activity it receives.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class DragTouchListener implements View.OnTouchListener {

    public DragTouchListener(AppChooserActivity activity) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                view.setX(motionEvent.getRawX());
                view.setY(motionEvent.getRawY());
                break;
        }
        // Returns true for every action, including up, so the view consumes all touch events and
        // no click handler on it fires.
        return true;
    }

}
