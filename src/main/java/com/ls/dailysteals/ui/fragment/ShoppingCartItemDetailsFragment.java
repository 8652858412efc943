/*
 * Shows one cart item's deal details read from ShoppingCartItem.CONTENT_URI rather than from the
 * deal itself. CartItemLoader queries the row by deal id and, when present, option, deserializes
 * the blob in column 1 into DealDetailsV1, then builds the view and the timer panel. The timer
 * starts from the stored timer value and the timestamp in column 0, and onTimeChanged counts down
 * from there, switching to sold-out at zero. The buy button is hidden and the option spinner is
 * shown read-only.
 */
package com.ls.dailysteals.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.cart.ShoppingCartItem;
import com.ls.dailysteals.core.rest.resource.deal.DealDetails;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.Timer;

import java.io.IOException;

import org.json.JSONException;

public class ShoppingCartItemDetailsFragment extends DealDetailsFragment {

    /**
     * Stores the deal id, position and option under "id", "position" and "option"; getOption reads
     * the option back from these arguments.
     */
    public static ShoppingCartItemDetailsFragment newInstance(String dealId, String option, int position) {
        Bundle args = new Bundle();
        args.putString("id", dealId);
        args.putInt("position", position);
        args.putString("option", option);
        ShoppingCartItemDetailsFragment fragment = new ShoppingCartItemDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item details screen shows no options menu.
        setHasOptionsMenu(false);
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new CartItemLoader();
    }

    @Override
    protected void initGetItNow() {
        // Shows the timer panel in place of the buy button, since the item is already in the cart.
        getView().findViewById(R.id.timerPanel).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btnGetItNow).setVisibility(View.GONE);
    }

    @Override
    protected void initOptions() {
        // The spinner is disabled and only shows the chosen option's text as its hint; with no
        // option it is hidden.
        HintBaseSpinner spinner = (HintBaseSpinner) getView().findViewById(R.id.spinner);
        spinner.setEnabled(false);
        Option option = details.getOption();
        if (option == null) {
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            spinner.setHint(option.getText());
        }
    }

    @Override
    public void onTimeChanged(long realtimeMills) {
        // Does nothing until details and a timer type are set, or when the timer view is missing.
        if (details == null || timerType == null) return;
        TextView tvTimer = (TextView) findViewById(R.id.timer);
        if (tvTimer == null) return;
        // Remaining time is the stored millis minus the time since the stored timestamp, e.g.
        // millis 60000, timestamp 1000 and now 31000 give 30000 left; a non-positive elapsed time
        // is also treated as expired.
        long elapsed = (realtimeMills - time.timestamp);
        long mills = time.millis - elapsed;
        if (mills <= 0 || elapsed <= 0) {
            mills = 0;
            getView().findViewById(R.id.timerPanel).setVisibility(View.GONE);
            getView().findViewById(R.id.sold_out).setVisibility(View.VISIBLE);
        }
        CharSequence value = Timer.Time.valueOf(getBaseActivity(), mills, timerType);
        tvTimer.setText(value);
    }
    private String getOption() {
        return getArguments().getString("option");
    }

    /**
     * Expects the cursor on its first row; column 0 holds the timestamp that the countdown
     * measures from.
     */
    private void initTimer(Cursor data) {
        time = Timer.Time.valueOf(details.getTimer().getLeft());
        time.timestamp = data.getLong(0);
        onTimeChanged(System.currentTimeMillis());
    }


    private class CartItemLoader extends RestfulFragment.ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            String option = getOption();
            // Without an option the row is matched by deal id alone; with one, by id and option.
            String selection = TextUtils.isEmpty(option) ?
                    DSProviderData.ShoppingCartItemDetailsQuery.SELECTION(id):
                    DSProviderData.ShoppingCartItemDetailsQuery.SELECTION(id, option);


            return new CursorLoader(getActivity(), ShoppingCartItem.CONTENT_URI,
                    DSProviderData.ShoppingCartItemDetailsQuery.PROJECTION, selection, null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {

            // When there is no row or the blob does not deserialize, details and the view are left
            // as they were; the result is true only when a row exists.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    byte[] buffer = cursor.getBlob(1);
                    if (buffer != null && (details = readResource(buffer)) != null) {
                        dealType = details.getDealType();
                        // A null deal type becomes Undefined so the switch in initTimerPanel does
                        // not fail on a null enum.
                        if (dealType == null) {
                            dealType = DealType.Undefined;
                        }

                        initView();
                        initTimerPanel(cursor);
                    }
                }
            }
            return cursor.getCount() > 0;
        }

        private void initTimerPanel(Cursor cursor) {
            // Steals, Heists and Undefined use the FULL_SECONDARY timer. Ice_Monkey only changes
            // the timer title and leaves timerType unchanged, so the timer starts only if an
            // earlier load set it. Any other deal type throws.
            switch (dealType) {
                case Undefined:
                case Steals:
                case Heists: {
                    timerType = Timer.Time.Type.FULL_SECONDARY;
                    break;
                }
                case Ice_Monkey: {
                    TextView textView = (TextView) getView().findViewById(R.id.timer_title);
                    textView.setText(getString(R.string.deals_till_sold_out));
                    break;
                }
                default:
                    throw new IllegalArgumentException("Wrong DealType");
            }
            if (timerType != null) {
                initTimer(cursor);
            }
        }


        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }


        private DealDetailsV1 readResource(byte[] data) {
            DealDetailsV1 details = null;
            try {
                // A DealDetailsV1 is used as is; any other object is cast to DealDetails and
                // wrapped with the DealDetailsV1 constructor.
                Object resource = ResourceParser.deserialize(data);
                if (resource instanceof DealDetailsV1) {
                    details = (DealDetailsV1) resource;
                } else {
                    DealDetails d = (DealDetails) resource;
                    details = new DealDetailsV1(d);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null when deserialization fails; the caller then leaves the view as it is.
            return details;
        }
    }
}
