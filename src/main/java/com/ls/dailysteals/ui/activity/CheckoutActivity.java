/*
 * Drives the checkout wizard, whose pages collect the order, the card and the promo code. When the
 * user moves on from the order summary page, the activity gathers those three values and hands
 * them to a retained CheckoutFragment with no view, which sends the order request. On success the
 * fragment deletes the ordered items from the local cart and calls onPlaced, which fills the
 * confirmation page, jumps to the last page and locks the pager. Verification codes for cards
 * returned by the details screen live only in the in-memory cardInfo map, keyed by card id. Those
 * local cards are deleted from the provider on back, on home or on close.
 */
package com.ls.dailysteals.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.Page;

import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.checkout.CheckoutConfirmationPage;
import com.ls.dailysteals.core.manager.wizard.checkout.CheckoutWizardModel;
import com.ls.dailysteals.core.manager.wizard.checkout.ChooseCreditCardPage;
import com.ls.dailysteals.core.manager.wizard.checkout.Enablable;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewSummaryPage;
import com.ls.dailysteals.core.manager.wizard.checkout.PromoCodePage;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.card.CreditCardOptions;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.ui.fragment.OrderReviewSummaryFragment;
import com.ls.dailysteals.ui.fragment.RestfulFragment;
import com.ls.dailysteals.util.ga.GAUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;

public class CheckoutActivity extends WizardActivity implements OnOrderPlacedCallback, Closeable,
        OrderReviewSummaryFragment.LocalCreditCardCallbacks, Enablable {

    /**
     * Tag under which the CheckoutFragment is added and later looked up by findCheckoutFragment,
     * so both uses must share it.
     */
    private static final String TAG_CHECKOUT = "submitOrder";

    /**
     * Maps card id to the verification code typed for it. Retained in memory across a
     * configuration change so a recreated activity can still attach the code when the order is
     * submitted; never written to the instance state.
     */
    private HashMap<String, String> cardInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation starts with an empty map; onRestoreInstanceState swaps in the retained map
        // when there is one.
        cardInfo = new HashMap<String, String>();

        // The fragment retains its instance, so it is added only on a first launch; after
        // recreation the existing one is found again by tag.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            CheckoutFragment fragment = new CheckoutFragment();
            // The fragment has no view, so it is added without a container, and the commit goes
            // through even after state was saved.
            ft.add(fragment, TAG_CHECKOUT).commitAllowingStateLoss();
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the activity as a Closeable deletes the local cards in the background.
        clearLocalCards();
    }

    @Override
    public boolean isLocal(String id) {
        // A card is local when a verification code was recorded for its id in onActivityResult.
        return cardInfo.containsKey(id);
    }

    /**
     * Enables or locks navigation as a whole: swiping is blocked on the pager and its strip, and
     * both buttons are disabled and greyed (orange when enabled, dark grey when not).
     */
    @Override
    public void setEnabled(boolean enabled) {
        pager.setBlocked(!enabled);
        pagerStrip.setBlocked(!enabled);

        prevButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);

        prevButton.setTextColor(enabled ?
                getResources().getColor(R.color.orange) :
                getResources().getColor(R.color.dark_grey));
        nextButton.setTextColor(enabled ?
                getResources().getColor(R.color.orange) :
                getResources().getColor(R.color.dark_grey));
    }

    /**
     * Runs asynchronously, so the deletion can finish after back or home navigation has already
     * gone ahead.
     */
    private void clearLocalCards() {
        new ClearCardInfoTask().execute();
    }

    private class ClearCardInfoTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // Each recorded card id is deleted from the provider off the main thread; the map is
            // set to null only afterwards, on the main thread, in onPostExecute.
            for (String id : cardInfo.keySet()) {
                DSProvider.deleteCreditCard(id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cardInfo = null;
        }
    }

    @Override
    public void onBackPressed() {
        clearLocalCards();
        // Cards are cleared before the default back handling runs.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item triggers clearing; every item still reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            clearLocalCards();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return cardInfo;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only replaces the map when one was retained; otherwise the empty map from onCreate stays.
        Object object = getLastCustomNonConfigurationInstance();
        if (object != null) {
            cardInfo = (HashMap<String, String>) object;
        }

    }

    @Override
    protected AbstractWizardModel createModel() {
        // The wizard is built from the OrderInfo parcelable passed in the launching intent under
        // order.info.
        return new CheckoutWizardModel(this, getOrderInfo());
    }

    @Override
    protected void updateFinish(Page page) {
        // Once the wizard reaches its finish state, the whole button bar is hidden.
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCurrentPageSelected(Page page) {
        // On the summary page the next button becomes Finish. It is enabled only when the page has
        // a cart: white on the finish background when enabled, dark grey on the plain selectable
        // background when not. Other pages leave the button untouched here.
        if (page instanceof OrderReviewSummaryPage) {
            nextButton.setText(R.string.finish);
            nextButton.setBackgroundResource(R.drawable.finish_background);
            nextButton.setTextColor(getResources().getColor(R.color.white));

            boolean isEnabled = ((OrderReviewSummaryPage) page).hasCart();
            nextButton.setEnabled(isEnabled);
            nextButton.setBackgroundResource(isEnabled ?
                    R.drawable.finish_background :
                    R.drawable.selectable_item_background);
            nextButton.setTextColor(isEnabled ?
                    getResources().getColor(R.color.white) :
                    getResources().getColor(R.color.dark_grey));
        }
    }

    private OrderReviewPage.OrderInfo getOrderInfo() {
        return getIntent().getParcelableExtra("order.info");
    }

    private CheckoutFragment findCheckoutFragment() {
        return (CheckoutFragment) getSupportFragmentManager().findFragmentByTag(TAG_CHECKOUT);
    }

    /**
     * Takes the card chosen on the cards page. If a code was recorded for its id, that code
     * becomes the ccv and the id, parsed as a long, becomes the card number, so local card ids
     * must be numeric strings or Long.parseLong throws. Cards without a recorded code are returned
     * unchanged.
     */
    private CreditCardSecured getCreditCardSecured() {
        ChooseCreditCardPage cardsPage = wizard.findByKey(WizardKeys.CARDS);
        CreditCardSecured creditCardSecured = cardsPage.getCreditCardSecured();

        if (cardInfo.containsKey(creditCardSecured.getId())) {
            // Only the key equal to the chosen id matches, so at most one card is updated.
            for (String id : cardInfo.keySet()) {
                if (id.equals(creditCardSecured.getId())) {
                    creditCardSecured.setCcv(cardInfo.get(id));
                    creditCardSecured.setNumber(Long.parseLong(id));
                }
            }
        }

        return creditCardSecured;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the details screen's result code is handled. The result carries the chosen card id
        // under id and may carry its code under ccv.
        if (resultCode == DetailsActivity.DETAILS_RESULT_CODE) {
            String id = data.getStringExtra("id");

            ChooseCreditCardPage cardsPage = wizard.findByKey(WizardKeys.CARDS);
            // The returned card becomes the selection on the cards page whether or not a code came
            // back.
            cardsPage.setCreditCard(id);

            String ccv = data.getStringExtra("ccv");

            if (!TextUtils.isEmpty(ccv)) {
                // A new String holding the code is stored for this card id, and the ccv extra in
                // the result intent is then overwritten with an empty string.
                cardInfo.put(id, new String(ccv));
                data.putExtra("ccv", "");
            }
        }
    }

    /**
     * Called by CheckoutFragment after a successful order, with the response message as the
     * transaction id.
     */
    @Override
    public void onPlaced(String transaction) {
        CheckoutConfirmationPage page = wizard.findByKey(WizardKeys.CHECKOUT_CONFIRMATION);
        page.setTransactionId(transaction);

        OrderReviewSummaryPage summary = wizard.findByKey(WizardKeys.ORDER_SUMMARY);
        summary.setCompleted(true);
        summary.notifyTreeDataChanged();

        // Jumps to the last page and blocks swiping on the pager and the strip, so the wizard
        // cannot be paged back through.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        pager.setBlocked(true);
        pagerStrip.setBlocked(true);

        OrderReviewPage reviewPage = wizard.findByKey(WizardKeys.ORDER);
        boolean hasPromo = ((PromoCodePage) wizard.findByKey(WizardKeys.CHECKOUT_PROMO_CODE))
                .hasPromo();

        // The promo code event is pushed only when the promo page reports a promo; the purchase
        // and checkout success events are pushed every time.
        if (hasPromo) {
            GAUtils.pushAppFlowEvent("promocode_used");
        }

        GAUtils.pushPurchase(transaction, summary.getCart(), reviewPage.getOrder().getEntries());
        GAUtils.pushAppFlowEvent("checkout_success");
    }

    /**
     * Returns true only on the order summary page, after starting the order request; every other
     * page returns false.
     */
    @Override
    protected boolean dispatchMoveToNext(Page page) {
        boolean dispatch = false;

        if (page instanceof OrderReviewSummaryPage) {
            OrderReviewPage.OrderInfo orderInfo = wizard.<OrderReviewPage>findByKey(WizardKeys.ORDER).getOrder();
            String promoCode = wizard.<PromoCodePage>findByKey(WizardKeys.CHECKOUT_PROMO_CODE)
                    .getPromoCode();
            // The fragment runs the request, and the activity learns the outcome only through
            // onPlaced.
            findCheckoutFragment().submitOrder(orderInfo, getCreditCardSecured(), promoCode);
            dispatch = true;
            GAUtils.pushUiActionEvent("buttonPress", "Place Order");
        }

        return dispatch;
    }

    /**
     * Keeps the order request outside the activity's lifecycle: it retains its instance across
     * configuration changes and holds a callback to whichever activity is attached.
     */
    public static class CheckoutFragment extends RestfulFragment {
        private OnOrderPlacedCallback callback;

        @Override
        protected void initViews(View view, Bundle savedInstanceState) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // Only an activity implementing OnOrderPlacedCallback gets the result; otherwise
            // callback stays null.
            if (activity instanceof OnOrderPlacedCallback) {
                callback = (OnOrderPlacedCallback) activity;
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared on detach, so a success that arrives while no activity is attached calls
            // nobody.
            callback = null;
        }

        @Override
        protected boolean hasMainOptionActions() {
            return false;
        }

        public void submitOrder(final OrderReviewPage.OrderInfo orderInfo, final CreditCardSecured card,
                final String promoCode) {
            fireRequest(new RestfulRequest() {
                @Override
                protected void handleCallback(int code, String msg) {
                    super.handleCallback(code, msg);
                    getChildFragmentManager().beginTransaction().remove(CheckoutFragment.this);
                }

                @Override
                protected void handleError(int code, String msg) {
                    switch (code) {
                        // On INVALID_DATA the message is shown and the card is no longer marked to be
                        // saved on the server, so a retry does not try to save it again.
                        case RestStatusCode.INVALID_DATA:
                            showToast(msg);

                            if (card != null) {
                                CreditCardOptions options = card.getCreditCardOptions();

                                if (options != null) {
                                    options.setSaveOnServerRequired(false);
                                }
                            }
                            break;
                        default:
                            super.handleError(code, msg);
                            break;
                    }
                }

                @Override
                protected void handleSuccess(int code, String msg) {
                    // Removes the ordered entries from the local cart, then drops cached open orders
                    // so they are reloaded; each orders list starts at page 1.
                    for (OrderReviewPage.OrderInfo.Entry entry : orderInfo.getEntries()) {
                        DSProvider.deleteShoppingCartItem(entry.id, entry.optionId);
                    }

                    // Even with no attached callback, the cart items are still deleted and open
                    // orders are still dropped.
                    if (CheckoutFragment.this.callback != null) {
                        CheckoutFragment.this.callback.onPlaced(msg);
                    }

                    DSProviderData.OrdersQuery.DELETING(OrderType.OPEN);
                }

                @Override
                protected String getLabel() {
                    return getString(R.string.verifying_credit_card);
                }

                @Override
                public long doRequest() {
                    return serviceHelper.placeOrder(orderInfo, card, promoCode);
                }

                @Override
                public int eventType() {
                    return 14;
                }
            });
        }
    }
}
