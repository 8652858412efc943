package com.ls.dailysteals.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.ui.activity.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void steals() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        boolean ok = Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("OK " + ok + " count " + (list.getAdapter() == null ? -1 : list.getAdapter().getCount()));
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("ROW " + ((TextView) row.findViewById(R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.price)).getText() + " "
                    + ((TextView) row.findViewById(R.id.retail_price)).getText() + " so="
                    + row.findViewById(R.id.sold_out).getVisibility());
        }
        System.out.println("TIMER " + ((TextView) home.findViewById(R.id.timer)).getText());
    }
}
