/*
 * Spinner adapter over a list of string resource ids: each position shows the resolved text, using
 * one layout for the closed spinner and another for its dropdown rows.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.dailysteals.R;

import java.util.List;

public class SubjectSpinnerAdapter extends BaseAdapter {
	private List<Integer> list;
	private LayoutInflater inflater;

	public SubjectSpinnerAdapter(Context context, List<Integer> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Integer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the string resource id itself, so equal ids in the list give equal item
		// ids.
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Resolves the id through the inflater's context, so the text follows that context's
		// resources.
		String text = inflater.getContext().getString(getItem(position));
		if(convertView == null){
			// A recycled view keeps its layout and only its text is replaced.
			convertView = inflater.inflate(R.layout.item_spinner_view, null);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.textSpinner);
		textView.setText(text);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		String text = inflater.getContext().getString(getItem(position));
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_spinner_dropdown_view, null);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.textDropdownSpinner);
		textView.setText(text);
		return convertView;
	}

}
