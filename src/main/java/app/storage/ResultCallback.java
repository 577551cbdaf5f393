/*
 * Declares a callback handed a ResultEvent through onResult.
 */
package app.storage;

import sdk.event.ResultEvent;

public interface ResultCallback {
    void onResult(ResultEvent event);
}
