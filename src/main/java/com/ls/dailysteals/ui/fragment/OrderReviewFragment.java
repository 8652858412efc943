/*
 * Shows the checkout step that reviews the order, with two lists. The first list holds cart item
 * rows fetched from the content provider. The second holds review items gathered from the wizard
 * page and sorted by weight. The loader builds its query from the page's order entries. When rows
 * arrive they go to the cart adapter, the total quantity is copied back into the page, the page is
 * told its data changed, and the review list is rebuilt. Tapping a review item that belongs to
 * another page asks the page callbacks to reopen that page for editing.
 */
package com.ls.dailysteals.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.ui.adapter.OrderReviewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderReviewFragment extends WizardFragment implements AdapterView.OnItemClickListener {
    /**
     * Cart item adapter, created in initViews and given a cursor by the loader; its total quantity
     * is what fillData stores on the page.
     */
    private OrderReviewAdapter orderReviewAdapter;
    private ReviewItemsAdapter itemReviewAdapter;
    /**
     * Sorted snapshot shared by onItemClick and ReviewItemsAdapter, assigned in initView, so both
     * read positions in the same order.
     */
    private List<ReviewItem> reviewItems;

    @Override
    protected View getRootContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_order_review;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Binds each cart row to the title and dollar views of list_item_order_review; it starts
        // with no cursor until the loader delivers one.
        orderReviewAdapter = new OrderReviewAdapter(getBaseActivity(), R.layout.list_item_order_review, new int[] {
                R.id.tvTitle,
                R.id.tvDollars
        });
        ListView itemListView = (ListView)rootView.findViewById(R.id.items);
        itemListView.setAdapter(orderReviewAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the weight-sorted list the adapter shows, so the key belongs to the
        // tapped row.
        String pageKey = reviewItems.get(position).getPageKey();
        // Items from this page itself are ignored; only other pages are sent to be edited.
        if (!getData().getKey().equals(pageKey))
            pageCallbacks.onEditPageAfterReview(pageKey);
    }

    @Override
    protected void fillData() {
        // Guarded so that an empty cart result leaves the quantity already on the page unchanged.
        if(!orderReviewAdapter.isEmpty())
            getData().setQuantity(orderReviewAdapter.getTotalQuantity());
    }

    @Override
    protected void restoreData() {
        // Rebuilds the review list from the page data; this needs the fragment's view to exist,
        // since initView finds the list through getView.
        initView();
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    private class ResourceLoader extends ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            OrderReviewPage data = getData();
            OrderReviewPage.OrderInfo orderInfo = data.getOrder();
            // Entries without an option id add only to ids, so the two lists can differ in length.
            List<String> ids = new ArrayList<String>();
            List<String> optionIds = new ArrayList<String>();
            for (OrderReviewPage.OrderInfo.Entry e : orderInfo.getEntries())
            {
                ids.add(e.id);
                if (!TextUtils.isEmpty(e.optionId))
                    optionIds.add(e.optionId);
            }
            // Both lists become comma separated strings, e.g. entries with ids a and b and one
            // option id x give "a,b" and "x", which the provider selection uses to pick the cart
            // rows.
            String csvItems = TextUtils.join(",", ids);
            String csvOptionIds = TextUtils.join(",", optionIds);
            return new CursorLoader(getBaseActivity(), ShoppingCartItem.CONTENT_URI, null, DSProviderData.ShoppingCartItemCollectionQuery.SELECTION(csvItems, csvOptionIds), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> loader, Cursor cursor) {
            // Nothing is touched when detached or when the cursor is null, and the method still
            // reports true then.
            if (getActivity() != null && cursor != null) {
                boolean empty = cursor.getCount() == 0;
                // An empty result keeps the adapter's previous cursor and skips the page update.
                if (!empty) {
                    orderReviewAdapter.changeCursor(cursor);
                    // fillData runs before notifyDataChanged so listeners see the new quantity,
                    // and initView runs last so the review list reflects it.
                    fillData();
                    getData().notifyDataChanged();
                    initView();
                }
                // Only a negative count makes this return false.
                if (cursor.getCount() < 0)
                    return false;
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    private void initView()
    {
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        this.getData().getReviewItems(reviewItems);
        // Sorts ascending by weight; ties return 0, and because Collections.sort is stable, tied
        // items keep the order the page added them in.
        Collections.sort(reviewItems, new Comparator<ReviewItem>() {
            @Override
            public int compare(ReviewItem lhs, ReviewItem rhs) {
                return lhs.getWeight() > rhs.getWeight() ? 1 : (lhs.getWeight() < rhs.getWeight() ? -1 : 0);
            }
        });
        this.reviewItems = reviewItems;
        // Each rebuild sets a fresh adapter and listener, replacing any earlier ones.
        itemReviewAdapter = new ReviewItemsAdapter();
        ListView listView = (ListView)getView().findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setAdapter(itemReviewAdapter);
    }

    @Override
    public OrderReviewPage getData() {
        return (OrderReviewPage)super.getData();
    }

    private class ReviewItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reviewItems.size();
        }

        @Override
        public Object getItem(int i) {
            return reviewItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return reviewItems.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_review_simple, viewGroup, false);

            ReviewItem reviewItem = reviewItems.get(i);
            String value = reviewItem.getDisplayValue();
            // Blank values show as (None) instead of an empty cell.
            if (TextUtils.isEmpty(value))
                value = "(None)";

            TextView tvName = (TextView)rootView.findViewById(android.R.id.text1);
            tvName.setText(reviewItem.getTitle());
            tvName = (TextView)rootView.findViewById(android.R.id.text2);

            // When present, the item's style is spanned across the whole value text.
            if (reviewItem.getStyle() != null) {
                Spannable span = new SpannableString(value);
                span.setSpan(reviewItem.getStyle(), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(span);
            } else {
                tvName.setText(value);
            }

            return rootView;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public int getItemViewType(int i)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int i)
        {
            return false;
        }
    }
}
