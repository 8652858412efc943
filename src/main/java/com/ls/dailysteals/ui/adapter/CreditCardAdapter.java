/*
 * Lists saved credit cards from the credit-cards query cursor, showing each stored number behind a
 * fixed masking prefix and a check mark on rows the list has checked. getItem and getCreditCard
 * read other rows and then move the cursor back, since binding reads from the cursor's current
 * row. Removing a row hands its id to a background task that deletes the card through DSProvider.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.ExpirationDate;

import java.io.IOException;

import org.json.JSONException;

public class CreditCardAdapter extends SelectedChoiceAdapter {

	/**
	 * Its length, 15 characters, is where the visible digits start in the displayed string.
	 */
	private static final String HIDDEN_NUMBERS_PATTERN = "XXXX-XXXX-XXXX-";
	
	private static final String TAG = CreditCardAdapter.class.getName();
	
	public CreditCardAdapter(Activity ctx, int layout, int[] to) {
		super(ctx, layout, null, DSProviderData.CreditCardsQuery.PROJECTION, to, 0);
	}
	
	@Override
	public Object getItem(int position) {
		// The position is restored afterwards so a bind that relies on the cursor's current row is
		// not disturbed.
		int currentPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		String id = mCursor.getString(DSProviderData.CreditCardsQuery.ITEM_ID);
		mCursor.moveToPosition(currentPosition);
		return id;
	}
	
	/**
	 * Builds a card from the row at position; fields left empty on the row stay unset on the card.
	 */
	public CreditCardSecured getCreditCard(int position) {
		int currentPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		
		Address address = null;
		// A failed address parse is only logged; the card is still built with a null address.
		byte[] addressBlob = mCursor.getBlob(DSProviderData.CreditCardsQuery.ADDRESS);
		if (addressBlob != null) {
			try {
				address = (Address) ResourceParser
						.deserialize(addressBlob);
			} catch (IOException e) {
				Log.e(TAG, "getCreditCard", e);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "getCreditCard", e);
			} catch (JSONException e) {
				Log.e(TAG, "getCreditCard", e);
			}
		}
		
		CreditCardSecured card = new CreditCardSecured();
		String id = mCursor.getString(DSProviderData.CreditCardsQuery.ITEM_ID);
		String number = mCursor.getString(DSProviderData.CreditCardsQuery.NUMBER);
		String type = mCursor.getString(DSProviderData.CreditCardsQuery.TYPE);
		String expire = mCursor.getString(DSProviderData.CreditCardsQuery.EXPIRATION_DATE);
		card.setId(id);
		card.setLastDigits(number);
		card.setType(type);
		
		ExpirationDate expirationDate = new ExpirationDate();
		
		// expiration is stored as "month/year"
		if (!TextUtils.isEmpty(expire)) {
			// For example "07/25" gives month "07" and year "25".
			String[] dateArray = expire.split("/");
			if (dateArray != null) {
				String month = dateArray[0];
				String year = dateArray[1];
				
				expirationDate.setMonth(month);
				expirationDate.setYear(year);
				
				// The expiration date is attached only when the column is non-empty.
				card.setExpirationDate(expirationDate);
			}
		}
		
		String firstName;
		String lastName;
		
		// Names are copied from the address only when it has a non-empty name.
		if (address != null && !TextUtils.isEmpty(address.getName())) {
			firstName = address.getFirstName();
			lastName = address.getLastName();
			card.setFirstName(firstName);
			card.setLastName(lastName);
		}
		
		// Set even when null, so the card's address reflects the row.
		card.setAddress(address);

		mCursor.moveToPosition(currentPosition);

		return card;
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup parent) {
		View view = super.bindView(position, convertView, parent);
		
			TextView numberView = (TextView) view.findViewById(R.id.number);
			numberView.setText(getDisplayNumber());
			// The check mark follows the list's checked state; parent must be a ListView for this
			// cast.
			if (((ListView) parent).isItemChecked(position)) {
				view.findViewById(R.id.check).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
			}
		
		return view;
	}

	private Spannable getDisplayNumber() {
		String lastDigits = readLastDigits();
		// A stored "1234" gives "XXXX-XXXX-XXXX-1234": characters 0 to 15 in silver and 15 to 19
		// in black.
		Spannable displayNumber = new SpannableString(HIDDEN_NUMBERS_PATTERN + lastDigits);
		
		int hiddenNumbersColor = mContext.getResources().getColor(R.color.silver);
		int visibleNumbersColor = mContext.getResources().getColor(android.R.color.black);
		
		int hiddenNumbersLength = HIDDEN_NUMBERS_PATTERN.length();
		
		displayNumber.setSpan(new ForegroundColorSpan(hiddenNumbersColor), 0, hiddenNumbersLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		displayNumber.setSpan(new ForegroundColorSpan(visibleNumbersColor), hiddenNumbersLength, hiddenNumbersLength + lastDigits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return displayNumber;
	}

	/**
	 * Reads from the cursor's current row, so the caller must already stand on the row being
	 * bound.
	 */
	protected String readLastDigits() {
		return mCursor.getString(DSProviderData.CreditCardsQuery.NUMBER);
	}
	
	
	protected class UpdateTask extends AsyncTask<Object, Void, Void> {

	        private static final int MESSAGE_REMOVE = 1;
	       
	        private final String id;
		
	        public UpdateTask(String cardId) {
	                id = cardId;
	        }
	        
	        @Override
	        protected Void doInBackground(Object... value) {
	                // The first argument is the operation code; codes other than MESSAGE_REMOVE do
	                // nothing.
	                int op = (Integer)value[0];
	                switch(op) {
	                case MESSAGE_REMOVE:
	                        DSProvider.deleteCreditCard(id);
	                                break;
					}
	                return null;
	        }
	}
	

	@Override
	protected void removeItemInternal(int position, Object item) {
			// The item is cast to the card id String, the type getItem returns.
			new UpdateTask((String) item).execute(UpdateTask.MESSAGE_REMOVE);
	}
	
	
}
