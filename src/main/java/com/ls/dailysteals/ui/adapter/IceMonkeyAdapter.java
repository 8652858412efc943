/*
 * Shows deal rows from a cursor in a grid with selectable cells, building on SelectedChoiceAdapter
 * for selection and hidden rows. Each bind first lets the base class fill the mapped columns and
 * move the shared cursor to the row. It then turns the two price texts into whole-dollar labels.
 * Last, it loads the thumbnail and shows or hides the sold-out badge, reading columns of that same
 * row.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.provider.DSProviderData;

public class IceMonkeyAdapter extends SelectedChoiceAdapter {
	
	public IceMonkeyAdapter(Activity activity, int layout, int[] to) {
        super(activity, layout, null, DSProviderData.IceMonkeyQuery.PROJECTION, to, 0);
    }
	
	@Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        // The deal id is the item value returned here, and its hash is what
        // SelectedChoiceAdapter records for removed rows.
        return mCursor.getString(DSProviderData.IceMonkeyQuery.ID);
    }
	
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        TextView rpView = (TextView) view.findViewById(R.id.retail_price);
        // The strike-through is set once when a cell view is created, and recycled views keep it.
        rpView.setPaintFlags(rpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return view;
    }
	
	@Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        // The base bind places mCursor on this position, which readImageSrc and isSoldOut rely on
        // below.
        View view = super.bindView(position, convertView, parent);
        TextView rpView = (TextView) view.findViewById(R.id.retail_price);
        TextView pView = (TextView) view.findViewById(R.id.price);
        String rPrice = rpView.getText().toString();
        String price = pView.getText().toString();
        if (!TextUtils.isEmpty(rPrice)) {
        	// Prices are floored, not rounded, and the bound text must parse as a float: "19.99"
        	// becomes "$19".
        	rpView.setText("$" + (int) Math.floor(Float.valueOf(rPrice)));
        }
        if (!TextUtils.isEmpty(price)) {
        	pView.setText("$" + (int) Math.floor(Float.valueOf(price)));
        }
        bindImage(view);
        // This is set after the base bind, so this selector is the background every shown cell
        // ends with.
        view.setBackgroundResource(R.drawable.grid_orange_selector);
        return view;
    }
	
	private void bindImage(View view) {		
        NetworkImageView iv = (NetworkImageView) view.findViewById(R.id.thumb);
        NetworkImageUtils.load(iv, readImageSrc());
        ImageView ivSoldOut = (ImageView) view.findViewById(R.id.sold_out);
        // The badge is hidden explicitly in the other case, since a recycled cell may still show
        // it.
        if (isSoldOut()) {
        	ivSoldOut.setVisibility(View.VISIBLE);
        } else {
        	ivSoldOut.setVisibility(View.GONE);
        }
        
    }
	
	private boolean isSoldOut() 
	{
		// Only the exact value 1 of the sold-out flag counts as sold out, and empty or
		// unparsable text counts as available.
		String soldOutStr = mCursor.getString(DSProviderData.IceMonkeyQuery.SOLD_OUT);
		boolean isSoldOut = false;
		
		if(!TextUtils.isEmpty(soldOutStr))
		{
			try {
				int state = Integer.parseInt(soldOutStr);
				if(state == 1)
					isSoldOut = true;
				else
					isSoldOut = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		
		return isSoldOut;
	}
	
	
	 
	protected String readImageSrc() {
		 // The thumbnail URL; the cursor must already sit on the bound row.
		 return mCursor.getString(DSProviderData.IceMonkeyQuery.IMAGE_SRC);
	}
}
