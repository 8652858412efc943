/*
 * Shows orders in a spinner, labeling each closed and drop-down row with the order's item title
 * and its date. Because no columns are mapped, the base cursor adapter only inflates the rows and
 * places the cursor. Both view methods then build the label from the current row.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.orders.Item;

import java.io.IOException;

import org.json.JSONException;

public class OrdersSpinnerAdapter extends SimpleCursorAdapter {
	
	public OrdersSpinnerAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c, new String[]{}, new int[]{}, 0);
		// Drop-down rows use a separate layout, which is filled below through the
		// textDropdownSpinner view.
		setDropDownViewResource(R.layout.item_spinner_dropdown_view);
	}

	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		int itemIndex = mCursor.getColumnIndex("id");
		// The "id" column is stored as text and must hold a whole number, or parseLong throws.
		return Long.parseLong(mCursor.getString(itemIndex));
	}

	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		int itemIndex = mCursor.getColumnIndex("id");
		return mCursor.getString(itemIndex);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Any parse failure leaves the label as the layout or recycled view had it.
		try {
			int indexItem = mCursor.getColumnIndex("item");
			int indexDate = mCursor.getColumnIndex("date");
			
			Item item = (Item) ResourceParser.deserialize(mCursor.getBlob(indexItem));		
			String date = mCursor.getString(indexDate);
			// For an item titled "Watch", the label is "Watch | " followed by the date text as
			// stored.
			String title = item.getTitle() + " | " + date;
			
			TextView tvTitle = (TextView) view.findViewById(R.id.textSpinner);
			tvTitle.setText(title);

		} catch (IOException | ClassNotFoundException | JSONException e) {
			/*ignore*/
		}
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Mirrors getView but writes to the drop-down layout's text view.
		View view = super.getDropDownView(position, convertView, parent);
		try {
			int indexItem = mCursor.getColumnIndex("item");
			int indexDate = mCursor.getColumnIndex("date");
			
			Item item = (Item) ResourceParser.deserialize(mCursor.getBlob(indexItem));		
			String date = mCursor.getString(indexDate);
			String title = item.getTitle() + " | " + date;
			
			TextView tvTitle = (TextView) view.findViewById(R.id.textDropdownSpinner);
			tvTitle.setText(title);

		} catch (IOException | ClassNotFoundException | JSONException e) {
			/*ignore*/
		}
		return view;
	}

}
