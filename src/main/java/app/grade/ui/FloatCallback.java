package app.grade.ui;

/**
 * Receives a single float value.
 */
public interface FloatCallback {
    void accept(float value);
}
