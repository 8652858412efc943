/*
 * Wizard step that carries the order being checked out and a total-quantity review line. OrderInfo
 * and its Entry items are Parcelable so the order can travel in a Parcel. The total is cached as a
 * TotalItem, written to the data bundle under the page key on save(), and rebuilt from there when
 * getReviewItems next needs it.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.style.ForegroundColorSpan;

import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.ui.fragment.OrderReviewFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderReviewPage extends Page {
	
	public static class OrderInfo implements Parcelable {
		
		public static class Entry implements Parcelable {
			
			public String id;
			public String optionId;
			public String title;
			public int quantity;
			public String dealType;
			public float price;
			
			public Entry() {}
			
			/**
			 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a
			 * field needs the same change in both methods.
			 */
			private Entry( Parcel in ) {
				id = in.readString();
				optionId = in.readString();
				title = in.readString();
				quantity = in.readInt();
				dealType = in.readString();
				price = in.readFloat();
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel( Parcel dest, int flags ) {
				dest.writeString( id );
				dest.writeString( optionId );
				dest.writeString( title );
				dest.writeInt( quantity );
				dest.writeString( dealType );
				dest.writeFloat( price );
			}
			
		    public static final Parcelable.Creator<Entry> CREATOR = new Creator<OrderReviewPage.OrderInfo.Entry>() {

				@Override
				public Entry createFromParcel( Parcel source ) {
					return new Entry( source );
				}

				@Override
				public Entry[] newArray( int size ) {
					return new Entry[ size ];
				}
			};			
		}
		
		
		private List<Entry> entries;
		
		private OrderInfo( Parcel in ) {
			entries = new ArrayList<Entry>();
			in.readTypedList( entries, Entry.CREATOR  );
		}
		
		public OrderInfo( List<Entry> entries ) {
			// A null list becomes an empty one, so getEntries never returns null.
			this.entries = entries == null ? new ArrayList<OrderInfo.Entry>( 0 ) : entries;
		}
		
		public List<Entry> getEntries() {
			return entries;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags) {
			dest.writeTypedList( entries );
		}
		
	    public static final Parcelable.Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {

			@Override
			public OrderInfo createFromParcel( Parcel source ) {
				return new OrderInfo( source );
			}

			@Override
			public OrderInfo[] newArray( int size ) {
				return new OrderInfo[ size ];
			}
		};		
	}
	
	/**
	 * Keeps the numeric quantity beside the display text, because save() writes that number, not
	 * the text, to the bundle.
	 */
	private class TotalItem extends ReviewItem {

		int quantity;
		
		public TotalItem(String title, String displayValue, String pageKey,
				int weight, int iconRes) {
			super(title, displayValue, pageKey, weight, iconRes);
		}
		
	}
	
	private OrderInfo order;
	private TotalItem total;
	
	public OrderReviewPage( ModelCallbacks callbacks, String title, OrderInfo order ) {
		super( callbacks, title );
		this.order = order;
	}

	@Override
	public Fragment createFragment() {
		return WizardFragment.newInstance( OrderReviewFragment.class.getName(), getKey() );
	}

	@Override
	public void getReviewItems( ArrayList<ReviewItem> dest ) {
		ReviewItem total = getTotal();
		if (total != null) {
			dest.add(total);
		}
	}
	
	public OrderInfo getOrder() {
		return order;
	}
	
	/**
	 * Replaces the cached total without calling notifyDataChanged; the value reaches the bundle
	 * only on save().
	 */
	public void setQuantity( int total ) {
		setQuantityInternal(total);
	}
	
	private void setQuantityInternal( int total ) {
		// Singular only for exactly one: 1 gives "1 Item", 0 gives "0 Items" and 3 gives "3
		// Items".
		String totalStr = total == 1 ? "1 Item" : total + " Items"; 
		
		this.total = new TotalItem( "Total ", totalStr, getKey(), -1, R.drawable.ic_edit );
		this.total.quantity = total;
		this.total.setStyle( new ForegroundColorSpan(
				DSApplication.getAppResources().getColor( R.color.orange ) ) );
	}

	private ReviewItem getTotal() {
		if ( total == null ) {
			// If nothing has been saved under the page key, getInt returns 0, so the line reads "0
			// Items".
			int total = mData.getInt( getKey() );
			setQuantityInternal(total);
		}
		return total;
	}

	@Override
	public void save() {
		if ( total != null )
			mData.putInt( getKey(), total.quantity );
		total = null;
	}

}
