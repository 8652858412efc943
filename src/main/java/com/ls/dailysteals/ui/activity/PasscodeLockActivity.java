/*
 * Lets the user set, change or remove an app passcode kept in AppPreferences, driven by a
 * three-state machine. A saved code must first be entered correctly; then a new code is entered
 * and confirmed, and a match saves it, shows a toast and closes the screen. A checkbox turns the
 * lock on or off: checking it starts new-code entry, and unchecking it while a code is saved asks
 * for confirmation before clearing it. Entries arrive at passCodeListener, which acts on
 * currentState and then clears the keypad.
 */
package com.ls.dailysteals.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.AppPreferences;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.view.PasscodeViewController;

public class PasscodeLockActivity extends BaseFragmentActivity {


	/**
	 * STATE_ENTER_CODE checks the saved code, STATE_ENTER_NEW_CODE records a candidate, and
	 * STATE_CONFIRM_CODE must match that candidate before it is saved.
	 */
	private enum ScreenStates {
		STATE_ENTER_CODE, STATE_ENTER_NEW_CODE, STATE_CONFIRM_CODE
	}

	private ScreenStates currentState;
	private PasscodeViewController passcodeController;
	/**
	 * Candidate code carried from the new-code state into the confirm state; it is only assigned
	 * in STATE_ENTER_NEW_CODE.
	 */
	private String newPasscode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
	}

	private void initViews() {
		final String passcodeSaved = AppPreferences.getInstance().getPasscode();
		this.currentState = ScreenStates.STATE_ENTER_CODE;

		this.passcodeController = new PasscodeViewController(findViewById(R.id.passcodePanel));
		passcodeController.setPassCodeListener(this.passCodeListener);
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);

		// With nothing saved the keypad stays disabled, so no entry can arrive until checking the
		// box enables it and switches to new-code entry, replacing the STATE_ENTER_CODE set above.
		if(passcodeSaved == null) {
			// no passcode saved. Lets create one first, disable buttons
			this.passcodeController.enable(false);
			checkBox.setChecked(false);
		} else {
			// A saved code also disables the checkbox, so the lock cannot be switched off until
			// the current code has been entered correctly.
			this.setStateEnterCode();
		}

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				// The keypad is enabled exactly when the box is checked, whether the change came
				// from the user or from code.
				PasscodeLockActivity.this.passcodeController.enable(isChecked);
                // if unchecked, ask to confirm disabling an existing passcode
				if(!isChecked) {

                    String passcode = AppPreferences.getInstance().getPasscode();

                    if(passcode !=null ) {
                        showConfirmDialog();
                    }
				} else {
					PasscodeLockActivity.this.setStateEnterNewCode();
				}
			}
		});
	}

	private void setStateEnterCode() {

		this.currentState = ScreenStates.STATE_ENTER_CODE;
		this.updateMessage("Enter Current Code");
		this.enableCheckBox(false);
	}

	private void setStateEnterNewCode() {
		this.currentState = ScreenStates.STATE_ENTER_NEW_CODE;
		this.updateMessage("Please enter a new passcode");
		this.enableCheckBox(true);

	}

	private void setStateConfirmCode() {
		this.currentState = ScreenStates.STATE_CONFIRM_CODE;
		this.updateMessage("Confirm Code");
		this.enableCheckBox(true);

	}

	private void updateMessage(String message) {
		TextView textView = (TextView)findViewById(R.id.textMessage);
		// Resets the bold red style that showError applies, so ordinary prompts do not keep
		// looking like errors.
		textView.setTypeface(Typeface.DEFAULT);
		textView.setTextColor(Color.BLACK);
		textView.setText(message);
	}

	private void showError() {

		TextView textView = (TextView)findViewById(R.id.textMessage);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.RED);

		textView.setText("Wrong PIN");


	}

	private PasscodeViewController.IPasscodeListener passCodeListener = new PasscodeViewController.IPasscodeListener() {
		@Override
		public void onPasscodeEntered(String passcodeEntered) {

			String passcodeSaved = AppPreferences.getInstance().getPasscode();

			switch (PasscodeLockActivity.this.currentState) {

				case STATE_ENTER_CODE:
					// Example: with 1234 saved, entering 1234 moves on to new-code entry; any
					// other entry shows Wrong PIN and the state stays the same.
					if(passcodeEntered.equals(passcodeSaved))
						PasscodeLockActivity.this.setStateEnterNewCode();
					else
						PasscodeLockActivity.this.showError();
					break;
				case STATE_ENTER_NEW_CODE:
					PasscodeLockActivity.this.setStateConfirmCode();
					newPasscode = passcodeEntered;
					break;
				case STATE_CONFIRM_CODE:
					// Example: entering 5678 and then 5678 saves 5678; entering 5678 and then 5670
					// shows Wrong PIN and stays in confirm, still comparing against 5678.
					if(PasscodeLockActivity.this.newPasscode.equals(passcodeEntered)) {
						AppPreferences.getInstance().setPasscode(passcodeEntered);
						PasscodeLockActivity.this.showLockEnabled();
						PasscodeLockActivity.this.finish();
					} else {
						PasscodeLockActivity.this.showError();
					}
					break;
			}

			// Runs after every branch, so the keypad is emptied whether the entry was accepted or
			// rejected.
			PasscodeLockActivity.this.passcodeController.clear();

		}
	};

	private void enableCheckBox(boolean enable) {
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
		checkBox.setEnabled(enable);
	}

	private void showConfirmDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("")
				.setMessage(getString(R.string.are_you_sure_you_want_to_disable_the_passcode))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
                        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
                        // The box is already unchecked here, so this fires no listener call; the
                        // saved passcode is then removed.
                        checkBox.setChecked(false);
                        AppPreferences.getInstance().setPasscode(null);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
                        CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
                        // Re-checking the box fires the checked listener, which re-enables the
                        // keypad and moves to new-code entry.
                        checkBox.setChecked(true);
                    }
				});

		dialog.create().show();
	}

    @Override
    protected int getContentView() {
        return R.layout.activity_passcode_lock;
    }

    private void showLockEnabled() {
        Toast.makeText(this, R.string.passcode_lock_enabled, Toast.LENGTH_LONG).show();
    }

	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		// No main fragment class is given; the views used here are looked up in the
		// activity_passcode_lock layout returned by getContentView.
		return null;
	}
}
