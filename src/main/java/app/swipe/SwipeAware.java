/*
 * Hooks a row's view holder can implement to react to swipe handling.
 */
package app.swipe;

public interface SwipeAware {
    void onSwipeStarted();
    void resetState();
}
