package app.swipe;

/**
 * Told by SwipeDeleteCallback which row the user swiped away.
 */
public interface SwipeListener {
    void onItemSwiped(int position);
}
