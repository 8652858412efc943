/*
 * Shows the final checkout summary: the chosen card and its billing address, plus subtotal, tax,
 * discount and grand total, each split into dollar and cent fields. The fragment's request asks
 * the service helper to price the order from the order page, card page and promo code page. A
 * successful reply stores the returned location as the cart id and restarts the loader. The loader
 * reads stored text data for that cart id, each row's blob is deserialized into a cart whose
 * pricing fills the totals, and the page is notified. The wizard model comes from the host
 * activity on attach, and the activity must also say whether a card is local.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.model.ReviewItem;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardCallbacks;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.checkout.ChooseCreditCardPage;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewSummaryPage;
import com.ls.dailysteals.core.manager.wizard.checkout.PromoCodePage;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.pricing.Cart;
import com.ls.dailysteals.core.rest.resource.pricing.Pricing;
import com.ls.dailysteals.core.rest.resource.text.TextDataResource;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class OrderReviewSummaryFragment extends WizardFragment implements ModelCallbacks {
    /**
     * Host activity seen as LocalCreditCardCallbacks; set in onAttach, cleared in onDetach, and
     * read by the pricing request.
     */
    private LocalCreditCardCallbacks localCardCallback;
    private WizardCallbacks wizardCallbacks;
    /**
     * Wizard model obtained from the activity in onAttach; initViews and the pricing request look
     * pages up in it by key, so both depend on attach having happened first.
     */
    private AbstractWizardModel wizard;
    private Total total;

    @Override
    protected int getContentView() {
        return R.layout.fragment_order_review_summary;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Total must exist before findViews, which hands it the root view to bind its text views.
        total = new Total();
    }

    @Override
    protected RestfulFragment.RestfulRequest getBaseResourceRequest() {
        return new CartPricingRequest();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The card is read from the card page at view setup, so the card and address text show the
        // card chosen when this view was built.
        ChooseCreditCardPage ccPage = (ChooseCreditCardPage)this.wizard.findByKey(WizardKeys.CARDS);
        initCreditCardInfo(ccPage.getCreditCardSecured());
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // An analytics event is pushed every time the page becomes visible, not only the first
        // time.
        if (visible) {
            GAUtils.pushUiActionEvent("buttonPress", "Go To Step 3");
        }
     }

    @Override
    protected void findViews(View rootView) {
        total.findViews(rootView);
    }

    @Override
    protected void fillData() {
    }

    @Override
    protected void restoreData() {
    }

    @Override
    protected RestfulFragment.ResourceLoaderBase getResourceLoader() {
        return new ResourceLoader();
    }

    private class ResourceLoader extends ResourceLoaderBase {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            OrderReviewSummaryPage data = getData();
            String cartId = data.getCartId();
            // Selects text data rows by the cart id that handleSuccess stores on the page from the
            // pricing reply.
            return new CursorLoader(getBaseActivity(), TextDataResource.CONTENT_URI, DSProviderData.MetaDataQuery.PROJECTION, DSProviderData.MetaDataQuery.SELECTION(cartId), null, null);
        }

        @Override
        public boolean onLoadFinishedImpl(Loader<Cursor> loader, Cursor cursor) {
            if (getActivity() != null && cursor != null) {
                // Totals are rewritten only when at least one row came back.
                if (cursor.getCount() > 0) {
                    initView(cursor);
                }
                if (cursor.getCount() < 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private void initView(Cursor cursor) {
        // Totals are filled first and the page is notified after, so listeners see the cart that
        // Total stored on the page.
        total.initView(cursor);
        OrderReviewSummaryPage data = getData();
        data.notifyDataChanged();
    }

    @Override
    public OrderReviewSummaryPage getData() {
        return (OrderReviewSummaryPage) super.getData();
    }

    @Override
    public void onPageTreeChanged() {
        // A tree change is handled like a data change with no specific page.
        onPageDataChanged(null);
    }

    @Override
    public void onTreeDataChanged(Page page) {
        onPageDataChanged(page);
    }

    @Override
    public Page findByKey(String key) {
        return wizard.findByKey(key);
    }

    @Override
    public void onPageDataChanged(Page changedPage) {
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        // Collects review items from every page in the wizard's current sequence.
        for (Page page : this.wizard.getCurrentPageSequence()) {
            page.getReviewItems(reviewItems);
        }

        // Sorts ascending by weight; ties keep their gathered order because Collections.sort is
        // stable.
        Collections.sort(reviewItems, new Comparator<ReviewItem>() {
            @Override
            public int compare(ReviewItem o1, ReviewItem o2) {
                return o1.getWeight() > o2.getWeight() ? 1 : (o1.getWeight() < o2.getWeight() ? -1 : 0);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both callback interfaces; a missing one throws
        // ClassCastException before the model is fetched or the listener registered.
        if (!(activity instanceof WizardCallbacks)) {
            throw new ClassCastException("Activity must implement WizardCallbacks");
        }

        this.wizardCallbacks = (WizardCallbacks) activity;
        if (!(activity instanceof LocalCreditCardCallbacks)) {
            throw new ClassCastException("Activity must implement LocalCreditCardCallbacks");
        }

        this.localCardCallback = (LocalCreditCardCallbacks) activity;
        this.wizard = wizardCallbacks.onGetModel();
        // Registering lets the model reach this fragment through ModelCallbacks; onDetach undoes
        // it, so the listener lives only while attached.
        this.wizard.registerListener(this);
        // Runs one pass right away instead of waiting for the first model event.
        onPageTreeChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.wizardCallbacks = null;
        this.localCardCallback = null;
        this.wizard.unregisterListener(this);
    }

    private void initAddress(Address a) {
        // Builds the name line, then line1 and line2 (each skipped when empty), then city, state
        // and zip on the last line with no trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append(a.getName()).append("\n");

        String address = a.getLine1();
        if (address != null && !TextUtils.isEmpty(address)) {
            sb.append(address).append("\n");
        }
        address = a.getLine2();
        if (address != null && !TextUtils.isEmpty(address)) {
            sb.append(address).append("\n");
        }

        sb.append(a.getCity()).append(", ").append(a.getState()).append(" ").append(a.getZipCode());
        TextView text = (TextView)getView().findViewById(R.id.address);
        text.setText(Utils.setTextStyleItalic(sb.toString()));
    }

    private void initCreditCardInfo(CreditCardSecured ccSec) {

        // The text has three lines: the card type, the ending_with label with the last digits, and
        // the expires label with the expiration date's toString value.
        String ccType = ccSec.getType();
        String endingWith = getString(R.string.ending_with) ;
        String digits = ccSec.getLastDigits();
        String expires = getString(R.string.expires);
        String exp = ccSec.getExpirationDate().toString();

        StringBuilder sb = new StringBuilder();
        sb.append(ccType).append("\n").append(endingWith).append(" ").append(digits).append("\n").append(expires).append(" ").append(exp);
        
        TextView tvCard = (TextView)getView().findViewById(R.id.card);
        tvCard.setText(Utils.setTextStyleItalic(sb.toString()));

        Address addr = ccSec.getAddress();
        // The address view is filled only when the card has an address; otherwise it keeps
        // whatever text it had.
        if (addr != null) {
            initAddress(addr);
        }
    }

    private class Total {
        /**
         * Each amount has a dollar view and a cent view; the saving pair is bound to the discount
         * ids.
         */
        TextView tvSubTotal;
        TextView tvCentsSubTotal;
        TextView tvTax;
        TextView tvCentsTax;
        TextView tvSaving;
        TextView tvCentsSaving;
        TextView tvTotal;
        TextView tvCentsTotal;

        private void findViews(View rootView) {
            tvSubTotal = (TextView)rootView.findViewById(R.id.tvSubTotal);
            tvCentsSubTotal = (TextView)rootView.findViewById(R.id.tvCentsSubTotal);
            tvTax = (TextView)rootView.findViewById(R.id.tvTax);
            tvCentsTax = (TextView)rootView.findViewById(R.id.tvCentsTax);
            tvSaving = (TextView)rootView.findViewById(R.id.tvDiscount);
            tvCentsSaving = (TextView)rootView.findViewById(R.id.tvCentsDiscount);
            tvTotal = (TextView)rootView.findViewById(R.id.tvTotal);
            tvCentsTotal = (TextView)rootView.findViewById(R.id.tvCentsTotal);
        }

        private void initView(Cursor cursor) {
            float subtotal = 0;
            float saving = 0;
            float total = 0;
            float tax = 0;
            // Rewinds so every row is read even if the cursor was moved before.
            cursor.moveToPosition(-1);
            // Each parsed row overwrites the four amounts and the page's cart, so the last row
            // that parses wins. A row that fails to parse is logged and the earlier values stay.
            // If none parse, all four amounts show 0 and 00.
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    try {
                        Cart cart = (Cart)ResourceParser.deserialize(data);
                        OrderReviewSummaryFragment.this.getData().setCart(cart);
                        Pricing pricing = cart.getPricing();
                        // The pricing total becomes the subtotal shown, and the grand total
                        // becomes the total shown.
                        subtotal = pricing.getTotal();
                        saving = pricing.getDiscount();
                        total = pricing.getGrandTotal();
                        tax = pricing.getTax();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            setSubTotal(subtotal);
            setSave(saving);
            setTotal(total);
            setTax(tax);
        }

        private void setSubTotal(float dollar) {
            int[] digits = getPriceElements(dollar);
            tvSubTotal.setText(format(digits[0]));
            tvCentsSubTotal.setText(formatCents(digits[1]));
        }

        private void setTax(float dollar) {
            int[] digits = getPriceElements(dollar);
            tvTax.setText(format(digits[0]));
            tvCentsTax.setText(formatCents(digits[1]));
        }

        private void setSave(float dollar) {
            int[] digits = getPriceElements(dollar);
            tvSaving.setText(format(digits[0]));
            tvCentsSaving.setText(formatCents(digits[1]));
        }

        private void setTotal(float dollar) {
            int[] digits = getPriceElements(dollar);
            tvTotal.setText(format(digits[0]));
            tvCentsTotal.setText(formatCents(digits[1]));
        }

        /**
         * Splits a price into whole dollars and cents, e.g. 19.99 gives 1999 cents, then {19, 99}.
         * Floor keeps the cent part within 0 to 99 for negative amounts too, so -0.50 gives {-1,
         * 50}.
         */
        private int[] getPriceElements(float price) {
            // round to whole cents first so float error can't drop a cent
            long cents = Math.round(price * 100.0);
            int dol = (int)Math.floor(cents / 100.0);
            int cent = (int)(cents - dol * 100L);
            return new int[] {dol, cent};
        }

        private String format(int el) {
            return String.format("%d", el);
        }

        private String formatCents(int el) {
            // Cents are zero padded to two digits, so 5 shows as 05.
            return String.format("%02d", el);
        }
    }

    private class CartPricingRequest extends RestfulRequest {

        @Override
        public long doRequest() {
            // The order, card and promo pages are all read from the wizard when the request runs,
            // so pricing uses their current values.
            OrderReviewPage.OrderInfo orderInfo = ((OrderReviewPage)wizard.findByKey(WizardKeys.ORDER)).getOrder();
            ChooseCreditCardPage ccPage = (ChooseCreditCardPage)wizard.findByKey(WizardKeys.CARDS);
            CreditCardSecured creditCardSecured = ccPage.getCreditCardSecured();
            String addressId = null;
            String state = null;
            // Non-local cards are priced by their saved address id; local cards send only their
            // address state, leaving the id null.
            if (!localCardCallback.isLocal(creditCardSecured.getId())) {
                addressId = creditCardSecured.getAddress().getId();
            }
            else {
                state = creditCardSecured.getAddress().getState();
            }

            PromoCodePage codePage = (PromoCodePage)getData(WizardKeys.CHECKOUT_PROMO_CODE);
            String promoTag = codePage.getPromoCode();
            return serviceHelper.getCartPricing(orderInfo, addressId, state, promoTag);
        }

        @Override
        protected void handleError(int statusCode, String message) {
            switch (statusCode) {
                // A NOT_SUCCESSFULLY status shows the server's message as a toast; every other
                // error goes to the base handling.
                case RestStatusCode.NOT_SUCCESSFULLY:
                    showToast(message);
                    break;
                default:
                    super.handleError(statusCode, message);
                    break;
            }
        }

        @Override
        protected void handleSuccess(int statusCode, String location) {
            switch (statusCode) {
                // On SC_OK the location is saved as the cart id and the loader is restarted with a
                // fresh ResourceLoader, so onCreateLoader builds its query from the new id.
                case RestStatusCode.SC_OK:
                    OrderReviewSummaryPage data = getData();
                    data.setCartId(location);
                    getLoaderManager().restartLoader(RESOURCE_LOADER_ID, null, new ResourceLoader());
                    break;
                default:
                    super.handleSuccess(statusCode, location);
                    break;
            }
        }

        @Override
        public int eventType() {
            return 6;
        }

        @Override
        protected String getLabel() {
            return getString(R.string.calculating_pricing);
        }
    }

    /**
     * Implemented by the host activity to tell whether a card id refers to a local card, which
     * decides whether CartPricingRequest sends an address id or a state.
     */
    public interface LocalCreditCardCallbacks {
        public boolean isLocal(String cardId);
    }
}
