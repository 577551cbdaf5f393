/*
 * Callback that receives one boxed long value, which may be null.
 */
package app.grade.ui;

public interface LongValueCallback {
    void onLongValue(Long result);
}
