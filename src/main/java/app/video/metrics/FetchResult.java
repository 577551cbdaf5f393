/*
 * Wraps a response body; hasBody is true only for non-null, non-empty text, and isError always
 * returns false.
 */
package app.video.metrics;

import android.text.TextUtils;

import java.io.Serializable;

public class FetchResult implements Serializable {
    public String body;

    public FetchResult(String body) {
        this.body = body;
    }

    public boolean hasBody() {
        return !TextUtils.isEmpty(this.body);
    }

    public boolean isError() {
        return false;
    }
}
