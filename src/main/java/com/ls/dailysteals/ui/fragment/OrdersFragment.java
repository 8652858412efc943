/*
 * Shows one type of the user's orders (open, shipped or returned) as a list that fills page by
 * page as the user scrolls. A CursorLoader reads cached order rows for the type, and each row's
 * "value" blob is parsed as pagination info that moves currentPage and totalPages. Scrolling near
 * the end calls loadMore, which fires an OrderRequest for currentPage and sets loading until the
 * response callback clears it. The type and the paging fields are written in onSaveInstanceState
 * and read back in readArgs, so type must be set there before the title, loader or request use it.
 */
package com.ls.dailysteals.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.OrderDetailsActivity;
import com.ls.dailysteals.ui.adapter.OrdersAdapter;
import com.ls.dailysteals.ui.adapter.SelectedChoiceAdapter;
import com.ls.dailysteals.ui.menu.DrawerMenu;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.scribe.model.Token;

public class OrdersFragment extends ListDetailsFragment implements AbsListView.OnScrollListener, DrawerMenu.MenuItemProvider {


    /**
     * The page counter of this list; each list starts it at the first page, and it is saved to and
     * restored from instance state alongside the other paging fields.
     */
    private int currentPage;
    /**
     * Lowest page number loadMore will request; a new list starts here.
     */
    public static final int DEFAULT_PAGE = 1;
    /**
     * Total assumed by readData while no pagination info has set one, so that page 1 of 2 still
     * lets loadMore fire.
     */
    private static final int DEFAULT_TOTAL_PAGES = 2;
    public static final int RESOURCE_METADATA_LOADER_ID = -796851188;
    /**
     * Blocks loadMore from firing a second request while one is outstanding; it is cleared in
     * handleCallback and onResume.
     */
    private boolean loading;

    /**
     * Order type from arguments or saved state; it drives the title, the loader selection and the
     * request path.
     */
    private OrderType type;
    private int totalPages;


    private View vwFooter;


    /**
     * In this class it is only saved and restored with instance state.
     */
    private int itemsLastCount;
    /**
     * Set after a successful response; readData uses it to read an empty cursor as "no more
     * pages".
     */
    private boolean isLoadingSuccessful;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders_base, container, false);
    }

    @Override
    protected SelectedChoiceAdapter createAdapter() {
        int[] to = {R.id.tvDate, R.id.tvOrder, R.id.tvAmount};
        return new OrdersAdapter(getActivity(), R.layout.list_item_orders, null, to, this);
    }

    @Override
    protected void readArgs(Bundle args, Bundle savedInstanceState) {
        super.readArgs(args, savedInstanceState);

        // Saved state wins over arguments so paging resumes where it stopped; missing int keys
        // fall back to the defaults, but a missing type string makes valueOf throw.
        if (savedInstanceState != null) {
            type = OrderType.valueOf(savedInstanceState.getString("type"));
            currentPage = savedInstanceState.getInt("currentPage", DEFAULT_PAGE);
            totalPages = savedInstanceState.getInt("totalPages", DEFAULT_TOTAL_PAGES);

            itemsLastCount = savedInstanceState.getInt("itemsLastCount");
            isLoadingSuccessful = savedInstanceState.getBoolean("successful.loading");
        } else if (args != null) {
            type = OrderType.valueOf(args.getString("type"));
            // totalPages stays 0 here, so loadMore cannot fire until readData replaces the 0 with
            // DEFAULT_TOTAL_PAGES.
            currentPage = DEFAULT_PAGE;
        }
    }

    public OrderType getType(){
        return type;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        listView.setOnScrollListener(this);

    }

    @Override
    public void onResume() {
        // Resets the guard so a request left unanswered before a pause cannot block paging
        // forever.
        loading = false;
        super.onResume();
    }

    @Override
    protected void onCreateFooter() {
        super.onCreateFooter();

        // Loading footer under the list; onLoadFinishedImpl removes it once currentPage reaches
        // totalPages.
        vwFooter = getActivity().getLayoutInflater().inflate(R.layout.item_footer, null);

        TextView tvTitle = (TextView) vwFooter.findViewById(R.id.text);
        tvTitle.setText(getString(R.string.msg_loading_orders));

        listView.addFooterView(vwFooter);
    }

    /**
     * Joins every adapter item with commas, e.g. items a, b, c give "a,b,c"; an empty adapter
     * gives "".
     */
    @Override
    public String getDetailsItemId() {
        BaseAdapter adapter = getAdapter();
        StringBuilder sb = new StringBuilder();
        int size = adapter.getCount();

        for (int i = 0; i < size; i++) {
            sb.append(adapter.getItem(i));

            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    protected DetailsFragment getDetailsFragment(int position) {
        return OrderDetailsFragment.newInstance("", position);
    }

    @Override
    protected Class getDetailsActivity() {
        return OrderDetailsActivity.class;
    }

    @Override
    protected int getTitle() {
        int title = R.string.orders_title;
        // Any type not listed keeps the generic orders title.
        switch (type) {
            case OPEN:
                title = R.string.open_orders;
                break;
            case SHIPPED:
                title = R.string.shipped_orders;
                break;
            case RETURNED:
                title = R.string.returned_orders;
                break;
        }
        return title;
    }

    @Override
    protected RestfulRequest getBaseResourceRequest() {
        return null;
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
        // Pull-to-refresh requests the current page again rather than restarting at page 1.
        fireRequest(new OrderRequest());
    }

    @Override
    protected OrdersAdapter getAdapter() {
        return (OrdersAdapter) super.getAdapter();
    }


    @Override
    protected ResourceLoaderBase getResourceLoader() {
        return new OrdersLoader();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    private void loadMore() {
        // Requests only pages inside [DEFAULT_PAGE, totalPages]; e.g. currentPage 3 with
        // totalPages 2, as set by handleError, stops all further requests.
        if (!loading && currentPage >= DEFAULT_PAGE && currentPage <= totalPages) {
            fireRequest(new OrderRequest());
            loading = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row reaches the second-to-last item, e.g. first 10, visible
        // 8, total 19 gives 18 >= 18; visibleItemCount 0 skips calls made before layout.
        boolean loadMore = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;

        if (loadMore) {
            loadMore();
        }
    }

    private class OrdersLoader extends ResourceLoaderBase {
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            // The type-specific selection keeps each list to its own orders in the shared
            // collection.
            return new CursorLoader(getActivity(),
                    OrdersCollection.CONTENT_URI,
                    null,
                    DSProviderData.OrdersQuery.SELECTION(type),
                    null, null);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
            // Pagination is read first so the footer and page checks below see the cached values.
            readData(cursor);
            if (currentPage >= totalPages) {
                listView.removeFooterView(vwFooter);
            }

            // A non-empty cursor moves to the next page, e.g. rows reporting page 2 of 5 make the
            // next request ask for page 3.
            if (cursor.getCount() > 0) {
                currentPage++;
                getAdapter().changeCursor(cursor);
            } else if (currentPage != totalPages) {
                loadMore();
            }

            return cursor.getCount() >= 0;
        }

        // Reads the pagination state stored with the cached orders
        protected void readData(Cursor cursor) {
            // Every row overwrites the paging fields, so the last row's info wins; a row that
            // fails to parse is logged and leaves the earlier values.
            while (cursor.moveToNext()) {
                int valueIndex = cursor.getColumnIndex("value");
                try {
                    Order.PaginationInfo paginationInfo = (Order.PaginationInfo) ResourceParser.deserialize(cursor.getBlob(valueIndex));
                    currentPage = paginationInfo.getCurrentPage();
                    totalPages = paginationInfo.getTotalPages();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Empty result after a successful response: pinning totalPages to currentPage makes
            // onLoadFinishedImpl drop the footer and skip loadMore.
            if (cursor.getCount() == 0 && isLoadingSuccessful) {
                totalPages = currentPage;
            } else {
                // Zeros mean no info was read; defaults give page 1 of 2 so loadMore's range check
                // can pass.
                if (currentPage == 0) {
                    currentPage = DEFAULT_PAGE;
                }

                if (totalPages == 0) {
                    totalPages = DEFAULT_TOTAL_PAGES;
                }
            }
        }
    }

    private class OrderRequest extends RestfulFragment.RestfulRequest {
        @Override
        public long doRequest() {
            Token token = UserManager.getInstance().getAuthToken();
            // Locale.US keeps the lowercased type name independent of the device language; the
            // page number and user id are sent as strings.
            return serviceHelper.getOrders(type.name().toLowerCase(Locale.US), String.valueOf(currentPage),
                    token.getToken(), String.valueOf(UserManager.getInstance().getUserId()));
        }

        @Override
        protected void handleCallback(int resultCode, String msg) {
            super.handleCallback(resultCode, msg);
            // Runs after each response, so loadMore may fire again.
            loading = false;
        }

        @Override
        protected void handleSuccess(int resultCode, String msg) {
            super.handleSuccess(resultCode, msg);
            isLoadingSuccessful = true;
        }

        @Override
        protected void handleError(int resultCode, String msg) {
            switch (resultCode) {
                case RestStatusCode.SERVER_COMMUNITATION_ERROR:
                    // Past the last page: stop further paging
                    currentPage = totalPages + 1;
                    break;

                default:
                    super.handleSuccess(resultCode, msg);
                    break;
            }
        }

        @Override
        public int eventType() {
            return 2;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type.name());
        outState.putInt("currentPage", currentPage);
        outState.putInt("totalPages", totalPages);

        outState.putInt("itemsLastCount", itemsLastCount);
        outState.putBoolean("successful.loading", isLoadingSuccessful);
    }

    @Override
    public int getMenuId() {
        // Reads the type straight from the arguments, so it does not depend on readArgs having
        // run; a type outside the three cases throws.
        OrderType type = OrderType.valueOf(getArguments().getString("type"));
        int id;
        switch (type) {
            case OPEN:
                id = R.string.open_orders;
                break;
            case SHIPPED:
                id = R.string.shipped_orders;
                break;
            case RETURNED:
                id = R.string.returned_orders;
                break;
            default:
                throw new IllegalArgumentException("Wrong type");
        }
        return id;
    }
}
