/*
 * A URLSpan whose click is handed to an optional listener together with the span's URL, in place
 * of the default handling.
 */
package app.share;

import android.text.style.URLSpan;
import android.view.View;

public class LinkSpan extends URLSpan {

    public interface SpanClickListener {
        void onLinkClick(View view, String content);
    }

    private SpanClickListener listener;

    public LinkSpan(String url) {
        super(url);
    }

    public void setClickListener(SpanClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, a click does nothing, because the superclass handling is never called.
     */
    public void onClick(View view) {
        if (listener != null) {
            listener.onLinkClick(view, getURL());
        }
    }
}
