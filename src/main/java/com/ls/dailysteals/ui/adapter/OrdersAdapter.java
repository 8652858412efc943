/*
 * Binds order rows from a cursor. Each row gets a thumbnail from a serialized item, a return
 * status read from a serialized return record, action buttons chosen by the owning fragment's
 * order type and the return status, and a logo for the order's site. Button targets use order ids
 * taken, by position, from the fragment's comma-separated id list rather than from this cursor.
 * Full orders are looked up again through DSProvider at bind and click time. Clicks open a message
 * or return screen, or a browser with the tracking link.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.orders.Item;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.Return;
import com.ls.dailysteals.ui.activity.ReturnMessageActivity;
import com.ls.dailysteals.ui.activity.ReturnOrderActivity;
import com.ls.dailysteals.ui.fragment.OrdersFragment;

import java.io.IOException;

import org.json.JSONException;

public class OrdersAdapter extends SelectedChoiceAdapter {
	
	public static final String SITE_DAILY_STEALS = "dailysteals";
	public static final String SITE_HEISTS = "heists";
	public static final String SITE_ICE_MONKEY = "icemonkey";
	
	private static final String TAG = OrdersAdapter.class.getName();
	
	private OrdersFragment ordersFragment;
	
	/**
	 * DEFAULT means the row has no return status, and PENDING covers any status text other than
	 * approved or rejected.
	 */
	private enum OrderStatus {
		APPROVED,
		REJECTED,
		DEFAULT,
		PENDING
	}

	public OrdersAdapter(Context context, int layout, Cursor c, int[] to, OrdersFragment ordersFragment) {
		super(context, layout, c, DSProviderData.OrdersQuery.PROJECTION, to, 0);
		this.ordersFragment = ordersFragment;
	}

	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		int itemIndex = mCursor.getColumnIndex("_id");
		return mCursor.getInt(itemIndex);
	}

	@Override
	public Object getItem(int position) {
		// The text "id" column is the item, so its hash is what the base class stores for hidden
		// rows, unlike the numeric "_id" used as row id.
		mCursor.moveToPosition(position);
		int itemIndex = mCursor.getColumnIndex("id");
		return mCursor.getString(itemIndex);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		View view = super.bindView(position, convertView, parent);
		try {
			int itemIndex = mCursor.getColumnIndex("item");
			// If the blob cannot be read, the thumbnail is left unloaded and binding goes on with
			// the return status.
			Item item = (Item) ResourceParser.deserialize(mCursor.getBlob(itemIndex));		

			NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.thumb);
			NetworkImageUtils.load(imageView, item.getIcon());

		} catch (IOException | ClassNotFoundException | JSONException e) {
			/*ignore*/
		}
		// initReturned reads the same cursor row, which super.bindView has already moved to this
		// position.
		initReturned(view, position);
		return view;
	}
	
	private void initReturned(View baseView, final int position) {
		int returnIndex = mCursor.getColumnIndex("return");
		Return returnObj = null;
		// A cursor without a "return" column, or a blob that fails to parse, leaves the row with
		// no return status.
		if (returnIndex >= 0) {
			try {
				returnObj = (Return) ResourceParser.deserialize(mCursor.getBlob(returnIndex));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		OrderStatus orderStatus = OrderStatus.DEFAULT;
		if (returnObj != null && returnObj.getStatus() != null) {		
			final String status = returnObj.getStatus();
			TextView tvStatus = (TextView) baseView.findViewById(R.id.tvReturn);
			tvStatus.setVisibility(View.VISIBLE);
			baseView.findViewById(R.id.tvReturnTitle).setVisibility(View.VISIBLE);
			tvStatus.setText(returnObj.getStatus());
			// Matching trims and ignores case, so " Approved " counts as approved, while the label
			// still shows the raw text.
			if (status.trim().equalsIgnoreCase("rejected")) {
				tvStatus.setTextColor(baseView.getContext().getResources().getColor(R.color.red));
				orderStatus = OrderStatus.REJECTED;
			} else if(status.trim().equalsIgnoreCase("approved")) {
				tvStatus.setTextColor(baseView.getContext().getResources().getColor(R.color.green));
				orderStatus = OrderStatus.APPROVED;
			} else {
				tvStatus.setTextColor(baseView.getContext().getResources().getColor(android.R.color.black));
				orderStatus = OrderStatus.PENDING;
			}
		} else {
			// Both labels are hidden explicitly because list rows are recycled.
			baseView.findViewById(R.id.tvReturnTitle).setVisibility(View.GONE);			
			baseView.findViewById(R.id.tvReturn).setVisibility(View.GONE);
		}
		
		setupItemsButtons(baseView, position, orderStatus);
		setupItemIcon(baseView, position);
	}

	private void setupItemsButtons(View view, final int position, OrderStatus orderStatus) 
	{  
		Button firstButton = (Button) view.findViewById(R.id.order_item_button_first);
		firstButton.setVisibility(View.VISIBLE);
		firstButton.setText(view.getResources().getString(R.string.order_item_button_details));
		firstButton.setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				ordersFragment.showDetails(position);
			}
		});
		
		// The id comes from the fragment's list for this position, and the message, return and
		// tracking actions all use it.
		String id = getIdByPosition(position);

		switch(ordersFragment.getType()) 
		{
		case SHIPPED:
			Button secondButton = (Button) view.findViewById(R.id.order_item_button_second);
			Button thirdButton = (Button) view.findViewById(R.id.order_item_button_third);
			secondButton.setVisibility(View.VISIBLE);
			thirdButton.setVisibility(View.VISIBLE);
			secondButton.setText(view.getResources().getString(R.string.order_item_button_tracking));
			secondButton.setOnClickListener( getTrackingListener( id ) );
			
			// For shipped orders the third button depends on the return state: message for
			// rejected or approved, start a return when none exists, and hidden while pending.
			if(orderStatus == OrderStatus.REJECTED) {
				thirdButton.setText(view.getResources().getString(R.string.order_item_button_message));
				thirdButton.setOnClickListener( getMessageListener( id, position ) );
			}
			if(orderStatus == OrderStatus.DEFAULT) {
				thirdButton.setText(view.getResources().getString(R.string.order_item_button_return));		
				thirdButton.setOnClickListener( getReturnListener( id, position ) );
			}
			
			if(orderStatus == OrderStatus.APPROVED) {
				thirdButton.setText(view.getResources().getString(R.string.order_item_button_message));
				thirdButton.setOnClickListener( getMessageListener( id, position ) );
			}
			
			if(orderStatus == OrderStatus.PENDING) {
				
				// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
				// shift.
				thirdButton.setVisibility(View.INVISIBLE);
			}
			
			break;
			
		case RETURNED:
			Button sButton = (Button) view.findViewById(R.id.order_item_button_second);
			sButton.setVisibility(View.VISIBLE);
			sButton.setText(view.getResources().getString(R.string.order_item_button_message));
			sButton.setOnClickListener( getMessageListener( id, position ) );
			break;
			
		default:
			break;
		}		
	}
	
	private void setupItemIcon(View view, int position) {
        ImageView itemIcon = (ImageView) view.findViewById(R.id.order_item_icon);
        Drawable icon = null;
        // Each bind runs a provider lookup for the full order, only to read its site.
        Order currentOrder = getOrderById(getIdByPosition(position));
        
		// Site names must match exactly, and an unknown site leaves the icon view unchanged.
		if(currentOrder.getSite().equals(SITE_DAILY_STEALS)) {
			icon = view.getContext().getResources().getDrawable(R.drawable.steals_logo);
			
		} else if(currentOrder.getSite().equals(SITE_HEISTS)) {
			icon = view.getContext().getResources().getDrawable(R.drawable.heist_logo);
			
		} else if(currentOrder.getSite().equals(SITE_ICE_MONKEY)) {
			icon = view.getContext().getResources().getDrawable(R.drawable.ice_monkey_logo);
		}
		
		if(icon != null) {
			itemIcon.setImageDrawable(icon);
		}
    }
	
	private OnClickListener getMessageListener(final String id, final int position) 
	{
		return new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				final Intent intent = new Intent( ordersFragment.getActivity(), ReturnMessageActivity.class );
				// Both the order id and the list position travel to the message screen as extras.
				intent.putExtra( "id", id );
				intent.putExtra( "position", position );
				ordersFragment.getActivity().startActivity( intent );
			}
		};
	}
	
	private OnClickListener getReturnListener(final String id, final int position) 
	{
		return new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				final Intent intent = new Intent( ordersFragment.getActivity(), ReturnOrderActivity.class );
				// These are the same extra keys as the message listener, here sent to the return
				// screen.
				intent.putExtra( "id", id );
				intent.putExtra( "position", position );
				ordersFragment.getActivity().startActivity( intent );
			}
		};
	}
	
	private OnClickListener getTrackingListener(final String id) 
	{
		return new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The order is read at click time, so the link reflects the stored order at that
				// moment; with no link the click does nothing.
				Order order = getOrderById( id );
				final String trackingUrl = order.getTracking();
				
				if ( trackingUrl != null && trackingUrl.length() > 0 ) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData( Uri.parse( trackingUrl ) );					
					ordersFragment.getActivity().startActivity(browserIntent);
				}
			}
		};
	}
	
	private Order getOrderById(String id) {
		Cursor cursor = DSProvider.getCursorData(id);
		return DSProvider.getOrder(cursor);
	}
	
	private String getIdByPosition( int position ) {
		// For an id list "12,34,56", position 1 yields "34"; the list needs an entry for every
		// position the list view shows.
		String[] ids = ordersFragment.getDetailsItemId().split(",");
		return ids[position];
	}
}
