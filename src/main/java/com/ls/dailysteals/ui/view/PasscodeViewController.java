/*
 * Drives a four-cell passcode pad inside a given view: ten digit buttons and a backspace all route
 * to onClick, which writes into the cell at currentCell and moves that cursor. Writing a digit
 * into the last cell hands the concatenated cells to the listener; further digits overwrite that
 * cell and notify again. clear resets cells and cursor, and enable calls it before toggling every
 * button and cell.
 */
package com.ls.dailysteals.ui.view;

import android.view.View;
import android.widget.EditText;

import com.ls.dailysteals.R;

public class PasscodeViewController implements View.OnClickListener {
    /**
     * Must match the four cell ids bound in findViews, which fill the array by fixed index.
     */
    public static final int CELLS_COUNT = 4;

    private final EditText[] inputs = new EditText[CELLS_COUNT];
    private View view;
    /**
     * Index of the cell the next digit goes into; nextCell and prevCell keep it within 0 to
     * CELLS_COUNT - 1.
     */
    private int currentCell;
    private IPasscodeListener passCodeListener;

    public PasscodeViewController(View view) {
        this.view = view;
        currentCell = 0;
        findViews();
    }

    private void findViews() {
        // Array order defines digit order in the built passcode.
        this.inputs[0] = (EditText) this.view.findViewById(R.id.editLock1);
        this.inputs[1] = (EditText) this.view.findViewById(R.id.editLock2);
        this.inputs[2] = (EditText) this.view.findViewById(R.id.editLock3);
        this.inputs[3] = (EditText) this.view.findViewById(R.id.editLock4);
        initViews();
    }

    private void initViews() {
        view.findViewById(R.id.buttonLock0).setOnClickListener(this);
        view.findViewById(R.id.buttonLock1).setOnClickListener(this);
        view.findViewById(R.id.buttonLock2).setOnClickListener(this);
        view.findViewById(R.id.buttonLock3).setOnClickListener(this);
        view.findViewById(R.id.buttonLock4).setOnClickListener(this);
        view.findViewById(R.id.buttonLock5).setOnClickListener(this);
        view.findViewById(R.id.buttonLock6).setOnClickListener(this);
        view.findViewById(R.id.buttonLock7).setOnClickListener(this);
        view.findViewById(R.id.buttonLock8).setOnClickListener(this);
        view.findViewById(R.id.buttonLock9).setOnClickListener(this);
        view.findViewById(R.id.buttonLockBackSpace).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each digit overwrites whatever the current cell holds before the cursor moves.
            case R.id.buttonLock1:
                this.inputs[this.currentCell].setText("1");
                nextCell();
                break;

            case R.id.buttonLock2:
                this.inputs[this.currentCell].setText("2");
                nextCell();
                break;

            case R.id.buttonLock3:
                this.inputs[this.currentCell].setText("3");
                nextCell();
                break;

            case R.id.buttonLock4:
                this.inputs[this.currentCell].setText("4");
                nextCell();
                break;

            case R.id.buttonLock5:
                this.inputs[this.currentCell].setText("5");
                nextCell();
                break;

            case R.id.buttonLock6:
                this.inputs[this.currentCell].setText("6");
                nextCell();
                break;

            case R.id.buttonLock7:
                this.inputs[this.currentCell].setText("7");
                nextCell();
                break;

            case R.id.buttonLock8:
                this.inputs[this.currentCell].setText("8");
                nextCell();
                break;

            case R.id.buttonLock9:
                this.inputs[this.currentCell].setText("9");
                nextCell();
                break;

            case R.id.buttonLock0:
                this.inputs[this.currentCell].setText("0");
                nextCell();
                break;
            case R.id.buttonLockBackSpace:
                // At the last cell holding a digit, backspace clears it without moving; otherwise
                // it steps back and clears that cell. After 1234, the first press clears cell 3,
                // the second finds it empty, moves to cell 2 and clears the 3. At cell 0 it stays
                // and clears cell 0.
                if (this.currentCell == (CELLS_COUNT - 1) && (this.inputs[this.currentCell].getText().length() != 0)) {
                    this.inputs[this.currentCell].setText("");
                } else {
                    prevCell();
                    this.inputs[this.currentCell].setText("");
                }
            default:
                break;
        }
    }

    private void nextCell() {
        // Advances up to the last cell; a digit written there triggers the completion check
        // instead. Tracing 1,2,3,4: the cursor reaches 3 after the third digit, and the fourth
        // fills cell 3 and reports 1234.
        if (this.currentCell < (CELLS_COUNT - 1)) {
            this.currentCell += 1;
        } else {
            checkIfCompleted();
        }
        this.inputs[this.currentCell].requestFocus();
    }

    private void prevCell() {
        if (this.currentCell > 0) {
            this.currentCell -= 1;
        }

        this.inputs[this.currentCell].requestFocus();
    }

    private void checkIfCompleted() {
        // With no listener set the digits are still stored but nobody is notified.
        if (this.passCodeListener != null) {
            if (this.currentCell == (CELLS_COUNT - 1)) {
                this.passCodeListener.onPasscodeEntered(buildPasscode());
            }
        }
    }

    private String buildPasscode() {
        // Empty cells add nothing, so when each cell holds one digit the result has exactly four
        // characters.
        StringBuilder stringBuilder = new StringBuilder();

        for (EditText input : this.inputs) {
            stringBuilder.append(input.getText().toString());
        }

        return stringBuilder.toString();
    }

    public void clear() {
        for (EditText input : this.inputs) {
            input.setText("");
        }

        this.currentCell = 0;
        this.inputs[0].requestFocus();
    }

    public void enable(boolean enabled) {
        // Input is wiped whether enabling or disabling.
        clear();

        this.view.findViewById(R.id.buttonLock0).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock1).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock2).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock3).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock4).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock5).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock6).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock7).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock8).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLock9).setEnabled(enabled);
        this.view.findViewById(R.id.buttonLockBackSpace).setEnabled(enabled);

        for (EditText input : this.inputs) {
            input.setEnabled(enabled);
        }
    }

    public void setPassCodeListener(IPasscodeListener passCodeListener) {
        this.passCodeListener = passCodeListener;
    }

    /**
     * Called with the concatenated cell text each time a digit lands in the last cell.
     */
    public interface IPasscodeListener {
        void onPasscodeEntered(String passcode);
    }
}
