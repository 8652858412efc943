/*
 * Binds deal rows from the deals query cursor. It strikes through the retail price once when a
 * view is created and prefixes both prices with "$" on each bind. Each thumbnail gets a height set
 * by the screen width and is loaded from the network, and a sold-out badge is shown from the row's
 * flag. getTime gives the remaining time from the row's timer and timestamp.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.util.Utils;

public class DealsAdapter extends SelectedChoiceAdapter {
	
	
	/**
	 * Image height is display width divided by this; a 720 px wide display gives round(313.04) =
	 * 313 px.
	 */
	private static final float WIDTH_HEIGHT_FACTOR = 2.3f;
	
	/**
	 * Built on the first bind and reused for every later row.
	 */
	private LinearLayout.LayoutParams imgLayoutParams; 
	
		public DealsAdapter(Activity ctx, int layout, int[] to) {
			super(ctx, layout, null, DSProviderData.DealsQuery.PROJECTION, to, 0);
		}
		
		@Override
		public Object getItem(int position) {
			// Moves the cursor to the row and returns its id.
			mCursor.moveToPosition(position);
			return mCursor.getString(DSProviderData.DealsQuery.ID);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			TextView rpView = (TextView) view.findViewById(R.id.retail_price);
			// The strike-through flag stays on the view, so setting it once at creation covers
			// every later bind of a recycled view.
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
			bindImage(view);
			return view;
		}
		
		public long getTime(){
			long timerValue = readTimer();
			long timestamp = readTimestamp();
			// Timer minus the time elapsed since the timestamp; timer 60000, timestamp 1000 and
			// elapsedRealtime 21000 give 40000. It is not clamped, so it goes negative once the
			// time has run out.
			return timerValue - (SystemClock.elapsedRealtime() - timestamp);
		}
		
		private void bindImage(View view){
			NetworkImageView iv = (NetworkImageView) view.findViewById(R.id.thumb);
			
			
			if (imgLayoutParams == null) {
				Rect size = Utils.getDisplaySize((Activity)mContext);
				imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Math.round(size.width() / WIDTH_HEIGHT_FACTOR));
			}
			
			
			iv.setLayoutParams(imgLayoutParams);

			NetworkImageUtils.load(iv, readImageSrc());
			
			ImageView ivSoldOut = (ImageView) view.findViewById(R.id.sold_out);
			
			if(isSoldOut()){
				ivSoldOut.setVisibility(View.VISIBLE);
			}
			else{
				ivSoldOut.setVisibility(View.GONE);
			}
		}
		
		private boolean isSoldOut(){
			
			// Only a value parsing to 1 means sold out; empty, non-numeric or other values give
			// false, and parse errors are only printed.
			String soldoutStr = mCursor.getString(DSProviderData.DealsQuery.SOLD_OUT);
			
			boolean isSoldOut = false;
			
			if(!TextUtils.isEmpty(soldoutStr)){
				
				try {
					int state = Integer.parseInt(soldoutStr);
					isSoldOut = state == 1;
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				}
				
				
			}
			
			return isSoldOut;
		}

		protected String readImageSrc() {
			return mCursor.getString(DSProviderData.DealsQuery.IMAGE_SRC);
		}
		
		protected long readTimer() {
			return mCursor.getLong(DSProviderData.DealsQuery.TIMER);
		}
		
		protected long readTimestamp() {
			return mCursor.getLong(DSProviderData.DealsQuery.TIMESTAMP);
		}
		
		
		
	}
