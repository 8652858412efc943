/*
 * Builds the adapters for the contact form's spinners from fixed lists of string resource ids,
 * chosen by spinner type. List order is display order, so a position read from the spinner maps
 * back to the id added at that index.
 */
package com.ls.dailysteals.ui.adapter;

import android.content.Context;
import android.widget.SpinnerAdapter;

import com.ls.dailysteals.R;
import com.ls.dailysteals.ui.fragment.ContactUsFragment;

import java.util.ArrayList;
import java.util.List;

public class SubjectSpinnerAdapterBuilder {
	private static SpinnerAdapter getSubjectSpinnerAdapter(Context context) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.string.customer_service);
		list.add(R.string.technical_support_mobile_app_questions);
		list.add(R.string.legal);
		list.add(R.string.marketing);
		list.add(R.string.media);
		list.add(R.string.my_account_change_info);
		list.add(R.string.product_questions_for_an_item_im_looking_to_buy);
		list.add(R.string.you_want_to_buy_more_from_us);
		list.add(R.string.you_want_to_sell_stuff_to_us);
		list.add(R.string.you_want_to_work_for_us);

		return new SubjectSpinnerAdapter(context, list);
	}
	
	private static SpinnerAdapter getSubSubjectTypeSpinnerAdapter(Context context) {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.string.cancel_order);
		list.add(R.string.product_questions_for_products_i_have_ordered);
		list.add(R.string.other);
		list.add(R.string.order_status);
		list.add(R.string.returns);
		list.add(R.string.shipping_tracking);

		return new SubjectSpinnerAdapter(context, list);
	}

	public static SpinnerAdapter getSpinnerAdapter(Context context,
			ContactUsFragment.SpinnerType spinnerType) {
		SpinnerAdapter result;
		switch (spinnerType) {
		// ServiceType is served by the second list, which holds order-related choices, and Subject
		// by the main topic list.
		case ServiceType:
			result = getSubSubjectTypeSpinnerAdapter(context);
			break;
		case Subject:
			result = getSubjectSpinnerAdapter(context);
			break;
		default:
			// Any other spinner type is rejected rather than given an empty adapter.
			throw new IllegalArgumentException("Spinner type");
		}
		return result;
	}
}
