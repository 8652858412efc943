/*
 * Full-screen lock screen that asks for a PIN and compares it with the passcode stored in
 * AppPreferences. A match shows a toast, sets RESULT_OK and finishes; a mismatch shows a red Wrong
 * PIN message and clears the entry for another try. Back never returns to the previous screen: the
 * key handler sends the user home and the back press handler does nothing. Each stop asks
 * DSApplication to recheck whether the app is in the foreground.
 */
package com.ls.dailysteals.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.AppPreferences;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.ui.view.PasscodeViewController;
import com.ls.dailysteals.util.Utils;

import java.io.Serializable;

public class EnterPasscodeActivity extends SherlockActivity {
    private static Serializable clazz;
    private View mainView;
    private PasscodeViewController passcodeController;
    boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = getLayoutInflater().inflate(R.layout.activity_passcode_unlock, null);
        setContentView(mainView);
        setFullScreen(true);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DSApplication.checkIsOnForeground();
    }

    private void initViews() {
        passcodeController = new PasscodeViewController(findViewById(R.id.passcodePanel));
        passcodeController.setPassCodeListener(passcodeListener);
    }

    /**
     * Stays RESULT_CANCELED until a correct PIN is entered, and only that path calls setResult.
     */
    private int result = Activity.RESULT_CANCELED;
    private PasscodeViewController.IPasscodeListener passcodeListener = new PasscodeViewController.IPasscodeListener() {
        @Override
        public void onPasscodeEntered(String passcode) {
            String passcodeSaved = AppPreferences.getInstance().getPasscode();
            // A saved passcode that is null never matches, because equals returns false for null.
            if (passcode.equals(passcodeSaved)) {
                result = Activity.RESULT_OK;
                showSuccess();
                DSApplication.checkIsOnForeground();
                setResult(result);
                finish();
            } else {
                showError();
                passcodeController.clear();
            }
        }
    };

    private void showSuccess() {
        Toast.makeText(this, R.string.access_granted, Toast.LENGTH_SHORT).show();
    }

    private void showError() {
        TextView textView = (TextView) findViewById(R.id.textMessage);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.RED);
        textView.setText("Wrong PIN");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.goHome();
        }
        return true;
    }

    /**
     * Left empty so a back press never finishes this screen.
     */
    @Override
    public void onBackPressed() {
       
    }

    /**
     * Sets or clears the window FULLSCREEN flag, adds low profile on Honeycomb and later and
     * hidden navigation from ICS, and hides or shows the action bar to match; false resets the
     * visibility flags to 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setFullScreen(boolean fullscreen) {
        // set fullscreen mode as old way
        getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = fullscreen;

        // set fullscreen mode for systems newer than honeycomb
        if (Utils.hasHoneycomb()) {
            int visibility = fullscreen ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0;

            if (Utils.hasICS() && fullscreen) {
                visibility = visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            setUiVisibility(visibility);
        }

        ActionBar actionBar = getSupportActionBar();
        if (fullscreen) {
            actionBar.hide();
        } else {
            actionBar.show();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUiVisibility(int visibility) {
        // mainView is set in onCreate before setFullScreen runs, so this check only matters for an
        // earlier call.
        if (mainView != null) {
            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
            mainView.setSystemUiVisibility(visibility);
        }

    }

}
