/*
 * Callback that receives one boxed timestamp, which may be null.
 */
package app.grade.ui;

public interface TimeCallback {
    void onTimestamp(Long timestamp);
}
