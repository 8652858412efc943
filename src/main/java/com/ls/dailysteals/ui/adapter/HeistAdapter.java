/*
 * Binds heist rows from the heist query cursor. Each row gets a countdown that stops at zero, a
 * thumbnail with a height set by the screen width and loaded from the network, and a separator on
 * every row except the last. getItem and getTitle move the cursor to a row and read its id or
 * title.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.util.Timer;
import com.ls.dailysteals.util.Utils;

public class HeistAdapter extends SelectedChoiceAdapter {
	
	
	/**
	 * Image height is half the display width; 1080 px wide gives 540 px.
	 */
	private static final float WIDTH_HEIGHT_FACTOR = 2.0f;
	
	private LinearLayout.LayoutParams imgLayoutParams; 
	
	
	
		/**
		 * bindImage casts the context to Activity, so an Activity must be passed.
		 */
		public HeistAdapter(final Context ctx, final int layout, final int[] to) {
			super(ctx, layout, null, DSProviderData.HeistQuery.PROJECTION, to, 0);
		}

		
		@Override
		public Object getItem(final int position) {
			mCursor.moveToPosition(position);
			return mCursor.getString(DSProviderData.HeistQuery.ID);
		}

		
		
		@Override
		protected View bindView(final int position, final View convertView, final ViewGroup parent) {
			View view = super.bindView(position, convertView, parent);
			bindTimer(view);
			bindImage(view);
			bindSeparator(view, position);
			return view;
		}
		
		private void bindTimer(final View view) {
			
			long timerValue = readTimer();
			long timestamp = readTimestamp();
			
			// Timer minus the time elapsed since the timestamp, floored at 0 below; timer 60000,
			// timestamp 1000 and elapsedRealtime 71000 give -10000, shown as 0.
			long timeLeft = timerValue - (SystemClock.elapsedRealtime() - timestamp);
			if (timeLeft <= 0) {
				timeLeft = 0;
			}
			TextView tvTimer = (TextView) view.findViewById(R.id.timer_value);
			tvTimer.setText(Timer.Time.valueOf(mContext, timeLeft,
					Timer.Time.Type.FULL));
		}
		
		
		private void bindImage(final View view) {
			NetworkImageView iv = (NetworkImageView) view
					.findViewById(R.id.thumb);

			// Computed on the first bind and shared by all rows afterwards.
			if (imgLayoutParams == null) {
				Rect size = Utils.getDisplaySize((Activity) mContext);
				imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Math.round(size.width() / WIDTH_HEIGHT_FACTOR));
			}

			iv.setLayoutParams(imgLayoutParams);

			NetworkImageUtils.load(iv, readImageSrc());
		}
		
		private void bindSeparator(final View view, final int position) {
			View vwSeparator = view.findViewById(R.id.separator);
			// With five rows, only position 4 hides its separator.
			vwSeparator.setVisibility(position == getCount() - 1 ? View.GONE
					: View.VISIBLE);
		}
		
		public String getTitle(final int position){
			// Leaves the cursor on this row.
			mCursor.moveToPosition(position);
			return mCursor.getString(DSProviderData.HeistQuery.TITLE);
		}


		protected String readImageSrc() {
			return mCursor.getString(DSProviderData.HeistQuery.IMAGE_SRC);
		}
		
		protected long readTimer() {
			return mCursor.getLong(DSProviderData.HeistQuery.TIMER);
		}
		
		protected long readTimestamp() {
			return mCursor.getLong(DSProviderData.HeistQuery.TIMESTAMP);
		}
		
		
		
	}
