/*
 * Base for order screens that load one order by id from the content provider and hand it to a
 * subclass. The loader queries the orders collection filtered by id. When a row arrives, it fills
 * the shared order field, sets the activity title from the order type, then calls initViews again
 * so the subclass can render. Subclasses must treat order as null until that happens.
 */
package com.ls.dailysteals.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;

public abstract class OrderDetailsBaseFragment extends DetailsFragment {

    protected Order order;

    @Override
    protected ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    private void setTitle() {
        // Fallback title for any order type other than the three listed below.
        String title = getString(R.string.orders_title);

        switch (order.getOrderType()) {
            case OPEN: title = getString(R.string.open_orders); break;
            case SHIPPED: title = getString(R.string.shipped_orders); break;
            case RETURNED: title = getString(R.string.returned_orders); break;

            default: break;
        }
        getActivity().setTitle(title);
    }

    private class ResourceLoader extends ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            return new CursorLoader(getActivity(), OrdersCollection.CONTENT_URI, null,
                    DSProviderData.OrdersQuery.SELECTION(id), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            // An empty cursor leaves order unchanged and skips rendering; the returned boolean
            // reports whether a row was found.
            if (cursor.getCount() > 0){
                order = DSProvider.getOrder(cursor);
                setTitle();
                // A null bundle, because this is a render after loading and not a state restore.
                initViews(getView(), null);
            }
            return cursor.getCount() > 0;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {}
    }
}
