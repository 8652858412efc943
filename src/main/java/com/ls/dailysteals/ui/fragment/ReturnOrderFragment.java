/*
 * Form for returning an ordered item: it shows the item's icon and title, a reason spinner, a type
 * spinner and a message field. Sending first checks that a reason is chosen and the message is not
 * blank, showing a warning dialog otherwise. It then fires a RestfulRequest whose parameters are
 * read from the views when the request is made. On success the hosting activity is finished.
 */
package com.ls.dailysteals.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.NetworkImageView;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.DSContants;
import com.ls.dailysteals.core.manager.loader.NetworkImageUtils;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.adapter.OptionsAdapter;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReturnOrderFragment extends OrderDetailsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_return_order, container, false);
    }

    /**
     * Called from inside doRequest, so the spinner and message values are the ones present at send
     * time. The order id and quantity come from the inherited order.
     */
    private RestService.RequestParams createParams() {
        RestService.RequestParams params = new RestService.RequestParams();
        String token = UserManager.getInstance().getAuthToken(AccountType.DailySteals).getToken();
        params.put("authtoken", token);
        params.put("userid", String.valueOf(UserManager.getInstance().getUserId()));
        params.put("order_id", String.valueOf(order.getId()));
        params.put("quantity", String.valueOf(order.getItem().getUnits()));

        final EditText editMessage = (EditText) getView().findViewById(R.id.editMessage);
        String message = editMessage.getText().toString();
        params.put("message", message);

        HintBaseSpinner spinType = (HintBaseSpinner) getView().findViewById(R.id.spinnerType);
        Option selectedOption = (Option) spinType.getSelectedItem();
        String type = selectedOption.getText();
        params.put("type", type);

        HintBaseSpinner spinReason = (HintBaseSpinner) getView().findViewById(R.id.spinnerReason);
        Option selectedOptionReason = (Option) spinReason.getSelectedItem();
        // The reason is sent as its numeric id string from createOptions, whereas the type is
        // sent as its text.
        params.put("reason_id", selectedOptionReason.getId());

        return params;
    }

    private RestfulRequest getReturnRequest() {
        return new RestfulRequest() {
            @Override
            public long doRequest() {
                return serviceHelper.returnRequest(createParams());
            }

            @Override
            protected void handleSuccess(int code, String msg) {
                // Finishing the activity closes the form once the request is accepted.
                showToast(getActivity().getString(R.string.request_added));
                getActivity().finish();
            }

            @Override
            protected void handleError(int code, String msg) {
                switch (code) {
                    // -2 gets its own message here instead of the base class's online check.
                    case RestStatusCode.SERVER_COMMUNITATION_ERROR:
                        showToast(getActivity().getString(R.string.error_server_communication));
                        break;
                    default:
                        super.handleError(code, msg);
                        break;
                }
            }
        };
    }

    private void initSpinner(int resId, List<Option> options, String hint) {
        HintBaseSpinner spinner = (HintBaseSpinner) getView().findViewById(resId);
        // The type spinner is passed a null hint, so only the reason spinner gets one.
        if (!TextUtils.isEmpty(hint)) spinner.setHint(hint);

        // An empty option list hides the spinner entirely, and no adapter is set.
        if (options.isEmpty()) {
            spinner.setVisibility(View.GONE);
            return;
        } else {
            spinner.setVisibility(View.VISIBLE);
        }

        spinner.setPrompt(getString(R.string.select_option));

        OptionsAdapter adapter = new OptionsAdapter(getActivity(), options);
        spinner.setAdapter(adapter);
    }

    /**
     * Wraps the given strings into Option objects,
     * with ids numbered from 1.
     *
     * @param source strings to wrap
     * @return list of options in source order
     */
    private List<Option> createOptions(String[] source) {
        List<Option> options = new ArrayList<Option>();

        int size = source.length;
        for (int i = 0; i < size; i++) {
            Option option = new Option();
            option.setText(source[i]);
            options.add(option);
            // The id is set after the option is added, which still takes effect because the list
            // holds the same object. Example: {"a","b"} gives ids "1" and "2".
            option.setId(String.valueOf(i + 1));
        }

        return options;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        final EditText editMessage = (EditText) getView().findViewById(R.id.editMessage);
        Utils.applyItalicHint(editMessage);

        // Without an order, the image, title and spinners are left as the layout defines them.
        if (order != null) {
            NetworkImageView imageViewThumb = (NetworkImageView) getView().findViewById(R.id.imageViewThumb);
            NetworkImageUtils.load(imageViewThumb, order.getItem().getIcon());
            setText(R.id.tvName, order.getItem().getTitle());

            initSpinner(R.id.spinnerReason, createOptions(DSContants.OrderData.getReturnOrderReason()), getString(R.string.select_a_return_reason));
            initSpinner(R.id.spinnerType, createOptions(DSContants.OrderData.getReturnOrderTypes()), null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.send_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_message:
                // Whether the request fires or not, the item still goes on to the superclass,
                // whose result is returned.
                if (isDataValid()) fireRequest(getReturnRequest());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order, and at most one warning dialog is shown. A visible hint means no reason
     * has been picked; a message of only spaces, such as "  ", trims to length 0 and counts as
     * empty.
     */
    private boolean isDataValid() {
        HintBaseSpinner spinReason = (HintBaseSpinner) getView().findViewById(R.id.spinnerReason);
        if (spinReason.isHintVisible()) {
            showReasonWarningDialog();
        } else {
            final EditText editMessage = (EditText) getView().findViewById(R.id.editMessage);
            String message = editMessage.getText().toString();

            if (message.trim().length() == 0) {
                showMessageWarningDialog();
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getTitle() {
        return R.string.return_request;
    }

    private void showReasonWarningDialog() {
        DialogFactory dialog = createDialog(DialogFactory.NO_REASON_WARNING);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    private void showMessageWarningDialog() {
        DialogFactory dialog = createDialog(DialogFactory.NO_MESSAGE_WARNING);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * The dialog type travels in the arguments bundle, so a recreated dialog can read it back in
     * onCreateDialog.
     */
    private DialogFactory createDialog(int type) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    public static class DialogFactory extends BaseDialogFragment {
        /**
         * Only used as keys matched in onCreateDialog.
         */
        private static final int NO_REASON_WARNING = 123;
        private static final int NO_MESSAGE_WARNING = 124;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int type = getArguments().getInt("type");

            switch (type) {
                case NO_REASON_WARNING:
                    return createReasonWarningDialog();
                case NO_MESSAGE_WARNING:
                    return createMessageWarningDialog();
                default:
                    // A type that matches neither constant throws.
                    throw new IllegalArgumentException("Wrong dialog type!");
            }
        }

        private Dialog createReasonWarningDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(getWarning(getString(R.string.please_choose_a_reason)))
                    .setIcon(getWarningIcon())
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
        }

        private Dialog createMessageWarningDialog() {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.warning))
                    .setView(getWarning(getString(R.string.enter_message)))
                    .setIcon(getWarningIcon())
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
        }

        private int getWarningIcon() {
            int icon;
            // The app's own warning drawable is used when Utils.hasICS returns true; otherwise the
            // platform's stat_sys_warning is used.
            if (Utils.hasICS()) {
                icon = R.drawable.alerts_and_states_warning;
            } else {
                icon = android.R.drawable.stat_sys_warning;
            }
            return icon;
        }

        private TextView getWarning(String text) {
            TextView msg = new TextView(getActivity());
            String msgStr = "<b>" + text + "</b>";
            msg.setText(Html.fromHtml(msgStr));
            // setPadding takes pixels and setTextSize(float) takes scaled pixels, so the padding
            // does not scale with density.
            msg.setPadding(0, 16, 0, 0);
            msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            msg.setTextSize(18);
            return msg;
        }
    }
}
