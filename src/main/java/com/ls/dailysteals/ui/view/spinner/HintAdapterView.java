package com.ls.dailysteals.ui.view.spinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A view over an adapter with one selected item, or none while its hint shows. Without a hint the
 * first item is selected, as in a plain spinner. The listener hears only the user's picks, never a
 * selection made in code.
 */
public abstract class HintAdapterView<T extends Adapter> extends FrameLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(HintAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(HintAdapterView<?> parent);
    }

    private OnItemSelectedListener listener;
    private CharSequence hint;
    private int selected = AdapterView.INVALID_POSITION;

    /**
     * Drops a selection that is no longer in the adapter.
     */
    protected final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (selected >= getCount()) {
                resetSelection();
                if (isHintVisible() && listener != null) {
                    listener.onNothingSelected(HintAdapterView.this);
                }
            } else {
                showSelection();
            }
        }
    };

    public HintAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /**
     * Shows the selected item, or the hint when there is none.
     */
    protected abstract void showSelection();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    protected CharSequence getHint() {
        return hint;
    }

    /**
     * The hint shows until the user picks an item.
     */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        resetSelection();
    }

    public boolean isHintVisible() {
        return selected == AdapterView.INVALID_POSITION;
    }

    /**
     * Called by subclasses after the adapter changed.
     */
    protected void resetSelection() {
        selected = hint == null && getCount() > 0 ? 0 : AdapterView.INVALID_POSITION;
        showSelection();
    }

    /**
     * A position outside the adapter brings the hint back.
     */
    public void setSelection(int position) {
        selected = position >= 0 && position < getCount() ? position : AdapterView.INVALID_POSITION;
        showSelection();
    }

    /**
     * The user's pick; the listener is told only when it changes the selection.
     */
    protected void pick(int position) {
        if (position != selected) {
            setSelection(position);
            if (listener != null) {
                listener.onItemSelected(this, getChildAt(0), position, getSelectedItemId());
            }
        }
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public long getSelectedItemId() {
        return isHintVisible() ? AdapterView.INVALID_ROW_ID : getAdapter().getItemId(selected);
    }

    /**
     * Null while the hint shows.
     */
    public Object getSelectedItem() {
        return isHintVisible() ? null : getAdapter().getItem(selected);
    }

    private int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }
}
