/*
 * Undoes a drag when the finished event fires. It returns the dragged app to the list of choosable
 * apps, hides the view, and empties both the drag slot and the owning slot.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.OnFinishedListener;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserDismissAction implements OnFinishedListener {

    public final AppChooserActivity.AppSlot owner;
    public final View view;

    public AppChooserDismissAction(AppChooserActivity.AppSlot owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onFinished() {
        // Reads dragSlot.app before the next calls pass null to the slot, so this line must stay
        // first.
        AppChooserActivity.addChooseableApp(owner.outer, owner.outer.dragSlot.app);
        view.setVisibility(View.GONE);
        owner.outer.dragSlot.bindApp(null);
        owner.outer.dragSlot.setChosenApp(null);
        owner.app = null;
    }

}
