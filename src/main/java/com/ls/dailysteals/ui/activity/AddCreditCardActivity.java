/*
 * Runs the add-credit-card wizard to its end. The card built from the owner, billing address and
 * options pages is either stored on the phone or sent to the server, and a result id goes back to
 * the caller under RESULT_CODE. Both kinds of save go through a retained CreditCardsFragment that
 * has no view, and each ends by setting the result and finishing the activity. A server save from
 * the last page waits for a confirmation dialog, whose Save click reaches DialogObserver, which is
 * registered only between onStart and onStop. When launched with from.main.menu set, the billing
 * address page saves straight to the server.
 */
package com.ls.dailysteals.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.Page;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.cards.BillingAddressPage;
import com.ls.dailysteals.core.manager.wizard.cards.CreditCardOptionsPage;
import com.ls.dailysteals.core.manager.wizard.cards.CreditCardsWizardModel;
import com.ls.dailysteals.core.manager.wizard.cards.NewCreditCardPage;
import com.ls.dailysteals.core.processor.DSProcessor;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.core.rest.resource.card.CreditCardOptions;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.ui.fragment.BaseDialogFragment;
import com.ls.dailysteals.ui.fragment.RestfulFragment;

public class AddCreditCardActivity extends WizardActivity {

    /**
     * Set on both the local-match path and CreditCardsFragment's success path, and each result
     * Intent carries an "id" extra.
     */
    public static final int RESULT_CODE = 888;

    /**
     * Created in onCreate and registered only between onStart and onStop, so it handles the
     * confirmation dialog's clicks only while the activity is started.
     */
    private DialogObserver dialogObserver;

    @Override
    protected AbstractWizardModel createModel() {
        return new CreditCardsWizardModel(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogObserver = new DialogObserver();
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerObserver(dialogObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterObserver(dialogObserver);
    }

    @Override
    protected void updateFinish(Page page) {

        // The page must be a CreditCardOptionsPage, because isSubmitNewCard casts it. The label
        // always reads Save, and only the finish background shows that a server submission will
        // follow.
        nextButton.setText(R.string.txt_save);
        nextButton.setBackgroundResource(
                isSubmitNewCard(page) ? R.drawable.finish_background
                : R.drawable.selectable_item_background);
    }

    private boolean isSubmitNewCard(Page page) {
        boolean isSubmitNewCard = false;
        CreditCardOptions options = ((CreditCardOptionsPage) page).getOptions();
        // True only for a card not yet on the server whose options ask for it to be saved there.
        // For example, saved=false and required=true gives true, while saved=true gives false
        // whatever required says.
        if (!options.isSavedOnServer() && options.isSaveOnServerRequired()) {
            isSubmitNewCard = true;
        }
        return isSubmitNewCard;
    }

    @Override
    protected boolean dispatchMoveToNext(Page page) {
        boolean moved = true;

        // Only the billing address page in the main-menu flow is handled here. The card is built
        // and sent straight to the server with no confirmation dialog, and true is returned; every
        // other case returns false.
        boolean fromMainMenu = getIntent().getBooleanExtra("from.main.menu", false);
        if (page instanceof BillingAddressPage && fromMainMenu) {
            CreditCardSecured card = buildCard();
            submitCard(card, true);
        } else {
            moved = false;
        }

        return moved;
    }

    @Override
    protected void onCurrentPageSelected(Page page) {

        boolean fromMainMenu = getIntent().getBooleanExtra("from.main.menu", false);
        // Uses the same condition as dispatchMoveToNext, so the button already reads Save, with
        // the finish background, on the page where that method submits.
        if (page instanceof BillingAddressPage && fromMainMenu) {
            nextButton.setText(R.string.txt_save);
            nextButton.setBackgroundResource(R.drawable.finish_background);
        }
    }

    @Override
    protected void onFinish(Page page) {

        // Uses the same rule as the Save button's background: a server submission only when
        // isSubmitNewCard holds for the options page.
        boolean saveOnServer = isSubmitNewCard(page);

        saveCreditCard(saveOnServer);
    }

    private void saveCreditCard(boolean saveOnServer) {

        // This card from the owner page is used only for the lookup; the card that is submitted is
        // rebuilt by buildCard, with address and options attached.
        CreditCardSecured card =
                ((NewCreditCardPage)wizard.findByKey(WizardKeys.CARD_OWNER_INFO)).getCard();

        String number = String.valueOf(card.getNumber());
        // The lookup key is the number's last four characters, so the number needs at least four
        // digits or substring throws. Example: 1234567812345678 is looked up as "5678" and matches
        // only if the id found is the full 1234567812345678, which is the id buildCard gives
        // locally kept cards.
        String id = DSProvider.getCreditCardIdByNumber(number.substring(number.length() - 4));

        // Only a card kept on the phone under this same number counts as a match: its id is
        // returned and nothing is submitted. Any other card, even one with the same last four
        // digits, is created.
        if (!number.equals(id)) {
            if (saveOnServer) {
                // Nothing is submitted yet. The dialog's Save click makes DialogObserver call
                // submitCard(buildCard(), true).
                showConfirmationDialog();
            } else {
                submitCard(buildCard(), false);
            }
        } else {
            // The existing card's id is returned at once, with no ccv extra, unlike a new card
            // saved only on the phone.
            Intent intent = new Intent();
            intent.putExtra("id", id);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }

    private void showConfirmationDialog() {
        DialogFactory dialog = createDialog(DialogFactory.CONFIRMATION_DIALOG);
        dialog.show(getSupportFragmentManager(), "save_card");
    }

    private DialogFactory createDialog(int dialogType) {
        // The dialog type travels in the arguments Bundle under "type", which onCreateDialog reads
        // back, so it survives the fragment being recreated.
        DialogFactory dialog = new DialogFactory();

        Bundle args = new Bundle();
        args.putInt("type", dialogType);
        dialog.setArguments(args);

        return dialog;
    }

    private CreditCardSecured buildCard() {

        CreditCardSecured card =
                ((NewCreditCardPage)wizard.findByKey(WizardKeys.CARD_OWNER_INFO)).getCard();
        // The type becomes the localized unknown string and the id becomes the full card number,
        // the value saveCreditCard later compares against to spot a card kept on the phone.
        card.setType(getString(R.string.unknown));
        card.setId(String.valueOf(card.getNumber()));
        Address address =
                ((BillingAddressPage)wizard.findByKey(WizardKeys.BILLING_ADDRESS)).getAddress();
        CreditCardOptions options =
                ((CreditCardOptionsPage)wizard.findByKey(WizardKeys.CARD_OPTIONS)).getOptions();

        // Address and options are read from their pages at call time, so each build reflects the
        // wizard's current entries.
        card.setAddress(address);
        card.setOptions(options);

        return card;
    }

    private void submitCard(CreditCardSecured card, boolean saveOnServer) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CreditCardsFragment fragment = CreditCardsFragment.newInstance(card, saveOnServer);
        // The fragment is added by tag with no container, so it has no view and only does the
        // saving. commitAllowingStateLoss lets the commit go through even after the activity's
        // state has been saved.
        ft.add(fragment, "submitCard").commitAllowingStateLoss();
    }

    public static class DialogFactory extends BaseDialogFragment {

        private static final int CONFIRMATION_DIALOG = 1112;
        private static final String TYPE = "type";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int type = getArguments().getInt(TYPE);

            switch (type) {
            case CONFIRMATION_DIALOG:
                return createConfirmationDialog();
            default:
                // Any type other than CONFIRMATION_DIALOG fails fast when the dialog is created.
                throw new IllegalArgumentException("Wrong dialog type!");
            }
        }

        private Dialog createConfirmationDialog() {

            // Cancel has no listener, so it only dismisses the dialog and no card is submitted.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submit_credit_card_confirm_message)
                    .setPositiveButton(R.string.txt_save, new DialogInterface.OnClickListener() {
                // Tells the observer to save the card on the server with the POSITIVE_FLAG that
                // DialogObserver checks.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // flag handled by DialogObserver: save the card on the server
                    dialogCallbacks.notifySetButtonClicked(null, POSITIVE_FLAG);
                }
            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

    }

    public static class CreditCardsFragment extends RestfulFragment {

        /**
         * These are set only by newInstance as plain fields, not arguments. setRetainInstance
         * keeps this same instance, and so these values, across activity recreation.
         */
        CreditCardSecured card;
        boolean saveOnServer;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
        }

        public static CreditCardsFragment newInstance(CreditCardSecured card, boolean saveOnServer) {
            CreditCardsFragment fragment = new CreditCardsFragment();

            fragment.card = card;
            fragment.saveOnServer = saveOnServer;

            return fragment;
        }

        @Override
        protected void initViews(View v, Bundle savedInstanceState) {
        }

        protected void handleSuccess(boolean savedToServer) {

            // A card kept on the phone is stored under its own id; a card saved on the server is
            // stored under the server's id, as the newest card with its last digits.
            String id = null;
            if (savedToServer) {
                // Matches the number column against the card's last digits; ordering by _id DESC
                // makes the first row the most recently inserted one with those digits.
                Cursor cursor = getActivity().getContentResolver().query(CreditCard.CONTENT_URI,
                        new String[]{DSProviderData.CREDIT_CARDS_ID}, "number=?",
                        new String[]{card.getLastDigits()}, "_id DESC");
                if (cursor != null) {
                    id = cursor.moveToFirst() ? cursor.getString(0) : null;
                    cursor.close();
                }
            }

            Intent intent = new Intent();

            // Falls back to the card's own id, the full number set in buildCard, when the query
            // found nothing, the cursor was null or empty, or the card was kept on the phone.
            String resultId = !TextUtils.isEmpty(id) ? id : card.getId();
            intent.putExtra("id", resultId);

            if (!savedToServer) {
                // The ccv goes back only for a card kept on the phone.
                intent.putExtra("ccv", card.getCcv());
            }
            getBaseActivity().setResult(RESULT_CODE, intent);
            getBaseActivity().finish();
        }

        @Override
        protected AddCreditCardActivity getBaseActivity() {
            return (AddCreditCardActivity)super.getBaseActivity();
        }

        private RestfulRequest getSaveToServerRequest() {

            return new RestfulRequest() {
                @Override
                public long doRequest() {
                    // Sends the card built by buildCard, with its address and options; the outcome
                    // is reported through handleSuccess or handleError below.
                    return serviceHelper.addCreditCard(card);
                }

                @Override
                protected void handleError(int code, String msg) {
                    switch (code) {
                    // INVALID_DATA marks a validation failure; clearing the save-on-server
                    // requirement refreshes the wizard so the Save button follows isSubmitNewCard
                    // again.
                    case RestStatusCode.INVALID_DATA:
                        //validation error
                        showToast(getString(R.string.enter_valid_credit_card));
                        AddCreditCardActivity activity = getBaseActivity();
                        Page page = activity.wizard.findByKey(WizardKeys.CARD_OPTIONS);
                        if (page != null) {
                            CreditCardOptionsPage optionsPage = (CreditCardOptionsPage)page;
                            optionsPage.getOptions().setSaveOnServerRequired(false);
                            activity.wizard.onPageDataChanged(page);
                        }

                        break;
                    // Other error codes get no handling here: no toast and no change to the
                    // wizard.
                    default:
                        break;
                    }
                }

                @Override
                protected void handleSuccess(int code, String msg) {
                    // The qualified call reaches the fragment's handleSuccess(boolean), not this
                    // request's own overload. It passes true so the result id comes from the
                    // provider query.
                    CreditCardsFragment.this.handleSuccess(true);
                }

                @Override
                public int eventType() {
                    // Returned as the request's event type.
                    return 14;
                }

                @Override
                protected String getLabel() {
                    return getString(R.string.verifying_credit_card);
                }
            };
        }

        @Override
        protected RestfulRequest getBaseResourceRequest() {
            // Null is returned both when no card was given and after a save on the phone, which
            // finishes here without a request.
            RestfulRequest request = null;
            if (card != null) {
                if (saveOnServer) {
                    request = getSaveToServerRequest();
                } else {
                    // The cardholder's first and last names, joined by one space, become the
                    // billing address name; first "Ann" and last "Lee" give "Ann Lee". The card is
                    // then written through DSProcessor and the result is set right away.
                    String name = card.getFirstName() + " " + card.getLastName();
                    card.getAddress().setName(name);
                    card.getAddress().setFirstName(card.getFirstName());
                    card.getAddress().setLastName(card.getLastName());
                    DSProcessor processor = new DSProcessor(null);
                    processor.updateCard(card);
                    handleSuccess(false);
                }
            }
            return request;
        }
    }

    private class DialogObserver implements BaseDialogFragment.Observer {
        @Override
        public void onButtonClicked(Bundle bundle, int flag) {
            switch (flag) {
            // POSITIVE_FLAG matches the flag sent by the confirmation dialog's Save button.
            case BaseDialogFragment.POSITIVE_FLAG:
                // The card is rebuilt from the wizard pages at click time, not reused from
                // saveCreditCard.
                submitCard(buildCard(), true);
                break;
            default:
                break;
            }

        }
    }
}
