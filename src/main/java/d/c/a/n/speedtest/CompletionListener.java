/*
 * Callback that runs when a speed test finishes.
 */
package d.c.a.n.speedtest;

public interface CompletionListener {
	void onComplete();
}
