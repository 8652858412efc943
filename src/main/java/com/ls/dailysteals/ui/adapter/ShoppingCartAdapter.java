/*
 * Binds each shopping-cart row from a provider cursor into a list item with thumbnail, price,
 * quantity, subtotal, option text and a sold-out badge, and derives totals and order summaries
 * from the same rows. The read helpers that take a position move the shared mCursor there and then
 * move it back, so they can run while the base adapter binds its current row. The quantity field
 * opens a NumberPicker dialog whose OK result goes out through the dialog callbacks.
 * changeQuantity caches a new value in quantityMap, writes it to the provider on an UpdateTask and
 * then notifies any QuantityObserver. Sold-out verdicts are cached by position, SoldOrdersWatcher
 * raises an alert whose OK removes those rows, and reset clears both caches.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage.OrderInfo;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.deal.DealDetails;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.ui.activity.BaseFragmentActivity;
import com.ls.dailysteals.ui.fragment.BaseDialogFragment;
import com.ls.dailysteals.util.DoubleClickFilter;
import com.ls.dailysteals.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;

public class ShoppingCartAdapter extends SelectedChoiceAdapter {

	private static final String TAG = ShoppingCartAdapter.class.getName();

	/**
	 * Bundle keys that carry the current and maximum quantity from createDialog into
	 * DialogFactory.
	 */
	private static final String QUANTITY = "quantity";
	private static final String MAX_QUANTITY = "max.quantity";

	/**
	 * Dialog type code stored under DialogFactory.TYPE; onCreateDialog throws for any other value.
	 */
	private static final int QUANTITY_DIALOG = 1221;

	/**
	 * One listener serves every row; it finds its row through the QuantityHolder kept in the
	 * view's tag.
	 */
	private OnQuantityClickListener quantityClickListener = new OnQuantityClickListener();
	private DoubleClickFilter doubleClickFilter = new DoubleClickFilter();

	/**
	 * Quantities set through changeQuantity, keyed by list position; readQuantity prefers them
	 * over the cursor, so a row shows its new value before the provider write lands.
	 */
	private Map<Integer, Integer> quantityMap = new HashMap<Integer, Integer>();
	/**
	 * Sold-out verdict per list position, filled lazily by isSoldOut and scanned by
	 * removeSoldOrders.
	 */
	private Map<Integer, Boolean> soldOutMap = new HashMap<Integer, Boolean>();
	/**
	 * Kept apart from the base observer list; only a finished quantity write notifies it.
	 */
	private QuantityObserver quantityObserver;
	private SoldOrdersWatcher soldOrdersWatcher;

	public ShoppingCartAdapter(Activity context, int layoutId, int[] to) {
		// Starts with no cursor; columns come from the cart query projection and are mapped to the
		// view ids in to.
		super(context, layoutId, null, DSProviderData.ShoppingCartItemCollectionQuery.PROJECTION, to, 0);
		soldOrdersWatcher = new SoldOrdersWatcher(context);
	}

	@Override
	public Object getItem(int position) {
		String id;

		// Moves the shared cursor to read a row and then restores its old position, so a caller
		// iterating or binding on the current row is not disturbed.
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		// The item is the row's id string, which the order-building and removal code cast back to
		// String.
		id = mCursor.getString(DSProviderData.ShoppingCartItemCollectionQuery.ITEM_ID);
		mCursor.moveToPosition(origPosition);

		return id;
	}

	protected Object getRemovedItemsHash(int position) {
		// Joins item id and option id before hashing, so one item in two options gives two keys;
		// for id "12" and option "3" the hashed string is "123", and a null option id is appended
		// as the text "null".
		return (this.getItem(position) + readOptionId(position)).hashCode();
	}

	@Override
	protected final View bindView(int position, View view, ViewGroup group) {
		// The base binding runs first: bindPrice decorates the text it set, and bindImage reads
		// the cursor's current row, which must be this row.
		view = super.bindView(position, view, group);
		view = bindView(position,view);
		return view;
	}

	protected View bindView(int position, View baseView) {
		bindImage(baseView);

		// Prefixes "$" to the raw price already written into the view, so 9.99 shows as "$9.99".
		bindPrice(baseView);

		bindQuantity(baseView, position);
		bindTotal(baseView, position);
		
		bindOptionDescription(baseView, position);

		bindDivider(baseView, position);

		// A sold-out row raises the watcher flag before the check below, so that row's own bind
		// can trigger the alert.
		if (!this.isSoldOut(position)) {
			baseView.findViewById(R.id.sold_out).setVisibility(View.GONE);
		} else {
			baseView.findViewById(R.id.sold_out).setVisibility(View.VISIBLE);
			soldOrdersWatcher.setHasSold(true);
		}
		// Runs on every bind, sold out or not; the watcher decides from the sequence of positions
		// whether to alert.
		soldOrdersWatcher.checkForSoldOut(position);
		return baseView;
	}

	private void bindPrice(View baseView) {
		TextView tvPrice = (TextView) baseView.findViewById(R.id.price);
		tvPrice.setText("$" + tvPrice.getText());
	}

	private void bindImage(View baseView) {
		NetworkImageView ivThumb = (NetworkImageView) baseView.findViewById(R.id.thumb);
		NetworkImageUtils.load(ivThumb, readImageSrc());
	}

	private void bindQuantity(View baseView, int position) {
		TextView tvQuantity = (TextView) baseView.findViewById(R.id.quantity);
		tvQuantity.setOnClickListener(quantityClickListener);
		tvQuantity.setOnTouchListener(doubleClickFilter);
		tvQuantity.setText(String.valueOf(readQuantity(position)));
		bindQuantityHolder(tvQuantity, position);

		// While any row is selected, quantity editing is turned off for every row.
		if(this.getSelectedItems().size()>0){
			tvQuantity.setEnabled(false);
		}else{
			tvQuantity.setEnabled(true);
		}

	}

	private void bindQuantityHolder(TextView tvQuantity, int position) {
		QuantityHolder holder;
		// Recycled views keep their holder; it is overwritten with this row's position, quantity
		// and limit so a tap edits the row now shown.
		if (tvQuantity.getTag() instanceof QuantityHolder) {
			holder = (QuantityHolder) tvQuantity.getTag();
		} else {
			holder = new QuantityHolder();
		}
		holder.position = position;
		holder.quantity = readQuantity(position);
		holder.maxQuantity = readMaxQuantity(position);
		tvQuantity.setTag(holder);
	}
	
	private void bindOptionDescription(View baseView, int position) {

		TextView tvOption = (TextView) baseView.findViewById(R.id.option);
		String option = readOptionName(position);
		// A null option hides the field but keeps its space, and setText(null) clears text left by
		// a recycled view.
		if (option != null) {
			tvOption.setVisibility(View.VISIBLE);
			option = option.trim();
		} else {
			tvOption.setVisibility(View.INVISIBLE);
		}
		tvOption.setText(option);
	}
	
	private void bindDivider(View baseView, int position) {
		View vwDivider = baseView.findViewById(R.id.line);
		// Only the last row hides its divider; INVISIBLE rather than GONE keeps the row height the
		// same.
		vwDivider.setVisibility(position == getCount() - 1 ? View.INVISIBLE: View.VISIBLE);
		Utils.disableHardwareRendering(vwDivider);

	}

	private void bindTotal(View baseView, int position) {

		// Two decimals, so a subtotal of 14.97 shows as "$14.97" and 20 as "$20.00".
		String subTotalPrice = "$" + String.format("%.2f", getSubtotalPrice(position));

		TextView tvTotal = (TextView) baseView.findViewById(R.id.totalPrice);
		tvTotal.setText(subTotalPrice);
	}

	/**
	 * Reads the cursor's current row without moving it; callers position the cursor first.
	 */
	protected String readImageSrc() {
		return mCursor.getString(DSProviderData.ShoppingCartItemCollectionQuery.IMAGE_SRC);
	}

	/**
	 * Same rule: current row only, used inside loops that have already moved the cursor.
	 */
	private float readPrice() {
		return mCursor.getFloat(DSProviderData.ShoppingCartItemCollectionQuery.PRICE);
	}

	private float readPrice(int position) {
		float price;
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		price = mCursor.getFloat(DSProviderData.ShoppingCartItemCollectionQuery.PRICE);
		mCursor.moveToPosition(origPosition);
		return price;
	}

	
	/**
	 * Sums price times quantity over rows not removed, cents included: 2 × 9.99 adds 19.98.
	 */
	public float getTotalPrice() {
		int origPosition = mCursor.getPosition();
		float totalPrice = 0;
		int size = getCount();
		for (int i = 0; i < size; i++) {
			// readPrice() reads the current row, so the cursor is moved for every i and restored
			// once after the loop.
			mCursor.moveToPosition(i);
			if (!isRemoved(i)) {
				float price = this.readPrice();
				int quantity = this.readQuantity(i);
				totalPrice += price * (quantity);
			}
		}
		mCursor.moveToPosition(origPosition);
		return totalPrice;
	}
	
	/**
	 * Counts units, not rows: rows with quantities 2 and 3 give 5, using cached quantities first
	 * and skipping removed rows.
	 */
	public int getTotalQuantity() {
		int origPosition = mCursor.getPosition();
		int totalQuantity = 0;
		int size = getCount();
		for (int i = 0; i < size; i++) {
			mCursor.moveToPosition(i);
			if (!isRemoved(i)) {
				int quantity = this.readQuantity(i);
				totalQuantity += quantity;
			}
		}
		mCursor.moveToPosition(origPosition);
		return totalQuantity;
	}

	/**
	 * One entry per cursor row in cursor order, removed rows included.
	 */
	public String[] getOptions() {
		String[] options = new String[getCount()];
		int size = getCount();
		for (int i = 0; i < size; i++) {
			options[i] = readOptionId(i);
		}

		return options;
	}

	private float getSubtotalPrice(int position) {
		float price;
		int origPosition = mCursor.getPosition();

		mCursor.moveToPosition(position);
		int quantity = readQuantity(position);
		float dPrice = readPrice();
		// Keeps the cents: quantity 3 at 4.99 gives 14.97.
		price = quantity * dPrice;
		mCursor.moveToPosition(origPosition);

		return price;
	}

	/**
	 * Adds price times quantity for each selected row that is not removed.
	 */
	public float getTotalPriceSelected(){
		int origPosition = mCursor.getPosition();
		float totalPriceSelected = 0;
		int size = getCount();
		for (int i = 0; i < size; i++) {
			// The cursor moves only for selected rows; readPrice() then reads that row.
			if (isSelected(i)) {
				mCursor.moveToPosition(i);
				if (!isRemoved(i)) {
					float price = this.readPrice();
					totalPriceSelected += price * this.readQuantity(i);
				}
			}
		}

		mCursor.moveToPosition(origPosition);
		return totalPriceSelected;
	}
	public OrderReviewPage.OrderInfo getItems() {
		OrderReviewPage.OrderInfo result;
		// Any selection narrows the order to the selected rows; otherwise every row not removed
		// goes in. Sold-out rows are left out either way.
		if (this.getCountSelected() > 0) {
			result = this.getItemsSelected();
		} else {
			result = this.getItemsImpl();
		}
		return result;
	}

	/**
	 * Result is cached per position in soldOutMap until the cursor changes.
	 */
	private boolean isSoldOut(int position){
		Boolean soldOut = soldOutMap.get(position);
		if (soldOut == null) {
			soldOut = false;
			DealDetailsV1 details = readDetails(position);

			boolean ignoreSoldStatus = false;
			DealType dealType = details.getDealType();
			if (dealType != null) {
				// Ice_Monkey deals never count as sold out; a null deal type gets the timer check.
				ignoreSoldStatus = dealType == DealType.Ice_Monkey;
			}
			
			if (!ignoreSoldStatus) {
				// The timestamp is read at this position, and the cursor's old row is restored
				// after.
				int origPosition = mCursor.getPosition();
				mCursor.moveToPosition(position);
				long updatedAt = mCursor
						.getLong(DSProviderData.ShoppingCartItemCollectionQuery.TIMESTAMP);
				mCursor.moveToPosition(origPosition);

				long nowTimeMilis = System.currentTimeMillis();
				long timeBetween = nowTimeMilis - updatedAt;

				// Time left when the row was stored, minus the milliseconds since: with getLeft()
				// 60000 and 20000 elapsed, endAt is 40000 and the row stays available; at 70000
				// elapsed it is -10000 and the row is sold out.
				long endAt = details.getTimer().getLeft() - timeBetween;

				// A stored timestamp equal to or later than now also marks the row sold out.
				if ((endAt <= 0) || (timeBetween <= 0)) {
					soldOut = true;
				}
			}

			soldOutMap.put(position, soldOut);
		}
		return soldOut;
	}

	private DealDetailsV1 readDetails(int position) {
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);

		DealDetailsV1 details = null;

		byte[] detailsSrc = mCursor
				.getBlob(DSProviderData.ShoppingCartItemCollectionQuery.DETAILS);
		// A null blob or any caught failure leaves details null; older DealDetails objects are
		// wrapped into DealDetailsV1 so callers see one type.
		if (detailsSrc != null) {
			try {
				Object obj = ResourceParser.deserialize(detailsSrc);

				if(obj instanceof DealDetailsV1){
					details = (DealDetailsV1) obj;
				}else{
					DealDetails detailsLegacy = (DealDetails)obj;
					details = new DealDetailsV1(detailsLegacy);
				}

			} catch (ClassNotFoundException e) {
				Log.e(TAG, "readDetails", e);
			} catch (IOException e) {
				Log.e(TAG, "readDetails", e);
			} catch (JSONException e) {
				Log.e(TAG, "readDetails", e);
			}
		}

		mCursor.moveToPosition(origPosition);
		return details;
	}

	private OrderInfo getItemsSelected() {
		List<OrderInfo.Entry> items = new ArrayList<OrderInfo.Entry>();
		SparseBooleanArray array = this.getSelectedItems();
		int size = array.size();
		// Keys of the selection array are list positions, walked in key order; sold-out positions
		// are skipped.
		for (int i = 0; i < size; i++) {
			int key = array.keyAt(i);
			if (!isSoldOut(key)) {
				DealDetailsV1 details = readDetails(key);
				OrderInfo.Entry entry = new OrderInfo.Entry();
				entry.id = (String) this.getItem(key);
				entry.optionId = this.readOptionId(key);
				entry.quantity = this.readQuantity(key);
				DealType dealType = details.getDealType();
				// The deal type goes in as its lower-case enum name, or "" when absent.
				entry.dealType = (dealType != null) ? dealType.name().toLowerCase () : "";
				entry.price = readPrice(key);
				entry.title = details.getTitle().getShortTitle();
				items.add(entry);
			}
		}
		return new OrderInfo(items);
	}

	private OrderInfo getItemsImpl() {
		List<OrderInfo.Entry> items = new ArrayList<OrderInfo.Entry>();
		int origPosition = mCursor.getPosition();
		int size = getCount();
		for (int i = 0; i < size; i++) {
			if (!isRemoved(i) && !isSoldOut(i)) {
				mCursor.moveToPosition(i);
				DealDetailsV1 details = readDetails(i);
				OrderInfo.Entry entry = new OrderInfo.Entry();
				entry.id = (String) this.getItem(i);
				entry.optionId = this.readOptionId(i);
				entry.quantity = this.readQuantity(i);
				DealType dealType = details.getDealType();
				entry.dealType = (dealType != null) ? dealType.name().toLowerCase(Locale.US) : "";
				entry.price = readPrice(i);
				entry.title = details.getTitle().getShortTitle();

				items.add(entry);
			}
		}
		mCursor.moveToPosition(origPosition);
		return new OrderInfo(items);
	}

	@Override
	protected void removeItemInternal(int position, Object item) {
		// The provider row is deleted on a background thread, keyed by item id and option id; no
		// observer is notified after a removal.
		new UpdateTask((String) item, readOptionId(position))
				.execute(UpdateTask.MESSAGE_REMOVE);
	}

	private void updateQuantity(String id, String optionId, int quantity) {
		// The quantity is boxed into the varargs and read back as params[1] in doInBackground.
		new UpdateTask(id, optionId).execute(UpdateTask.UPDATE_QUANTITY,
				quantity);
	}

	private void showQuantityDialog(int position, int quantity, int maxQuantity) {
		// No dialog unless the context is a BaseFragmentActivity and the limit is not negative.
		if (mContext instanceof BaseFragmentActivity && maxQuantity >= 0) {
			DialogFactory dialog = createDialog(QUANTITY_DIALOG, position,
					quantity, maxQuantity);
			BaseFragmentActivity activity = (BaseFragmentActivity) mContext;
			dialog.show(activity.getSupportFragmentManager(), "dialog");
		}
	}

	private DialogFactory createDialog(int dialogType, int position,
			int quantity, int maxQuantity) {
		DialogFactory dialog = new DialogFactory();
		Bundle args = new Bundle();
		args.putInt(DialogFactory.TYPE, dialogType);
		args.putInt("position", position);
		args.putInt(QUANTITY, quantity);
		args.putInt(MAX_QUANTITY, maxQuantity);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Builds the quantity dialog from its arguments; the chosen value leaves through the inherited
	 * dialogCallbacks, not through the adapter.
	 */
	public static class DialogFactory extends BaseDialogFragment {

		private static final String TYPE = "type";
		public static final String NEW_QUANTITY = "new.quantity";

		private NumberPicker numberPicker;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			int type = args.getInt(TYPE);
			switch (type) {
			case QUANTITY_DIALOG:
				// Missing keys fall back to 1.
				int quantity = args.getInt(QUANTITY, 1);
				int maxQuantity = args.getInt(MAX_QUANTITY, 1);
				int position = getArguments().getInt("position");
				return createQuantityDialog(position, quantity, maxQuantity);
			default:
				throw new IllegalArgumentException("Wrong dialog type!");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle savedInstance) {
			super.onSaveInstanceState(savedInstance);
			// Writing the picker's value into the arguments makes a recreated dialog reopen at the
			// value being picked rather than the original quantity.
			if (numberPicker != null) {
				getArguments().putInt(QUANTITY, numberPicker.getValue());
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Cleared so onSaveInstanceState skips a picker that is gone.
			numberPicker = null;
		}

		private Dialog createQuantityDialog(final int position, int quantity,	int maxQuantity) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.item_quantity, null);
			numberPicker = (NumberPicker) view.findViewById(R.id.quantity);
			// The allowed range is 1 up to the row's stored limit, and the current quantity is set
			// after both bounds.
			numberPicker.setMaxValue(maxQuantity);
			numberPicker.setMinValue(1);
			numberPicker.setValue(quantity);
			numberPicker.setFocusable(true);
			numberPicker.setFocusableInTouchMode(true);

			return new AlertDialog.Builder(getActivity()).setTitle("Set Quantity")
							.setView(view).setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									Bundle data = new Bundle();
									data.putInt(NEW_QUANTITY, numberPicker.getValue());
									data.putInt("position", position);
									// Sends the picked quantity with the row position so the
									// receiver can map it back to a cart row.
									dialogCallbacks.notifySetButtonClicked(data, POSITIVE_FLAG);
								}
							}).create();
		}
	}

	/**
	 * Runs one provider write off the main thread: params[0] is the action code and, for quantity
	 * updates, params[1] the new quantity. The code is returned so onPostExecute knows which
	 * action finished.
	 */
	protected class UpdateTask extends AsyncTask<Object, Void, Integer> {

		private static final int MESSAGE_REMOVE = 1;
		private static final int UPDATE_QUANTITY = 2;
		private final String id;
		private final String optionId;

		public UpdateTask(String id, String optionId) {
			super();
			this.id = id;
			this.optionId = optionId;

		}

		@Override
		protected Integer doInBackground(Object... params) {
			int result = ((Integer) params[0]).intValue();
			switch (result) {
			case MESSAGE_REMOVE:
				DSProvider.deleteShoppingCartItem(id, optionId);
				break;
			case UPDATE_QUANTITY:
				DSProvider.updateShoppingCartQuantity(id, optionId, (Integer)params[1]);
				break;
			// Unknown codes write nothing.
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer step) {
			super.onPostExecute(step);
			switch (step) {
			// Only quantity updates notify the observer, on the main thread after the provider
			// write has run.
			case UPDATE_QUANTITY:
				if(quantityObserver != null){
					quantityObserver.onChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Marker type: an observer of this kind is not registered with the base adapter but held alone
	 * in quantityObserver, so it hears only about finished quantity writes.
	 */
	public static abstract class QuantityObserver extends DataSetObserver{

	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if(observer instanceof QuantityObserver){
			// Only one is held; registering another replaces the first.
			quantityObserver = (QuantityObserver)observer;
		}else{
			super.registerDataSetObserver(observer);
		}

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer instanceof QuantityObserver){
			// Any QuantityObserver clears the field, even one other than the one held.
			quantityObserver = null;
		}else{
			super.unregisterDataSetObserver(observer);
		}

	}

	protected int readQuantity(int position) {
		int quantity;
		// A quantity set through changeQuantity wins over the cursor value until reset clears the
		// cache.
		Integer cachedQuantity = quantityMap.get(position);
		if (cachedQuantity == null) {
			int origPosition = mCursor.getPosition();
			mCursor.moveToPosition(position);
			quantity = mCursor.getInt(DSProviderData.ShoppingCartItemCollectionQuery.QUANTITY);
			mCursor.moveToPosition(origPosition);
		} else {
			quantity = cachedQuantity.intValue();
		}
		return quantity;
	}

	protected String readOptionName(int position) {
		String name;
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		name = mCursor.getString(DSProviderData.ShoppingCartItemCollectionQuery.OPTION_NAME);
		mCursor.moveToPosition(origPosition);
		return name;
	}

	private String readOptionId(int position) {
		String name;
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		name = mCursor
				.getString(DSProviderData.ShoppingCartItemCollectionQuery.OPTION_ID);
		mCursor.moveToPosition(origPosition);
		return name;
	}

	private int readMaxQuantity(int position) {
		int maxQuantity;
		// The stored limit, whatever quantity was picked since.
		int origPosition = mCursor.getPosition();
		mCursor.moveToPosition(position);
		maxQuantity = mCursor.getInt(DSProviderData.ShoppingCartItemCollectionQuery.MAX_QUANTITY);
		mCursor.moveToPosition(origPosition);
		return maxQuantity;
	}

	@Override
	protected void reset() {
		super.reset();
		quantityMap.clear();
		// Sold-out verdicts are kept by position, so they go with the cursor.
		soldOutMap.clear();
		// New data starts with no known sold-out rows; binding sets the flag again where one is
		// found.
		soldOrdersWatcher.setHasSold(false);
	}

	/**
	 * Snapshot of a row's position, quantity and limit, kept in the quantity view's tag.
	 */
	private static class QuantityHolder {
		int maxQuantity;
		int quantity;
		int position;
	}

	private class OnQuantityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			QuantityHolder quantityHolder = (QuantityHolder) v.getTag();
			showQuantityDialog(quantityHolder.position, quantityHolder.quantity,
					quantityHolder.maxQuantity);
		}
	}

	/**
	 * The write goes out asynchronously, but the cached value and notifyDataSetChanged let the
	 * list show the new quantity and subtotal at once: after changing row 2 to 4, readQuantity(2)
	 * returns 4 before the provider update ends.
	 */
	public void changeQuantity(int pos, int newQuantity) {
		String id = (String) this.getItem(pos);
		updateQuantity(id, readOptionId(pos), newQuantity);
		quantityMap.put(pos, newQuantity);
		notifyDataSetChanged();
	}

	private DialogInterface.OnClickListener getOkClickDialogListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				removeSoldOrders();
			}
		};
	}

	private void removeSoldOrders() {
		// Every position cached as sold out is passed to setSelection, and removeSelected then
		// acts on the whole selection.
		for (Map.Entry<Integer, Boolean> p : soldOutMap.entrySet()) {
			boolean value = p.getValue();
			if (value) {
				int key = p.getKey();
				this.setSelection(key);
			}
		}
		this.removeSelected();
		// The sold-out rows are gone, so the alert is not due again for them.
		soldOrdersWatcher.setHasSold(false);
	}

	/**
	 * Decides when to show the sold-out alert from the sequence of bound positions: maxPosition is
	 * the furthest position bound so far and checkCount the number of checks made.
	 */
	private class SoldOrdersWatcher {
		private int maxPosition;
		private int checkCount;
		private boolean hasSold = false;

		private Activity activity;

		public SoldOrdersWatcher(Activity activity) {
			this.activity = activity;
			checkCount = 0;
			maxPosition = 0;
		}

		public synchronized void checkForSoldOut(int position) {
			// A newly reached furthest row never matches on its first bind, since maxPosition
			// still holds the older value. Binding rows 0, 1, 2 leaves maxPosition 2 and
			// checkCount 3; binding row 2 again then matches (3 differs from 2) and shows the
			// alert if hasSold is set.
			if ((position == maxPosition) && (checkCount != position)) {
				if (hasSold) {
					Utils.showInformAlertDialog(activity, getOkClickDialogListener());
				}
			}
			manageMaxPos(position);
			checkCount++;
		}

		private void manageMaxPos(int position) {
			if (position > maxPosition) {
				maxPosition = position;
			}
		}

		public void setHasSold(boolean hasSold) {
			this.hasSold = hasSold;
		}

	}


}
