/*
 * Binds rows of the heist-collection query cursor. It strikes through the retail price once per
 * created view, prefixes both prices with "$" on each bind, loads the thumbnail from the network
 * without resizing it, and shows a sold-out badge from the row's flag. getTime gives the remaining
 * time from the row's timer and timestamp.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.provider.DSProviderData;

public class HeistCollectionAdapter extends SelectedChoiceAdapter {

	public HeistCollectionAdapter(Activity ctx, int layout, int[] to) {
		super(ctx, layout, null, DSProviderData.HeistCollectionQuery.PROJECTION, to, 0);
	}

	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getString(DSProviderData.HeistCollectionQuery.ID);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		TextView rpView = (TextView) view.findViewById(R.id.retail_price);
		// The flag stays on the view, so recycled views keep the strike-through without setting it
		// again in bindView.
		rpView.setPaintFlags(rpView.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		return view;
	}
	
	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		View view = super.bindView(position, convertView, parent);
		TextView rpView = (TextView) view.findViewById(R.id.retail_price);
		TextView pView = (TextView) view.findViewById(R.id.price);
		// Prepends to the text super.bindView has just set for this row.
		rpView.setText("$" + rpView.getText());
		pView.setText("$" + pView.getText());
		NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.thumb);
		NetworkImageUtils.load(imageView, readImageSrc());
		
		
		
		ImageView ivSoldOut = (ImageView) view.findViewById(R.id.sold_out);
		
		if(isSoldOut()){
			ivSoldOut.setVisibility(View.VISIBLE);
		}
		else{
			ivSoldOut.setVisibility(View.GONE);
		}
		
		
		return view;
	}

	private boolean isSoldOut() {

		// Only a value parsing to 1 means sold out; empty, non-numeric or other values give false,
		// and parse errors are only printed.
		String soldOutStr = mCursor.getString(DSProviderData.HeistCollectionQuery.SOLD_OUT);

		boolean isSoldOut = false;

		if (!TextUtils.isEmpty(soldOutStr)) {

			try {
				int state = Integer.parseInt(soldOutStr);
				isSoldOut = state == 1;
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}

		}

		return isSoldOut;
	}

	public long getTime(){
			long timerValue = readTimer();
			long timestamp = readTimestamp();
			// Timer minus the time elapsed since the timestamp, not clamped: timer 5000, timestamp
			// 0 and elapsedRealtime 8000 give -3000.
			return timerValue - (SystemClock.elapsedRealtime() - timestamp);
	}

	

	private long readTimer() {
		return mCursor.getLong(DSProviderData.HeistCollectionQuery.TIMER);
	}

	private long readTimestamp() {
		return mCursor.getLong(DSProviderData.HeistCollectionQuery.TIMESTAMP);
	}

	protected String readImageSrc() {
		return mCursor.getString(DSProviderData.HeistCollectionQuery.IMAGE_SRC);
	}

}
