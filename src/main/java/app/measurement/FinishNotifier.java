/*
 * Keeps a list of finish listeners with no duplicates, and calls onFinish on each one when
 * notifyFinish runs. Null listeners are ignored when adding or removing.
 */
package app.measurement;

import java.util.concurrent.CopyOnWriteArrayList;

abstract public class FinishNotifier implements FinishListenable {

    /**
     * Because this is copy-on-write, a listener can remove itself inside onFinish, and the loop
     * still walks the snapshot taken when it began.
     */
    public final CopyOnWriteArrayList<FinishListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addOnFinishListener(FinishListener listener) {
        if (listener == null)
            return;

        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifyFinish() {
        for (FinishListener finishListener : mListeners) {
            finishListener.onFinish();
        }
    }

    @Override
    public void removeOnFinishListener(FinishListener listener) {
        if (listener == null)
            return;

        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }
}
