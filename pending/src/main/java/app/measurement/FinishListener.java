package app.measurement;

/**
 * Callback asked to refresh, with no arguments and no return value.
 */
public interface FinishListener {
    void refresh();
}
