/*
 * Waits for the first global layout of a view, then creates a SnowAnimator on it, stores the
 * animator on the host and starts it.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.snow.SnowAnimator;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SnowHost host;
    public final View view;

    public LayoutReadyListener(SnowHost host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters first, so later layout passes do not create more animators; the work runs
        // only once.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // view must be a ViewGroup, or this cast throws ClassCastException.
        host.snowAnimator = new SnowAnimator((ViewGroup)view, 100, true);
        host.snowAnimator.start();
    }

}
