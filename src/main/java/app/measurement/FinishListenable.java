package app.measurement;

/**
 * A task whose end can be listened for.
 */
public interface FinishListenable {
    void addOnFinishListener(FinishListener listener);

    void removeOnFinishListener(FinishListener listener);
}
