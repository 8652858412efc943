package com.ls.dailysteals.ui.view.email;

import android.content.Context;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ls.dailysteals.R;
import com.ls.dailysteals.util.Utils;

/**
 * Span that shows email address with hyperlink.
 * 
 * <p>
 * If user clicks on email if it's possible it will opens email client, but if it's not possible it will show toast
 * with proper message.
 */
public class EmailURLSpan extends URLSpan {

    /**
     * Wrapped {@link URLSpan} instance.
     */
    private URLSpan urlSpan;

    /**
     * The wrapped span supplies the URL, type id and parcel data, so this span behaves like the
     * original apart from onClick.
     */
    public EmailURLSpan(final URLSpan urlSpan) {
        super(urlSpan.getURL());
        this.urlSpan = urlSpan;
    }

    @Override
    public int getSpanTypeId() {
        return urlSpan.getSpanTypeId();
    }

    @Override
    public int describeContents() {
        return urlSpan.describeContents();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        urlSpan.writeToParcel(dest, flags);
    }

    @Override
    public String getURL() {
        return urlSpan.getURL();
    }

    @Override
    public void onClick(final View widget) {
        // The URL is opened only when Utils.hasHandler reports a handler for it; otherwise a
        // centered long toast asks the user to set up an email client.
        if (Utils.hasHandler(getURL())) {
            super.onClick(widget);
        } else {
            Context context = widget.getContext();
            Toast toast = Toast.makeText(context, context.getString(R.string.set_up_your_email_client), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
