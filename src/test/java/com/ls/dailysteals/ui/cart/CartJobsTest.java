package com.ls.dailysteals.ui.cart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.DealDetailsActivity;
import com.ls.dailysteals.ui.activity.ShoppingCartActivity;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stop() {
        ShopServer.stop();
    }

    /** Opens the deal as the deals list does and presses "Get it now" (first option if it has any). */
    static void buy(String id) throws Exception {
        final DealDetailsActivity deal = Robolectric.buildActivity(DealDetailsActivity.class,
                new Intent().putExtra("id", id).putExtra("position", 0).putExtra("type", "Steals")).setup().get();
        assertTrue(Phone.until(() -> {
            View b = deal.findViewById(R.id.btnGetItNow);
            return b != null && b.hasOnClickListeners();
        }));
        HintBaseSpinner options = (HintBaseSpinner) deal.findViewById(R.id.spinner);
        if (options.getVisibility() == View.VISIBLE) {
            options.setSelection(1);
        }
        deal.findViewById(R.id.btnGetItNow).performClick();
        Phone.step();
        Intent next = shadowOf(deal).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cart() throws Exception {
        buy("101");
        buy("103");
        final ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        final ListView list = (ListView) cart.findViewById(android.R.id.list);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("ROW " + text(row, R.id.title) + " | " + text(row, R.id.price) + " | " + text(row, R.id.option)
                    + " | " + text(row, R.id.quantity) + " | " + text(row, R.id.totalPrice));
        }
        System.out.println("TOTALS " + text(cart.getWindow().getDecorView(), R.id.totalItems) + " / " + text(cart.getWindow().getDecorView(), R.id.totalPrice));
        System.out.println("NAV " + cart.getSupportActionBar().getNavigationMode());
    }
}
