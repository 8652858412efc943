/*
 * EditText that reports it is not a text editor, so focusing it brings up no soft keyboard.
 */
package com.ls.dailysteals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoSKEditText extends EditText {
    public NoSKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
