/*
 * EditText that can show its error in a separate TextView set through setErrorView instead of the
 * platform popup, and marks the field with a right-side icon. The error view is expanded only
 * while the field has focus. Without an error view every error call falls back to EditText. A
 * focus listener installed in the constructors shows and hides the error as focus moves, then
 * forwards to any listener given through setOnFocusChangeListener.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.util.AnimUtils;

public class InputValidationEditText extends EditText {


    //region Fields
    private TextView tvError;
    /**
     * Holds the caller's listener, because the overridden setter stores it here instead of
     * replacing the internal one.
     */
    private OnFocusChangeListener focusChangeListener;

    //endregion

    //region Constructors

    public InputValidationEditText(Context context) {
        this(context, null);
    }

    public InputValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly, because the overridden setter would only store the listener and
        // never install it; the one-argument constructor reaches this by chaining.
        super.setOnFocusChangeListener(new FocusChangedListener());
    }

    public InputValidationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnFocusChangeListener(new FocusChangedListener());
    }

    //endregion

    //region Public Methods

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener pFocusChangeListener) {
        // The internal focus listener stays installed and calls this one after its own handling.
        focusChangeListener = pFocusChangeListener;
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // With an error view, non-empty text sets the message and icon but expands only if
        // focused; null or empty text collapses the view, clears it and removes the right icon.
        if (tvError != null) {
            if (!TextUtils.isEmpty(error)) {
                tvError.setText(error);
                setErrorIcon(icon);
                if (isFocused()) {
                    showError(true);
                }
            } else {
                showError(false);
                tvError.setText(null);
                setRightIcon(null);
            }
        } else {
            super.setError(error, icon);
        }
    }

    @Override
    public CharSequence getError() {
        return tvError != null ? tvError.getText() : super.getError();
    }

    @Override
    public void setError(CharSequence error) {
        if (tvError != null) {
            // Passes a null icon, so setErrorIcon uses the default indicator.
            setError(error, null);
        } else {
            super.setError(error);
        }
    }

    public void setErrorView(TextView errorView) {
        tvError = errorView;
    }

    //endregion

    //region Private Methods

    private void setErrorIcon(Drawable icon) {
        if (icon == null) {
            // Bounds are set by hand because setCompoundDrawables draws with the bounds a drawable
            // already has.
            icon = getContext().getResources().getDrawable(R.drawable.indicator_input_error);

            icon.setBounds(0, 0,
                    icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        setRightIcon(icon);
    }

    private void setRightIcon(Drawable icon) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // The other three compound drawables are kept in their order of left, top, right, bottom,
        // and only the right one is replaced.
        if (compoundDrawables != null) {
            setCompoundDrawables(
                    compoundDrawables[0],  // left
                    compoundDrawables[1],  // top
                    icon,
                    compoundDrawables[3]); // bottom
        } else {
            setCompoundDrawables(null,
                    null,
                    icon,
                    null);
        }

    }

    private void showError(boolean state) {
        if (tvError != null) {
            // It animates only when visibility must change, so repeated calls are no-ops; isShown
            // is also false while an ancestor is hidden.
            if (!tvError.isShown() && state) {
                AnimUtils.expand(tvError);
            } else if (tvError.isShown() && !state) {
                AnimUtils.collapse(tvError);
            }
        }
    }
    //endregion

    //region Inners

    private class FocusChangedListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (tvError != null) {
                if (hasFocus) {
                    // The error text is kept when focus leaves, so a stored error shows again the
                    // next time the field gains focus.
                    if (!TextUtils.isEmpty(tvError.getText()) && !tvError.isShown()) {
                        showError(true);
                    }
                } else {
                    if (!TextUtils.isEmpty(tvError.getText()) && tvError.isShown()) {
                        showError(false);
                    }
                }
            }

            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(view, hasFocus);
            }
        }
    }

    //endregion
}
