package app.swipe;

/**
 * Empty marker type; the swipe callback only stores the instance passed in and calls nothing on
 * it.
 */
public interface SwipeListener {
}
