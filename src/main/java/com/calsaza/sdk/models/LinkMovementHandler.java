package com.calsaza.sdk.models;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for a TextView whose links the dialog opens itself: a tap on a link goes to the
 * LinkListener with the link's URL instead of starting a browser.
 */
public class LinkMovementHandler extends LinkMovementMethod {

    public interface LinkListener {
        void onLinkClick(String url, LinkSpan span);

        void onLinkClick(String url);
    }

    /**
     * The link that was tapped.
     */
    public static class LinkSpan extends URLSpan {
        public LinkSpan(String url) {
            super(url);
        }
    }

    private final LinkListener listener;

    public LinkMovementHandler(LinkListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        listener.onLinkClick(links[0].getURL(), new LinkSpan(links[0].getURL()));
        return true;
    }
}
