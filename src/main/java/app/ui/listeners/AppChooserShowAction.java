/*
 * When the finished event fires, swaps which view is visible: the owner slot's view appears and
 * the given view is hidden.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.OnFinishedListener;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserShowAction implements OnFinishedListener {

    public final AppChooserActivity.AppSlot owner;
    public final View view;

    public AppChooserShowAction(AppChooserActivity.AppSlot owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onFinished() {
        owner.slotView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

}
