package com.ls.dailysteals.ui.adapter;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ls.dailysteals.R;

/**
 * Keeps one selected row of an adapter highlighted.
 */
public abstract class SelectedChoiceHelper {

    private int selected = AdapterView.INVALID_POSITION;

    protected abstract BaseAdapter getBaseAdapter();

    public void setSelection(int position) {
        selected = position;
        getBaseAdapter().notifyDataSetChanged();
    }

    /**
     * The background resource of the row at the position.
     */
    public int getViewColor(int position) {
        return position == selected ? R.color.holo_light_orange_selected : R.color.transparent;
    }
}
