package com.ls.dailysteals.ui.view.email;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Helper movement method to make proper call for email clickable span.
 * 
 * <p>
 * We use this method movement to set EmailURLSpan for emails inside of a text.
 */
public class EmailMovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
        // Every plain URLSpan is swapped for an EmailURLSpan over the same range and flags before
        // the touch is handled, so the click that follows reaches the email-aware span.
        ClickableSpan[] link = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
        for (ClickableSpan clickableSpan : link) {
            // Spans that are already EmailURLSpan are skipped, so repeated touches never wrap a
            // span twice.
            if (!(clickableSpan instanceof EmailURLSpan) && clickableSpan instanceof URLSpan) {
                EmailURLSpan emailURLSpan = new EmailURLSpan((URLSpan) clickableSpan);
                buffer.setSpan(emailURLSpan, buffer.getSpanStart(clickableSpan), buffer.getSpanEnd(clickableSpan),
                        buffer.getSpanFlags(clickableSpan));
                buffer.removeSpan(clickableSpan);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
