/*
 * Shows one order's details: its date, number, item, shipping address and price breakdown. It also
 * builds an options menu that depends on the order's type, age and return record. newInstance puts
 * id and position into the arguments, and the same values are later forwarded to the return
 * screens. initViews renders only after the base loader has set order, and it invalidates the menu
 * then. This lets onCreateOptionsMenu, which adds nothing without an order, run again with the
 * data. Menu items open the tracking link, the return message screen or the return form.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.resource.orders.Return;
import com.ls.dailysteals.ui.activity.ReturnMessageActivity;
import com.ls.dailysteals.ui.activity.ReturnOrderActivity;
import com.ls.dailysteals.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderDetailsFragment extends OrderDetailsBaseFragment {

    private static final String TAG = OrderDetailsFragment.class.getName();

    public static OrderDetailsFragment newInstance(String id, int position) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putInt("position", position);

        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (order != null){
            // Forces the menu to rebuild now that order is known; the first build, done with order
            // still null, added no items.
            invalidateOptionsMenu();
            setText(R.id.tvDate, order.getDate());
            setText(R.id.tvOrder, String.valueOf(order.getId()));
            setText(R.id.tvShippingMethod, order.getShippingMethod());

            setText(R.id.tvTitle, order.getItem().getTitle());

            initShippingAddress();

            setText(R.id.tvCount, String.valueOf(order.getItem().getUnits()));
            // Dollars come from an int cast, which truncates, and cents from Utils.getCents. For
            // example, an amount of 12.99 shows "12" in the dollars field.
            setText(R.id.tvDollars, String.valueOf((int)order.getItem().getAmount()));
            setText(R.id.tvCents, Utils.getCents(order.getItem().getAmount()));

            setText(R.id.tvDollarsSubTotal, String.valueOf((int)order.getBillingInfo().getSubtotal()));
            setText(R.id.tvCentsSubTotal, Utils.getCents(order.getBillingInfo().getSubtotal()));

            setText(R.id.tvDollarsTax, String.valueOf((int)order.getBillingInfo().getSalesTax()));
            setText(R.id.tvCentsTax, Utils.getCents(order.getBillingInfo().getSalesTax()));

            float shipping = order.getBillingInfo().getShipping();
            // Zero or negative shipping hides both digit fields and puts the "free" text into the
            // dollar-sign view.
            if (shipping > 0){
                setText(R.id.tvDollarsSipping, String.valueOf((int)order.getBillingInfo().getShipping()));
                setText(R.id.tvCentsSipping, Utils.getCents(shipping));
            }else{
                findViewById(R.id.tvDollarsSipping).setVisibility(View.GONE);
                findViewById(R.id.tvCentsSipping).setVisibility(View.GONE);
                setText(R.id.tvDollarsSignShipping, getActivity().getString(R.string.free));
            }

            setText(R.id.tvDollarsTotal, String.valueOf((int)order.getBillingInfo().getTotal()));
            setText(R.id.tvCentsTotal, Utils.getCents(order.getBillingInfo().getTotal()));
        }
    }

    private void initShippingAddress() {
        // Builds name, optional line1, optional line2, then "City, State Zip", one per line. Empty
        // address lines are skipped, so an empty line2 leaves no blank row.
        StringBuilder builder = new StringBuilder();
        builder.append(order.getShippingAddress().getName());
        builder.append("\n");

        String line1 = order.getShippingAddress().getLine1();
        if (line1 != null && !TextUtils.isEmpty(line1)) {
            builder.append(line1);
            builder.append("\n");
        }

        String line2 = order.getShippingAddress().getLine2();
        if (line2 != null && !TextUtils.isEmpty(line2)) {
            builder.append(line2);
            builder.append("\n");
        }

        builder.append(order.getShippingAddress().getCity());
        builder.append(", ");
        builder.append(order.getShippingAddress().getState());
        builder.append(" ");
        builder.append(order.getShippingAddress().getZipCode());

        TextView tvShippingAddress = (TextView) getView().findViewById(R.id.tvShippingAddress);
        tvShippingAddress.setText(Utils.setTextStyleItalic(builder.toString()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (order != null) {
            // OPEN adds nothing and RETURNED adds the message item. SHIPPED adds tracking plus at
            // most one of return or message, with return taking priority. The break inside each if
            // leaves the switch, so when neither applies control just runs off its end.
            switch (order.getOrderType()) {
                case OPEN: break;
                case RETURNED: inflater.inflate(R.menu.message, menu); break;
                case SHIPPED:
                    inflater.inflate(R.menu.tracking, menu);

                    if (isShowReturnButton()){
                        inflater.inflate(R.menu.return_order, menu);
                        break;
                    }

                    if (isShowMessageButton()){
                        inflater.inflate(R.menu.message, menu);
                        break;
                    }

            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean isShowReturnButton(){

        // The order date must be MM/dd/yyyy in the default locale. If it cannot be parsed, the
        // return button is never offered.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            Date date = df.parse(order.getDate());

            long orderDate = date.getTime();
            long nowDate = System.currentTimeMillis();
            long dateDiff = nowDate - orderDate;

            // 180 days in milliseconds: 86,400,000 × 180 = 15,552,000,000. This exceeds int range,
            // which is why the 1000L literal makes the product long.
            long halfYear = (1000L * 60 * 60 * 24) * 180;
            Log.e(TAG, dateDiff + " : " + halfYear);
            if (dateDiff > halfYear) {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Return returnObj = order.getReturnObj();
        // Within the window, a return is offered only if none exists yet.
        return returnObj == null;
    }

    private boolean isShowMessageButton() {
        Return returnObj = order.getReturnObj();
        // The message item appears only for an existing return whose status is not "pending".
        return returnObj != null && !"pending".equals(returnObj.getStatus());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_tracking: openTracking(); break;
            case R.id.action_message: {
                Intent intent = new Intent(getActivity(), ReturnMessageActivity.class);
                // id and position are forwarded so the next screen can load the same order.
                intent.putExtra("id", id);
                intent.putExtra("position", position);
                startActivity(intent);

                break;
            }
            case R.id.action_return: {
                Intent intent = new Intent(getActivity(), ReturnOrderActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("position", position);
                startActivity(intent);

                break;
            }

            default: break;
        }
        // Super is always called, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void openTracking(){
        String tracking = order.getTracking();
        // Null or empty tracking does nothing; otherwise the string is opened as a URI with
        // ACTION_VIEW.
        if (tracking != null && tracking.length() > 0){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(tracking));
            startActivity(browserIntent);
        }
    }
}
