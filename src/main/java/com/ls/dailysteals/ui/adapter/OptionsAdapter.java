/*
 * Adapts a list of Option objects for a spinner, showing each option's text in both a closed
 * layout and a drop-down layout. The list is kept as given, so changes to it show after
 * notifyDataSetChanged.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.resource.element.Option;

import java.util.List;

/**
 * Deal or return options by their text; an option's id, a number, is its item id.
 */
public class OptionsAdapter extends BaseAdapter {
    private List<Option> options;
    private LayoutInflater inflater;

    public OptionsAdapter(Context context, List<Option> options) {
        inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Option getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the option id as a long, so "42" gives 42. An id that is not a number makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(getItem(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and inflates a view only otherwise. The text is set
        // in both cases, so a recycled row shows this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_view, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textSpinner)).setText(getItem(position).getText());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner_dropdown_view, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textDropdownSpinner)).setText(getItem(position).getText());
        return convertView;
    }
}
