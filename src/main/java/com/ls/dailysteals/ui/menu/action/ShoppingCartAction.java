/*
 * Supplies the action bar cart button, which shows the total quantity in the local shopping cart
 * as a badge and opens ShoppingCartActivity when tapped. onCreateActionView inflates the layout
 * and stores the counter view, which syncState and updateCounter then write to, so it must run
 * first. The count comes from a content provider query summed row by row. An optional listener
 * supplies a product id that is passed to the cart screen as the "position" extra.
 */
package com.ls.dailysteals.ui.menu.action;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.ui.activity.ShoppingCartActivity;
import com.ls.dailysteals.util.ga.GAUtils;

public class ShoppingCartAction extends SyncAction {
    /**
     * Optional; while null the cart opens without the extra.
     */
    private OnProductSelectedListener listener;

    public interface OnProductSelectedListener {
        String onProductSelected();
    }

    private final Context context;
    private TextView counter;

    public ShoppingCartAction(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        final View view = LayoutInflater.from(context).inflate(R.layout.menu_action_shopping_cart, null);

        counter = (TextView) view.findViewById(R.id.counter);
        // The badge is filled from current data at creation; later cart changes show only when
        // syncState is called.
        updateCounter(getCount());
        counter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPerformDefaultAction();
                GAUtils.pushUiActionEvent("buttonPress", "Cart");
            }
        });

        ImageButton button = (ImageButton) view.findViewById(R.id.icon);
        // The icon and the counter do the same thing, so a tap on either opens the cart and
        // records the same analytics event.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerformDefaultAction();
                GAUtils.pushUiActionEvent("buttonPress", "Cart");
            }
        });



        return view;
    }

    @Override
    public void syncState() {
        updateCounter(getCount());
    }

    public void setOnProductSelectedListener(OnProductSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPerformDefaultAction() {
        Intent defaultIntent = new Intent(context , ShoppingCartActivity.class);

        if(listener!=null ){
            String productId = listener.onProductSelected();
            defaultIntent.putExtra("position",productId);
            context.startActivity(defaultIntent);
        }else{
            context.startActivity(defaultIntent);
        }

        // Always reports the action as handled.
        return true;
    }

    private void updateCounter(int count) {
        // Zero hides the badge; counts above 99 are capped in text, so 7 shows "7" and 150 shows
        // "99+".
        if (count == 0) {
            counter.setVisibility(View.GONE);
        } else {
            counter.setVisibility(View.VISIBLE);
            String text = String.valueOf(count);
            counter.setText(count > 99 ? "99+" : text);
        }
    }

    /**
     * Adds up column 0 of every row the cart count selection returns, so rows of 2 and 3 give 5
     * and no rows give 0.
     */
    private int getCount() {
        int count = 0;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(ShoppingCartItem.CONTENT_URI, null,
                    DSProviderData.ShoppingCartCountQuery.SELECTION(), null, null);
            while (cursor.moveToNext()) {
                count += cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
