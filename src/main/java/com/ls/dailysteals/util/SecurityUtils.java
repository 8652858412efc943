/*
 * Sends the user to a passcode screen when the app is re-entered with a passcode stored. Also
 * checks password strength on an input field and shows the first rule that fails as that field's
 * error.
 */
package com.ls.dailysteals.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.AppPreferences;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.ui.activity.EnterPasscodeActivity;

/**
 * Helper class for passcode and password validation processing
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Opens the passcode screen only when a passcode is saved and the app is not on the
     * foreground. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that screen to the top
     * instead of stacking another one.
     */
    public static void grantAccess(Activity sourceActivity) {
        boolean isAppOnForeground = DSApplication.isOnForeground();
        String passcode = AppPreferences.getInstance().getPasscode(); 
        if (passcode != null && !isAppOnForeground) { 
            Intent enterPasscodeIntent = new Intent(sourceActivity, EnterPasscodeActivity.class);
            enterPasscodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sourceActivity.startActivity(enterPasscodeIntent);
        }
    }
    
    public static class PasswordPolicy {

        private final Context context;
        private static final int MIN_LENGTH = 4;
        
        public PasswordPolicy() {
            context = DSApplication.getAppContext();
        }

        /**
         * Length is checked before digits, so only one error shows at a time; a password that
         * passes clears any earlier error.
         */
        public boolean isStrong(EditText editText) {
            String pwd = editText.getText().toString();
            if (!validateLength(pwd)) {
                editText.setError(context.getString(R.string.login_err_minimum_length_of_password));
                return false;
            }
            if (!hasDigits(pwd)) {
                editText.setError(context.getString(R.string.login_err_password_should_contain_digits));
                return false;
            }
            editText.setError(null);
            return true;
        }

        private boolean validateLength(String pwd) {
            // Strictly greater than MIN_LENGTH, so a four-character password fails and a
            // five-character one passes.
            return pwd.length() > MIN_LENGTH;
        }

        private boolean hasDigits(String pwd) {
            int length = pwd.length();
            for (int i = 0; i < length; i++) {
                // Character.isDigit also accepts non-ASCII digits, not only 0 to 9.
                if (Character.isDigit(pwd.charAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
