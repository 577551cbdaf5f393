/*
 * Single no-argument method named onStart2, so a lambda can implement it.
 */
package app.callback;

public interface StartListener {
    void onStart2();
}
