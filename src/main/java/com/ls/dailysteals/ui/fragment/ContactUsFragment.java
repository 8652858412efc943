/*
 * Runs a contact form in which name, email and a description are checked by validators and a
 * subject is picked from a hinted spinner; the send action posts everything through
 * serviceHelper.contactUs and closes the activity on success. Picking customer service adds a type
 * spinner and an order spinner to a panel at runtime. Picking an order-related type starts a
 * paging loop: cursor loaders read stored orders and pagination metadata from content providers,
 * and REST requests fetch the next page until the current page reaches the total. The page
 * counters and the current order type are fragment fields shared by the loaders, the requests and
 * the spinner listener. The spinners list holds the two runtime spinners, which validation,
 * enabling and message building read by position.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.rest.resource.text.TextDataResource;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.adapter.OrdersSpinnerAdapter;
import com.ls.dailysteals.ui.adapter.SubjectSpinnerAdapter;
import com.ls.dailysteals.ui.adapter.SubjectSpinnerAdapterBuilder;
import com.ls.dailysteals.ui.view.InputValidationView;
import com.ls.dailysteals.ui.view.spinner.HintAdapterView;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.UiEngine;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.scribe.model.Token;

public class ContactUsFragment extends RestfulFragment {

    public static final String TAG = ContactUsFragment.class.getSimpleName();

    private InputValidationView name;

    private InputValidationView email;

    private InputValidationView explanation;

    private HintBaseSpinner ordersSubject;

    /**
     * Maps each subject string resource id to the numeric code sent to the server; the type
     * spinner's items are looked up in this same map, so Returns sends 11.
     */
    private Map<Integer, Integer> subjects;

    /**
     * Page counters for the orders paging loop: loadOrders resets them to 0 and 2,
     * retrieveMetadata overwrites them from stored pagination info, and each next-page step
     * increments the current page before firing a request.
     */
    private int ordersCurrentPage;
    private int ordersTotalPages;
    public static final int DEFAULT_CURRENT_PAGE = 0;
    public static final int DEFAULT_TOTAL_PAGES = 2;

    /**
     * Order category chosen through the type spinner; it must be set before loadOrders, since the
     * orders request and both loaders' selections call name() on it.
     */
    private OrderType ordersCurrentType;
    /**
     * Holds the type spinner at index 0 and the order spinner at index 1 while customer service is
     * chosen; it stays null until initViews creates the first SpinnerItemClickAdapter, whose
     * constructor assigns it.
     */
    private List<HintBaseSpinner> spinners;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    protected void findViews(View view) {
        name = (InputValidationView) view.findViewById(R.id.name);
        email = (InputValidationView) view.findViewById(R.id.email);
        explanation = (InputValidationView) view.findViewById(R.id.explanation);
        ordersSubject = (HintBaseSpinner) view.findViewById(R.id.spinnerSubject);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Resets the paging counters before any order loading can start.
        ordersCurrentPage = DEFAULT_CURRENT_PAGE;
        ordersTotalPages = DEFAULT_TOTAL_PAGES;
        // The subjects map is filled here, before anything can be sent, because Message reads it.
        initSubject();
        initValidators();
        ordersSubject.setHint(getString(R.string.select_subject));
        ordersSubject.setAdapter(SpinnerType.getAdapter(getActivity(), SpinnerType.Subject));
        // Constructing this listener also creates the spinners list, which validateInput and
        // enableView read without a null check.
        ordersSubject.setOnItemSelectedListener(new SpinnerItemClickAdapter());
        Utils.applyItalicHint(explanation.getInput(), name.getInput(), email.getInput());
    }

    @Override
    protected void onCreateActionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_message, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name and email are prefilled only for a known user; otherwise the user types them.
        if (!UserManager.getInstance().isUndefined()) {
            accountProfileRequest();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_message:
                // Sends only when validateInput passes; on failure the user sees field errors or a
                // warning dialog instead.
                if (validateInput()) {
                    sendMessage();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSubject() {
        subjects = new HashMap<>();
        subjects.put(R.string.customer_service, 1);
        subjects.put(R.string.marketing, 2);
        subjects.put(R.string.media, 3);
        subjects.put(R.string.legal, 4);
        subjects.put(R.string.you_want_to_sell_stuff_to_us, 5);
        subjects.put(R.string.you_want_to_buy_more_from_us, 6);
        subjects.put(R.string.you_want_to_work_for_us, 7);
        subjects.put(R.string.technical_support_mobile_app_questions, 8);
        subjects.put(R.string.product_questions_for_an_item_im_looking_to_buy, 9);
        subjects.put(R.string.my_account_change_info, 10);
        subjects.put(R.string.returns, 11);
        subjects.put(R.string.order_status, 12);
        subjects.put(R.string.shipping_tracking, 13);
        subjects.put(R.string.cancel_order, 14);
        subjects.put(R.string.product_questions_for_products_i_have_ordered, 15);
        subjects.put(R.string.other, 16);
    }

    private void initValidators() {
        // Explanation and name pass only when they hold at least one non-whitespace character, so
        // a field of spaces counts as empty.
        explanation.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence charSequence) {
                return TextUtils.getTrimmedLength(charSequence) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_write_a_short_description);
            }
        });
        name.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence charSequence) {
                return TextUtils.getTrimmedLength(charSequence) != 0;
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_write_your_name);
            }
        });
        email.setValidator(new InputValidationView.Validator() {
            @Override
            public boolean validate(CharSequence charSequence) {
                return Utils.validateEmail(email.getInput());
            }

            @Override
            public String getErrorMessage() {
                return getString(R.string.please_write_your_email);
            }
        });
    }

    private boolean validateInput() {
        boolean valid;
        // All three checks run before any branching, so every field is validated in one pass
        // instead of stopping at the first failure; focus then goes to the first invalid field in
        // the order explanation, name, email.
        boolean explanationValid = explanation.isValid(true);
        boolean nameValid = name.isValid(true);
        boolean emailValid = email.isValid(true);
        if (!explanationValid) {
            explanation.requestFocusToField();
            valid = false;
        } else if (!nameValid) {
            name.requestFocusToField();
            valid = false;
        } else if (!emailValid) {
            email.requestFocusToField();
            valid = false;
        } else {
            // Once the text fields pass, the subject spinner must show a real selection instead of
            // its hint.
            final HintBaseSpinner subjectSpinner = (HintBaseSpinner) getView().findViewById(R.id.spinnerSubject);
            if (subjectSpinner.isHintVisible()) {
                showWarning(Dialog.SUBJECT_WARNING);
                valid = false;
            } else {
                // Only the first runtime spinner is checked, and only when it is the type spinner
                // added for customer service.
                if (!spinners.isEmpty()) {
                    HintBaseSpinner subSubject = spinners.get(0);
                    if (subSubject.getId() == R.id.service_spinner) {
                        if (subSubject.isHintVisible()) {
                            showWarning(Dialog.SUB_SUBJECT_WARNING);
                            return false;
                        }
                    }
                }
                // The order spinner exists only after customer service was chosen; when it is
                // absent this check is skipped and the form counts as valid.
                HintBaseSpinner orderSpinner  = null;
                try {
                    orderSpinner = (HintBaseSpinner) getView().findViewById(R.id.orders_spinner);
                } catch (Exception e) {
                    Log.e(TAG, "validateInput", e);
                }
                if (orderSpinner != null) {
                    if (orderSpinner.isHintVisible()) {
                        showWarning(Dialog.ORDER_WARNING);
                        return false;
                    }
                }
                valid = true;
            }
        }
        return valid;
    }


    /**
     * Turns the whole form on or off around a request; the runtime spinners are reached both by id
     * and through the spinners list.
     */
    private void enableView(boolean enable) {
        enableView(R.id.spinnerSubject, enable);
        enableView(R.id.service_spinner, enable);
        enableView(R.id.orders_spinner, enable);
        enableTitledEditText(R.id.explanation, enable);
        enableTitledEditText(R.id.name, enable);
        enableTitledEditText(R.id.email, enable);
        int size = spinners.size();
        for (int i = 0; i < size; i++) {
            spinners.get(i).setEnabled(enable);
        }
    }

    /**
     * Besides disabling the field, switching the input type to TYPE_NULL blocks typing, and
     * enabling restores plain text; the view with this id is assumed to exist.
     */
    private void enableTitledEditText(int id, boolean enable) {
        int inputType = enable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
        InputValidationView edit = (InputValidationView) getView().findViewById(id);
        edit.setEnabled(enable);
        edit.setInputType(inputType);
    }

    /**
     * Ids without a view are skipped, since the type and order spinners exist only after customer
     * service is chosen.
     */
    private void enableView(int id, boolean enable) {
        View view = getView().findViewById(id);
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Reads the form as it is at the moment of the call, so the view must exist.
     */
    public Message envelop() {
        return new Message();
    }

    /**
     * After the profile request succeeds, the name and email fields are filled from the account
     * held by UserManager.
     */
    private void accountProfileRequest() {
        fireRequest(new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.getAccountProfile();
            }

            @Override
            protected void handleSuccess(int code, String message) {
                Account account = UserManager.getInstance().getAccount();
                String firstName = account.getProfile().getFirstName();
                String lastName = account.getProfile().getLastName();
                // Null name parts become empty and the result is trimmed, so first name Ann with
                // no last name gives Ann rather than Ann followed by a space.
                String fullName = new StringBuilder().append(firstName == null ? "" : firstName).append(" ").append(lastName == null ? "" : lastName).toString().trim();
                ContactUsFragment.this.name.setText(fullName);
                ContactUsFragment.this.email.setText(account.getEmail());
            }

            @Override
            public int eventType() {
                return UiEngine.UiEventType.REFRESH;
            }
        });
    }

    /**
     * The send request disables the form and snapshots it into a Message when the request starts,
     * so the values sent are those on screen at that moment.
     */
    private RestfulRequest getContactUsRequest() {
        return new RestfulRequest() {

            @Override
            public long doRequest() {
                enableView(false);
                Message message =ContactUsFragment.this.envelop();
                return serviceHelper.contactUs(message.getUserId(),
                        message.getToken(),message.getExplanation(), message.getSubject(),message.getSubSubject(), message.getName(), message.getEmail(),message.getOrderId());
            }

            // Re-enables the form after the base callback handling, undoing the disable done in
            // doRequest.
            @Override
            protected void handleCallback(int code, String message) {
                super.handleCallback(code, message);
                enableView(true);
            }

            @Override
            protected void handleSuccess(int code, String message) {
                // On success the user is told, an app-flow analytics event is pushed and the
                // hosting activity is closed, which ends the form.
                showToast(getString(R.string.your_message_has_been_sent));
                //-----tracking------
                GAUtils.pushAppFlowEvent("ContactUs");
                getActivity().finish();
            }

            @Override
            protected void handleError(int code, String message) {
                // On error only a toast is shown; the form stays open with its input for another
                // try.
                showToast(getString(R.string.operation_could_not_completed));
            }

            @Override
            protected String getLabel() {
                return getString(R.string.sending_message);
            }

            @Override
            public int eventType() {
                return 6;
            }
        };
    }

    /**
     * Requests one page of orders of ordersCurrentType; the caller has already incremented
     * ordersCurrentPage, so the page sent is the one to fetch next.
     */
    protected RestfulRequest getOrdersResourceRequest() {
        return new RestfulRequest() {

            @Override
            public long doRequest() {
                Token token = UserManager.getInstance().getAuthToken(AccountType.DailySteals);
                // The type goes in lower case, so OPEN is sent as open, together with the page as
                // a string and the DailySteals token and user id.
                return serviceHelper.getOrders(ordersCurrentType.name().toLowerCase(Locale.US),
                        String.valueOf(ordersCurrentPage), token.getToken(), String.valueOf(UserManager.getInstance().getUserId()));

            }

            @Override
            protected void handleSuccess(int code, String message) {
                // The response is not read here; restarting the metadata loader under the id it
                // checks makes it read the stored pagination info again and request the next page
                // if any remain.
                getLoaderManager().restartLoader(-796851188, null, new ResourceOrdersMetadataLoader());
            }

            @Override
            protected void handleError(int code, String message) {
                super.handleError(code, message);
                // Re-enables the form after the base error handling; the paging loop does not
                // continue from a failed page.
                enableView(true);
            }

            @Override
            public int eventType() {
                return UiEngine.UiEventType.REFRESH;
            }
        };
    }

    /**
     * Fills the order spinner from the orders cursor: the empty placeholder adapter from
     * clearOrdersSpinner is replaced by an OrdersSpinnerAdapter on the first non-empty cursor, and
     * later cursors are swapped into that adapter. An empty cursor leaves the spinner as it is,
     * and the form is re-enabled in every case.
     */
    private void onOrdersLoaded(Cursor cursor) {
        if (cursor.getCount() > 0) {
            final HintBaseSpinner orderSpinner = (HintBaseSpinner) getView().findViewById(R.id.orders_spinner);
            if (orderSpinner != null) {
                SpinnerAdapter adapter = orderSpinner.getAdapter();
                if (adapter instanceof SubjectSpinnerAdapter) {
                    orderSpinner.setAdapter(new OrdersSpinnerAdapter(getActivity(), R.layout.item_spinner_view, cursor));
                } else  if (adapter instanceof OrdersSpinnerAdapter) {
                    OrdersSpinnerAdapter ordersSpinnerAdapter = (OrdersSpinnerAdapter) adapter;
                    ordersSpinnerAdapter.changeCursor(cursor);
                }

            }
        }
        enableView(true);
    }

    /**
     * Restarts order loading for ordersCurrentType from scratch: the counters go back to page 0 of
     * 2, the spinner gets an empty adapter, the orders loader shows what is stored, and the
     * initial metadata loader starts the paging requests. Only a known user can load orders.
     */
    private void loadOrders() {
        if (!UserManager.getInstance().isUndefined()) {
            ordersCurrentPage = DEFAULT_CURRENT_PAGE;
            ordersTotalPages = DEFAULT_TOTAL_PAGES;
            clearOrdersSpinner();
            getLoaderManager().restartLoader(RESOURCE_LOADER_ID, null, new ResourceOrdersLoader());
            getLoaderManager().restartLoader(-796851188, null, new InitialResourceOrdersMetadataLoader());
        } else {
            showToast(getString(R.string.please_login));
        }
    }

    private void clearOrdersSpinner() {
        final HintBaseSpinner spinnerOrders = (HintBaseSpinner) getView().findViewById(R.id.orders_spinner);
        if (spinnerOrders != null) {
            // An empty SubjectSpinnerAdapter is the placeholder that onOrdersLoaded recognises and
            // replaces.
            spinnerOrders.setAdapter(new SubjectSpinnerAdapter(getActivity(), new ArrayList<Integer>()));
        }
    }


    private void sendMessage() {
        fireRequest(getContactUsRequest());
    }

    /**
     * Chooses the adapter a subject-level spinner shows: Subject for the top spinner, ServiceType
     * for the type spinner added for customer service.
     */
    public enum SpinnerType {
        Subject, ServiceType;

        private static HashMap<SpinnerType, SpinnerAdapter> adapters = new HashMap<SpinnerType, SpinnerAdapter>(2);

        /**
         * Looks the type up in adapters first, and otherwise builds an adapter for that type
         * through SubjectSpinnerAdapterBuilder.
         */
        private static SpinnerAdapter getAdapter(Context context, SpinnerType spinnerType) {
            SpinnerAdapter adapter = adapters.get(spinnerType);
            if (adapter == null) {
                adapter = SubjectSpinnerAdapterBuilder.getSpinnerAdapter(context, spinnerType);
            }
            return adapter;
        }

    }

    /**
     * Listens on both the subject spinner and the type spinner; item ids are string resource ids,
     * so one switch handles the top-level customer service choice and the order-related types
     * alike.
     */
    private class SpinnerItemClickAdapter implements HintAdapterView.OnItemSelectedListener {

        /**
         * Each new instance replaces the shared spinners list, so the instance created for the
         * type spinner empties it just before the two runtime spinners are added.
         */
        SpinnerItemClickAdapter() {
            spinners = new ArrayList<HintBaseSpinner>();
        }

        /**
         * Creates a hinted spinner with the base spinner style, appends it to the spinner panel
         * and sizes it to full width and 48 dp high, converted to pixels.
         */
        private HintBaseSpinner addSpinner(String hint) {
            final HintBaseSpinner spinner = new HintBaseSpinner(getActivity(), null, R.attr.baseSpinnerStyle);
            final ViewGroup spinnerViewGroup = (ViewGroup) getView().findViewById(R.id.spinnerPanel);
            spinnerViewGroup.addView(spinner);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, Utils.getPixelsFromDip(getResources(), 48));
            spinner.setLayoutParams(lp);
            spinner.setHint(hint);
            return spinner;
        }

        private void removeSpinnerPanel() {
            ViewGroup spinnerViewGroup = (ViewGroup) getView().findViewById(R.id.spinnerPanel);
            spinnerViewGroup.removeAllViews();
        }

        @Override
        public void onItemSelected(HintAdapterView<?> parent, View view, int position, long id) {
            // The cast works because the adapters report string resource ids as item ids.
            switch ((int) id) {
                case R.string.customer_service:
                    // Existing runtime spinners are found by id and reused, so choosing customer
                    // service again adds no second pair to the panel.
                    HintBaseSpinner subSubjectSpinner = (HintBaseSpinner) getView().findViewById(R.id.service_spinner);
                    if (subSubjectSpinner == null) {
                        subSubjectSpinner = addSpinner(getString(R.string.select_type));
                        subSubjectSpinner.setId(R.id.service_spinner);
                    }
                    HintBaseSpinner orderSpinner = (HintBaseSpinner) getView().findViewById(R.id.orders_spinner);
                    if (orderSpinner == null) {
                        orderSpinner = addSpinner(getString(R.string.select_order));
                        orderSpinner.setId(R.id.orders_spinner);
                    }

                    // The type spinner gets its own listener, which routes its order-related
                    // choices to loadOrders through the cases below.
                    subSubjectSpinner.setAdapter(SpinnerType.getAdapter(ContactUsFragment.this.getActivity(), SpinnerType.ServiceType));
                    subSubjectSpinner.setOnItemSelectedListener(new SpinnerItemClickAdapter());

                    // Index 0 is the type spinner and index 1 the order spinner; validateInput and
                    // Message rely on this order.
                    spinners.add(subSubjectSpinner);
                    spinners.add(orderSpinner);
                    break;
                // Each order-related type sets the category to load: cancel order lists open
                // orders, returns lists shipped ones, and the other types list all orders.
                case R.string.cancel_order:
                    ordersCurrentType = OrderType.OPEN;
                    loadOrders();
                    break;
                case R.string.order_status:
                    ordersCurrentType = OrderType.ALL;
                    loadOrders();
                    break;
                case R.string.returns:
                    ordersCurrentType = OrderType.SHIPPED;
                    loadOrders();
                    break;
                case R.string.other:
                    ordersCurrentType = OrderType.ALL;
                    loadOrders();
                    break;
                case R.string.product_questions_for_products_i_have_ordered:
                    ordersCurrentType = OrderType.ALL;
                    loadOrders();
                    break;
                case R.string.shipping_tracking:
                    ordersCurrentType = OrderType.ALL;
                    loadOrders();
                    break;
                // Any other id, from either spinner, removes every runtime spinner and empties the
                // list, so a later send carries no type or order.
                default:
                    removeSpinnerPanel();
                    spinners.clear();
                    break;

            }
        }

        @Override
        public void onNothingSelected(HintAdapterView<?> parent) {

        }

    }

    /**
     * Shows one of the Dialog warning types as a child dialog under the tag dialog.
     */
    private void showWarning(int warning) {
        Dialog newFragment = createDialog(warning);
        newFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Passes the warning type in the arguments bundle under type, which Dialog.onCreateDialog
     * reads back; fragment arguments survive recreation of the dialog.
     */
    private Dialog createDialog(int warning) {
        Dialog d = new Dialog();
        Bundle b = new Bundle();
        b.putInt("type", warning);
        d.setArguments(b);
        return d;
    }

    /**
     * Warning dialog whose message depends on the type argument; the three constants are the only
     * accepted values.
     */
    public static class Dialog extends BaseDialogFragment {
        private static final int SUBJECT_WARNING = 0;
        private static final int SUB_SUBJECT_WARNING = 1;
        private static final int ORDER_WARNING = 2;

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            android.app.Dialog dialog;
            final int type = getArguments().getInt("type");
            switch (type) {
                case SUBJECT_WARNING:
                    dialog = buildSubjectDialog();
                    break;
                case SUB_SUBJECT_WARNING:
                    dialog = buildSubSubjectDialog();
                    break;
                case ORDER_WARNING:
                    dialog = buildOrderDialog();
                    break;
                default:
                    // An unknown type fails with an IllegalArgumentException instead of showing an
                    // empty dialog.
                    throw new IllegalArgumentException("Wrong dialog type!");
            }
            return dialog;
        }

        /**
         * Each builder gives the same warning title and icon, a bold centred message and an OK
         * button with no listener, which only dismisses.
         */
        private android.app.Dialog buildSubjectDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(initText(getString(R.string.please_select_a_subject)))
                    .setIcon(R.drawable.alerts_and_states_warning)
                    .setPositiveButton(getString(R.string.ok), null).create();
        }

        private android.app.Dialog buildSubSubjectDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(initText(getString(R.string.please_select_a_type)))
                    .setIcon(R.drawable.alerts_and_states_warning)
                    .setPositiveButton(getString(R.string.ok), null).create();
        }

        private android.app.Dialog buildOrderDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(initText(getString(R.string.please_select_a_order)))
                    .setIcon(R.drawable.alerts_and_states_warning)
                    .setPositiveButton(getString(R.string.ok), null).create();
        }

        /**
         * Wraps the text in b tags and parses it with Html.fromHtml to make it bold; the padding
         * is in pixels and the size of 18 is in scaled pixels, the TextView default unit.
         */
        private TextView initText(CharSequence text) {
            TextView msg = new TextView(getActivity());
            final String textStr = "<b>" + text + "</b>";
            msg.setText(Html.fromHtml(textStr));
            msg.setPadding(0, 16, 0, 0);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(18);
            return msg;
        }

    }


    /**
     * Reads the pagination info stored for the current order type from the text-data provider and
     * drives the paging loop: after each read it requests the next page while pages remain and
     * reloads the orders list.
     */
    private class ResourceOrdersMetadataLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), TextDataResource.CONTENT_URI, null,
                    DSProviderData.MetaDataQuery.SELECTION_LIKE(ordersCurrentType.name()), null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> rCursorLoader, Cursor cursor) {
            // Results for any other loader id are ignored.
            if (rCursorLoader.getId() == -796851188) {
                retrieveMetadata(cursor);
                // A stored total of 0 is replaced by 2; with the current page at 0 that gives 0 <
                // 2, so page 1 is requested.
                if ( ordersTotalPages == 0) {
                    ordersTotalPages = DEFAULT_TOTAL_PAGES;
                }
                final View spinner = getView().findViewById(R.id.orders_spinner);
                if (spinner != null) {
                    // Paging continues only while the order spinner exists; after reading page 1
                    // of 3 the page becomes 2 and is requested, and once the page equals the total
                    // the loop stops.
                    if (ordersCurrentPage < ordersTotalPages) {
                        ordersCurrentPage++;
                        fireRequest(getOrdersResourceRequest());
                    }
                }
                // The orders list is reloaded after every metadata read so the spinner shows the
                // rows stored so far.
                getLoaderManager().restartLoader(RESOURCE_LOADER_ID, null, new ResourceOrdersLoader());
                Log.e(this.getClass().getName(), ordersCurrentPage + " : " + ordersTotalPages);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> mCursorLoader) {
        }

        /**
         * Each row's value blob is deserialized into Order.PaginationInfo; with several rows the
         * last readable one wins, and rows that fail to parse are logged and leave the counters
         * unchanged.
         */
        private void retrieveMetadata(Cursor cursor) {
            while (cursor.moveToNext()) {
                final int rowValueIndex = cursor.getColumnIndex("value");
                try {
                    Order.PaginationInfo paginationInfo = (Order.PaginationInfo) ResourceParser.deserialize(cursor.getBlob(rowValueIndex));
                    ordersCurrentPage = paginationInfo.getCurrentPage();
                    ordersTotalPages = paginationInfo.getTotalPages();
                } catch (IOException e) {
                    Log.e(TAG, "retrieveMetadata", e);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "retrieveMetadata", e);
                } catch (JSONException e) {
                    Log.e(TAG, "retrieveMetadata", e);
                }
            }
        }

    }

    /**
     * Loads the stored orders for the current type from the orders provider and hands them to
     * onOrdersLoaded.
     */
    private class ResourceOrdersLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final String selection;
            // ALL uses the unfiltered selection; any other type filters by that type.
            if (ordersCurrentType == OrderType.ALL) {
                selection = DSProviderData.OrdersQuery.SELECTION(); // category all
            } else {
                selection = DSProviderData.OrdersQuery.SELECTION(ordersCurrentType);
            }
            return new CursorLoader(getActivity(), OrdersCollection.CONTENT_URI, null,
                    selection, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> mCursorLoader, Cursor cursor) {
            Log.e(this.getClass().getName(), ordersCurrentPage + " : " + ordersTotalPages);
            // The no-orders toast appears only when paging has reached the total and nothing is
            // stored; for ALL the type word is empty, so the message names no category.
            if (ordersCurrentPage >= ordersTotalPages && cursor.getCount() == 0) {
                String typeName = OrderType.ALL == ordersCurrentType ? "" : ordersCurrentType.name().toLowerCase(Locale.US);
                showToast(String.format("You have no %s orders", typeName));
            }
            onOrdersLoaded(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> mCursorLoader) {
        }
    }

    /**
     * Used for the first metadata read after loadOrders; after the base handling it always fires
     * one more orders request, even when the spinner check or the page comparison in the base
     * class skipped one.
     */
    private class InitialResourceOrdersMetadataLoader extends ResourceOrdersMetadataLoader {
        private InitialResourceOrdersMetadataLoader() {
            super();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> rCursorLoader, Cursor cursor) {
            super.onLoadFinished(rCursorLoader, cursor);
            fireRequest(getOrdersResourceRequest());
        }
    }

    /**
     * Snapshot of the form sent by the contact request; user id and token stay empty strings for
     * an unknown user.
     */
    private class Message {

        private String userId = "";
        private String token = "";
        private String subject;
        private String subSubject;
        private String orderId;
        private String explanation;
        private String name;
        private String email;

        private Message() {
            UserManager userManager = UserManager.getInstance();
            if (!userManager.isUndefined()) {
                Token token = userManager.getAuthToken(AccountType.DailySteals);
                this.token = token.getToken();
                userId = String.valueOf(userManager.getUserId());
            }
            //non-nullable fields
            HintBaseSpinner subjectSpinner = (HintBaseSpinner) getView().findViewById(R.id.spinnerSubject);
            // The selected item is a string resource id, looked up in subjects to get the code
            // sent; an id missing from the map would be sent as the text null.
            int subjectId = (int) subjectSpinner.getSelectedItem();
            subject = String.valueOf(subjects.get(subjectId));
            explanation = ContactUsFragment.this.explanation.getText().toString();
            name = ContactUsFragment.this.name.getText().toString();
            email = ContactUsFragment.this.email.getText().toString();
            //null-able fields
            if (!spinners.isEmpty()) {
                HintBaseSpinner subSubjectSpinner = spinners.get(0);
                HintBaseSpinner orderSpinner = spinners.get(1);
                int subSubjectId = (int) subSubjectSpinner.getSelectedItem();
                // Type ids are looked up in the same subjects map, so customer service with
                // Returns gives subject 1 and sub-subject 11.
                subSubject = String.valueOf(subjects.get(subSubjectId));
                Object orderId = orderSpinner.getSelectedItem();
                // When no order is selected, an empty string is sent rather than null.
                if (orderId != null) {
                    this.orderId = String.valueOf(orderId);
                } else {
                    this.orderId = "";
                }
            } else {
                subSubject = "";
                orderId = "";
            }

        }

        public String getSubject() {
            return subject;
        }

        public String getSubSubject() {
            return subSubject;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getExplanation() {
            return explanation;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }
}
