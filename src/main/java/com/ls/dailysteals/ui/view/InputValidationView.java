/*
 * Compound input widget that inflates a title, an edit field and an error label into itself and
 * checks the field's text with a pluggable Validator. Errors show at once through
 * isValid(boolean), or later through isValid(long), which posts a Runnable on a Handler that a
 * direct setError, focus loss or detach cancels. Losing focus validates the field and then
 * forwards the event to an outside listener. Title, text, error and focus are packed into a Bundle
 * on save and pushed back into the children on restore.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls.dailysteals.R;

public class InputValidationView extends LinearLayout {
    /**
     * Delay in milliseconds, the unit isValid(long) hands to Handler.postDelayed; 2000 delays the
     * error by two seconds.
     */
    public static final int DEFAULT_TIMEOUT = 2000;
    private static final String INSTANCE_STATE = "instance.state";
    private static final String TITLE_STATE = "title.state";
    private static final String FIELD_STATE = "field.state";
    private static final String ERROR_STATE = "error.state";
    private static final String FOCUSED_STATE = "focused.state";

    /**
     * Fires on timeoutHandler after the delay and reads the message at that moment, so a validator
     * must still be set then or getErrorMessage throws.
     */
    private Runnable timeoutCallback = new Runnable() {
        @Override
        public void run() {
            inputField.setError(getErrorMessage());
        }
    };
    private TextView titleView;
    private InputValidationEditText inputField;
    private TextView errorView;
    private Validator validator;
    private Handler timeoutHandler;
    private OnFocusChangeListener focusChangeListener;

    public InputValidationView(Context context) {
        this(context, null);
    }

    public InputValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_input_validation, this);
        findViews(view);

        // In the layout editor the title and field are swapped for fresh instances that are not
        // added to this layout.
        if (isInEditMode()) {
            titleView = new TextView(context);
            inputField = new InputValidationEditText(context);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputValidationView);
        setTitle(typedArray.getString(R.styleable.InputValidationView_title));
        setText(typedArray.getString(R.styleable.InputValidationView_android_text));

        // Without the attribute the field keeps its own input type, so it can still be typed into.
        setInputType(typedArray.getInt(R.styleable.InputValidationView_android_inputType, inputField.getInputType()));
        setHint(typedArray.getString(R.styleable.InputValidationView_android_hint));

        // A default of 0 leaves the field's filters untouched, as setMaxLength ignores values of 0
        // or less.
        setMaxLength(typedArray.getInt(R.styleable.InputValidationView_android_maxLength, 0));
        setMaxLength(typedArray.getInt(R.styleable.InputValidationView_android_maxLength, 0));

        typedArray.recycle();
        initView();
    }

    /**
     * Checks each view in turn without showing errors and stops at the first invalid one; an empty
     * argument list returns true. Every view must have a validator set.
     */
    public static boolean isValid(InputValidationView... inputValidationViews) {
        for (InputValidationView validationView : inputValidationViews) {
            if (!validationView.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key so the Bundle can carry this view's
        // extra fields alongside it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putString(TITLE_STATE, titleView.getText().toString());
        bundle.putString(FIELD_STATE, inputField.getText().toString());
        bundle.putString(ERROR_STATE, errorView.getText().toString());
        bundle.putBoolean(FOCUSED_STATE, inputField.isFocused());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle produced by onSaveInstanceState is unpacked; any other Parcelable goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            titleView.setText(bundle.getString(TITLE_STATE));
            inputField.setText(bundle.getString(FIELD_STATE));
            setError(bundle.getString(ERROR_STATE));
            if (bundle.getBoolean(FOCUSED_STATE)) {
                inputField.requestFocus();
            }
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setEnabled(boolean enabled) {
        inputField.setEnabled(enabled);
    }

    private void findViews(View view) {
        // Child ids are cleared so several instances can share a screen without id clashes, and
        // the framework then skips saving child state itself, leaving this view's Bundle to carry
        // it.
        view.findViewById(R.id.rootContainer).setId(View.NO_ID);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setId(View.NO_ID);

        inputField = (InputValidationEditText) view.findViewById(R.id.field);
        inputField.setId(View.NO_ID);

        errorView = (TextView) view.findViewById(R.id.error);
        errorView.setId(View.NO_ID);
    }

    private void initView() {
        initInputField();
        initTimeoutHandler();
    }

    private void initInputField() {
        inputField.setErrorView(errorView);
        inputField.setOnFocusChangeListener(new OnFocusValidator());
    }

    private void initTimeoutHandler() {
        timeoutHandler = new Handler();
    }

    public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        inputField.addTextChangedListener(textWatcher);
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Throws IllegalArgumentException when no validator is set; otherwise passes the field's
     * current text to it.
     */
    private boolean validate() {
        if (this.validator == null) {
            throw new IllegalArgumentException("Validator == null");
        }

        return this.validator.validate(inputField.getText());
    }

    public String getErrorMessage() {
        if (this.validator == null) {
            throw new IllegalArgumentException("Validator == null");
        }

        return this.validator.getErrorMessage();
    }

    /**
     * Used on focus loss: shows or clears the error right away and drops any delayed error still
     * queued.
     */
    private boolean validateAndClearTimeout() {
        boolean valid = isValid(true);
        clearErrorCallback();
        return valid;
    }

    private boolean isValid() {
        return validate();
    }

    /**
     * Validates now. With setErrorView true an invalid result shows the validator's message; every
     * other case, including invalid with false, clears the error.
     */
    public boolean isValid(boolean setErrorView) {
        boolean valid = validate();
        if (!isValid() && setErrorView) {
            setError(getErrorMessage());
        } else {
            // Clears the shown error and cancels any scheduled one
            setError((String) null);
        }

        return valid;
    }

    /**
     * Invalid text with a timeout of 2000 schedules the message two seconds later, replacing any
     * earlier schedule, unless setError, focus loss or detach removes it first; valid text clears
     * the error at once.
     */
    public boolean isValid(long timeout) {
        boolean valid = validate();
        if (!isValid()) {
            // Error will be triggered on callback (after some timeout)
            setError(timeout);
        } else {
            // Always clear the callback (to cancel scheduled error) if there is no error
            setError((String) null);
        }

        return valid;
    }

    public boolean requestFocusToField() {
        return inputField.requestFocus();
    }

    public void setTitle(CharSequence title) {
        // Null or empty hides the title with GONE so it takes no space; the old text stays, so
        // getTitle still returns it.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    public void setMaxLength(int length) {
        // Replaces every existing filter with one length filter, so 5 cuts input at five
        // characters; 0 or less changes nothing.
        if (length > 0) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(length);
            inputField.setFilters(fArray);
        }
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(int resId) {
        Context context = titleView.getContext();
        String title = context.getString(resId);
        setTitle(title);
    }

    public int getInputType() {
        return inputField.getInputType();
    }

    public void setInputType(int type) {
        inputField.setInputType(type);
    }

    public void setHint(CharSequence hint) {
        inputField.setHint(hint);
    }

    public CharSequence getHint() {
        return inputField.getHint();
    }

    public void setHint(int resId) {
        inputField.setHint(resId);
    }

    public void setText(CharSequence text) {
        inputField.setText(text);
    }

    public CharSequence getText() {
        return inputField.getText();
    }

    public void setText(int resId) {
        inputField.setText(resId);
    }

    /**
     * Unlike setError(CharSequence), this does not cancel a pending delayed error, which may later
     * replace the one set here.
     */
    public void setError(CharSequence error, Drawable icon) {
        inputField.setError(error, icon);
    }

    private void setError(long timeout) {
        runError(timeout);
    }

    public CharSequence getError() {
        return inputField.getError();
    }

    /**
     * Cancels any delayed error first so the queued callback cannot overwrite this one; null
     * clears the error.
     */
    public void setError(CharSequence error) {
        clearErrorCallback();
        inputField.setError(error);
    }

    /**
     * Removes the previous post before scheduling, so only the latest timeout can fire.
     */
    private void runError(long timeout) {
        clearErrorCallback();
        timeoutHandler.postDelayed(timeoutCallback, timeout);
    }

    private void clearErrorCallback() {
        if (timeoutCallback != null && timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutCallback);
        }
    }

    public EditText getInput() {
        return inputField;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending callback so it does not run once the view is off the window.
        clearErrorCallback();
        super.onDetachedFromWindow();
    }

    public static abstract class Validator {
        public abstract boolean validate(CharSequence charSequence);

        /**
         * The default null message means a failed check clears the error rather than showing one.
         */
        public String getErrorMessage() {
            return null;
        }
    }

    private class OnFocusValidator implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when the field loses focus and a validator is set; the outside
            // listener is called on every change and receives this compound view, not the inner
            // field.
            if (validator != null && !hasFocus) {
                validateAndClearTimeout();
            }
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(InputValidationView.this, hasFocus);
            }
        }
    }
}
