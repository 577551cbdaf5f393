package app.measurement;

/**
 * Told when a task it was added to (FinishListenable) has finished; FinishNotifier.notifyFinish calls it.
 */
public interface FinishListener {
    void onFinish();
}
