package app.ui.listeners;

import app.snow.SnowAnimator;

/**
 * The screen that shows the snow effect: LayoutReadyListener starts its animator once the host's
 * view has been laid out.
 */
public class SnowHost {
    public SnowAnimator snowAnimator;
}
