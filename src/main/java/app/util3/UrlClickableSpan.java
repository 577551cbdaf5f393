/*
 * Clickable text span that hands its stored URL to a callback when tapped;
 * DisplayUtils.replaceUrlSpans creates these.
 */
package app.util3;

import android.text.style.ClickableSpan;
import android.view.View;

public class UrlClickableSpan extends ClickableSpan {
    public String mUrl;
    public LinkClickCallback mListener;

    public UrlClickableSpan(String url, LinkClickCallback listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener, a click does nothing.
        if (mListener != null) {
            mListener.onUrlClick(mUrl);
        }
    }

    public interface LinkClickCallback {
        void onUrlClick(String url);
    }
}
