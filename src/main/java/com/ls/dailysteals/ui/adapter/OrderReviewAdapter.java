/*
 * Shows cart lines read-only for order review. It reuses the row data read by ShoppingCartAdapter
 * but binds only the quantity and the chosen option, and it disables every row. Quantities above
 * one are drawn in orange, and an option appears as a label followed by its name in orange.
 */
package com.ls.dailysteals.ui.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;

public class OrderReviewAdapter extends ShoppingCartAdapter {

    private static final String OPTION_PATTERN = "Option: ";

    public OrderReviewAdapter(Activity activity, int layout, int[] to) {
        super(activity, layout, to);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes the rows neither clickable nor selectable.
        return false;
    }

    @Override
    protected View bindView(int position, View view) {
        bindQuantity(view, position);
        bindOption(view, position);
        return view;
    }

    private void bindQuantity(View view, int position) {
        int quantity = readQuantity(position);

        int color = DSApplication.getAppResources().getColor(
                quantity > 1 ? R.color.orange :
                        R.color.orders_text);

        TextView tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
        tvQuantity.setText(String.valueOf(quantity));
        tvQuantity.setTextColor(color);
    }

    private void bindOption(View view, int position) {
        TextView tvOption = (TextView) view.findViewById(R.id.tvOption);

        String option = readOptionName(position);
        Spannable optionText = null;
        if (option != null) {
        	Spannable optionDescription = new SpannableString(option.trim());

            optionText = new SpannableString(OPTION_PATTERN + optionDescription);
            int optionColor = mContext.getResources().getColor(R.color.orange);
            int optionPatternLength = OPTION_PATTERN.length();
            // Only the name is colored: for "Red", the span runs from 8, the label's length, to
            // 11.
            optionText.setSpan(new ForegroundColorSpan(optionColor),
                    optionPatternLength,
                    optionPatternLength + optionDescription.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (optionText != null) {
            tvOption.setVisibility(View.VISIBLE);
            tvOption.setText(optionText);
        } else {
            // A null option hides the line, so a recycled row does not keep a previous option.
            tvOption.setVisibility(View.GONE);
        }
    }
}
