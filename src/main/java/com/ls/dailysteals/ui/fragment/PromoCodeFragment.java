/*
 * Runs the promo-code step of a checkout wizard: the user types a code, the server validates it,
 * and a single button then applies or discards it. Promo state lives in the wizard's
 * PromoCodePage: fillData and restoreData copy the typed text to and from the input, and
 * invalidateViews redraws the discount line, input and button label from whether the page holds a
 * promo. Applying or discarding a code clears the cart id and cart on the order summary page found
 * in the wizard model. The host activity is expected to implement WizardCallbacks and Enablable,
 * since setViewsEnabled and removeCartIdIfExist use the references taken in onAttach.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardCallbacks;
import com.ls.dailysteals.core.manager.wizard.WizardKeys;
import com.ls.dailysteals.core.manager.wizard.checkout.Enablable;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewSummaryPage;
import com.ls.dailysteals.core.manager.wizard.checkout.PromoCodePage;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.promo.PromoStatusCode;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.util.Utils;

public class  PromoCodeFragment extends WizardFragment {

    private InputValidationView promo;
    private TextView discount;
    private Button applyPromo;
    private WizardCallbacks wizardCallbacks;
    /**
     * The host activity, disabled together with the apply button while a validation request is in
     * flight.
     */
    private Enablable enablable;
    /**
     * Wizard model from the host; removeCartIdIfExist searches it for the order summary page.
     */
    private AbstractWizardModel wizard;

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables views that a pending validation request left disabled.
        setViewsEnabled(true);
    }

    @Override
    protected void fillData() {
        PromoCodePage data = getData();
        // Stores the raw typed text; the validated code is set only on a successful response.
        data.setPromoText(promo.getText().toString());
    }

    @Override
    public PromoCodePage getData() {
        return (PromoCodePage) super.getData();
    }

    @Override
    protected void restoreData() {
        PromoCodePage data = getData();
        promo.setText(data.getPromoText());

        invalidateViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each interface is checked on its own; if the host is not WizardCallbacks, wizard stays
        // null.
        if (activity instanceof WizardCallbacks) {
            wizardCallbacks = (WizardCallbacks) activity;
            wizard = wizardCallbacks.onGetModel();
        }
        if (activity instanceof Enablable) {
            enablable = (Enablable) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        wizardCallbacks = null;
        enablable = null;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_promo_code;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        promo = (InputValidationView) view.findViewById(R.id.promo);
        discount = (TextView) view.findViewById(R.id.discount);
        applyPromo = (Button) view.findViewById(R.id.apply_promo);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before the view exists; when shown, focus moves to the root view.
        final View view = getView();
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Utils.applyItalicHint(promo.getInput());

        applyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromoCodePage data = getData();

                // One button, two actions: without a promo it validates the input and sends it,
                // with a promo it discards everything without validating.
                if (!data.hasPromo() && validateInput()) {
                    // Views stay disabled until handleCallback re-enables them.
                    setViewsEnabled(false);
                    fireRequest(new ValidatePromoRequest(promo.getText().toString()));
                } else if (data.hasPromo()) {
                    // Clears the code, the message, the saved text and the input before the
                    // redraw.
                    data.setPromoCode(null);
                    data.setMessage(null);
                    data.setPromoText(null);
                    promo.setText(null);
                    removeCartIdIfExist();
                    invalidateViews();
                }
            }
        });
    }

    private class ValidatePromoRequest extends RestfulRequest {
        /**
         * Text captured at click time, so edits made while the request runs change neither what is
         * sent nor what is stored.
         */
        private String promo;

        private ValidatePromoRequest(String promo) {
            this.promo = promo;
        }

        @Override
        public long doRequest() {
            return serviceHelper.validatePromoCode(promo);
        }

        @Override
        protected void handleSuccess(int resultCode, String msg) {
            switch (resultCode) {
                // Only the SUCCESS code stores the promo; any other code goes to the base
                // handling.
                case PromoStatusCode.SUCCESS:
                    PromoCodePage data = getData();
                    data.setPromoCode(promo);
                    data.setMessage(msg);

                    // The cart on the summary page is cleared after the new code is stored.
                    removeCartIdIfExist();
                    showSuccess(msg);
                    break;

                default:
                    super.handleSuccess(resultCode, msg);
                    break;
            }

            // Redraws after every result, so a failed apply leaves the apply state shown.
            invalidateViews();
        }

        @Override
        protected void handleError(int resultCode, String msg) {
            switch (resultCode) {
                // INVALID_DATA shows the invalid-code dialog instead of the base error handling.
                case RestStatusCode.INVALID_DATA:
                    showInvalidCode();

                    break;

                default:
                    super.handleError(resultCode, msg);
                    break;
            }
        }

        @Override
        protected void handleCallback(int resultCode, String msg) {
            super.handleCallback(resultCode, msg);
            // Re-enables the views once the response callback arrives.
            setViewsEnabled(true);
        }

        @Override
        public int eventType() {
            return 2;
        }
    }

    private void setViewsEnabled(boolean enabled) {
        enablable.setEnabled(enabled);
        applyPromo.setEnabled(enabled);
    }

    private boolean validateInput() {
        // Empty or null text fails and shows a toast instead of sending a request.
        boolean isValid = !TextUtils.isEmpty(promo.getText());

        if (!isValid) {
            showToast(getString(R.string.please_enter_promo));
        }

        return isValid;
    }

    private void invalidateViews() {
        PromoCodePage data = getData();

        boolean hasPromo = data.hasPromo();

        // The label flips between apply and discard according to whether a promo is held.
        String button = !hasPromo ? getString(R.string.apply_promo) : getString(R.string.discard_promo);

        discount.setText(data.getMessage());
        // The server message shows only while a promo is held; the input is locked then.
        discount.setVisibility(hasPromo ? View.VISIBLE : View.GONE);
        promo.setEnabled(!hasPromo);
        applyPromo.setText(button);
    }

    private void removeCartIdIfExist() {
        // Finds the summary page by key; if no such page exists, nothing is cleared.
        OrderReviewSummaryPage page = (OrderReviewSummaryPage) wizard.findByKey(WizardKeys.ORDER_SUMMARY);

        if (page != null) {
            page.setCartId(null);
            page.setCart(null);
        }
    }

    private void showSuccess(String msg) {
        DialogFactory dialog = createDialog(DialogFactory.SUCCESS_WARNING, msg);
        // Both dialogs use the same "dialog" tag in the child fragment manager.
        dialog.show(getChildFragmentManager(), "dialog");
    }

    private void showInvalidCode() {
        DialogFactory dialog = createDialog(DialogFactory.INVALID_CODE_WARNING);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    private DialogFactory createDialog(int type) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    private DialogFactory createDialog(int type, String msg) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString(DialogFactory.MESSAGE, msg);
        dialog.setArguments(args);
        return dialog;
    }

    public static class DialogFactory extends BaseDialogFragment {

        /**
         * Dialog type codes passed in arguments; onCreateDialog switches on them.
         */
        private static final int SUCCESS_WARNING = 123;
        private static final int INVALID_CODE_WARNING = 124;
        private static final String MESSAGE = "message";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Type and message come from arguments, which DialogFragment keeps, so the dialog can
            // be rebuilt after recreation.
            int type = args.getInt("type");

            Dialog dialog;

            switch (type) {
                case SUCCESS_WARNING:
                    dialog = createSuccessDialog(args.getString(MESSAGE));
                    break;

                case INVALID_CODE_WARNING:
                    dialog = createInvalidCodeWarningDialog();
                    break;
                default:
                    // Any other type code throws rather than showing an empty dialog.
                    throw new IllegalArgumentException("Wrong dialog type!");
            }

            return dialog;
        }

        private Dialog createSuccessDialog(String msg) {
            // Empty title; the body is the promo_applied text, a newline, then the server message.
            return new AlertDialog.Builder(getActivity()).setTitle("")
                    .setView(getWarning(getString(R.string.promo_applied) + "\n" + msg))
                    .setIcon(getWarningIcon())
                    .setPositiveButton(getString(R.string.ok), null).create();
        }

        private Dialog createInvalidCodeWarningDialog() {
            return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.warning))
                    .setView(getWarning(getString(R.string.invalid_promo)))
                    .setIcon(getWarningIcon())
                    .setPositiveButton(getString(R.string.ok), null).create();
        }

        private int getWarningIcon() {
            // Uses the app's warning drawable when Utils.hasICS() is true, otherwise the
            // platform's status-bar warning icon.
            return Utils.hasICS() ? R.drawable.alerts_and_states_warning
                    : android.R.drawable.stat_sys_warning;
        }

        private TextView getWarning(String msg) {
            TextView msgTV = new TextView(getActivity());
            // Wraps the message in bold and turns newlines into <br>, since Html.fromHtml ignores
            // plain newlines; e.g. "Applied\n10% off" becomes "<b>Applied<br>10% off</b>".
            String str = "<b>" + msg.replace("\n", "<br>") + "</b>";
            msgTV.setText(Html.fromHtml(str));
            // Padding is in pixels, while setTextSize(18) is in scaled pixels.
            msgTV.setPadding(8, 16, 8, 2);
            msgTV.setGravity(Gravity.CENTER);
            msgTV.setTextSize(18);
            return msgTV;
        }
    }
}
