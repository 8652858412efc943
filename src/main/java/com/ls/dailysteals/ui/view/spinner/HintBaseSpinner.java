/*
 * Shows exactly one child, which is either a hint row or the adapter's view for the selected
 * position; showSelection rebuilds it on every change. A tap opens an AlertDialog whose
 * single-choice list is built from the adapter's drop-down rows. Choosing a row closes the dialog
 * and hands the position to pick, which updates the selection and tells the listener. setAdapter
 * moves the inherited data-set observer from the old adapter to the new one, so changes in the
 * adapter keep the shown row in step.
 */
package com.ls.dailysteals.ui.view.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ls.dailysteals.R;

/**
 * A spinner that shows its hint until the user picks an item from the list it opens when tapped.
 */
public class HintBaseSpinner extends HintAdapterView<SpinnerAdapter> {

    private SpinnerAdapter adapter;
    private CharSequence prompt;

    public HintBaseSpinner(Context context, AttributeSet attrs) {
        // The two-argument constructor uses the app's baseSpinnerStyle attribute as the default
        // style.
        this(context, attrs, R.attr.baseSpinnerStyle);
    }

    public HintBaseSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // At this point no adapter is set and the selection is INVALID_POSITION, so this puts the
        // hint row in place from the start.
        showSelection();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering here stops a replaced adapter's changes from resetting or redrawing
            // this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // With no hint and a non-empty adapter this selects position 0; otherwise the hint shows.
        resetSelection();
    }

    /**
     * The title of the list; the hint is used when there is none.
     */
    public void setPrompt(CharSequence prompt) {
        this.prompt = prompt;
    }

    @Override
    protected void showSelection() {
        // Removing the old row first keeps the frame at a single child, which pick reads as
        // getChildAt(0).
        removeAllViews();
        final View view;
        if (isHintVisible()) {
            TextView text = (TextView) LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_spinner_item, this, false);
            text.setText(getHint());
            // Using the text view's hint colours makes the hint look like a placeholder rather
            // than a chosen value.
            text.setTextColor(text.getHintTextColors());
            view = text;
        } else {
            // No convertView is passed in, so the adapter builds a fresh view on each change.
            view = adapter.getView(getSelectedItemPosition(), null, this);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // A true result from super means an OnClickListener already handled the tap, so no dialog
        // opens. The list also needs the view to be enabled and the adapter to hold at least one
        // item.
        if (!handled && isEnabled() && adapter != null && adapter.getCount() > 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle(prompt != null ? prompt : getHint())
                    .setSingleChoiceItems(new DropDownAdapter(), getSelectedItemPosition(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // pick ignores the row that is already selected, so choosing
                                    // it again closes the dialog without telling the listener.
                                    pick(which);
                                }
                            })
                    .show();
            handled = true;
        }
        return handled;
    }

    /**
     * The list shows the adapter's drop-down rows.
     */
    private class DropDownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use getDropDownView, so the open list can look different from the collapsed
            // spinner.
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
