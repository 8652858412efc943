/*
 * Carries out a drawer or options menu selection on the given activity. A menu id either replaces
 * the activity's main fragment, which requires the activity to be a BaseFragmentActivity, or
 * starts another activity through an Intent. An analytics event naming the item is pushed only
 * when the selection actually changes something. That means a fragment switch that setMainFragment
 * reports as done, or an activity that checkStartActivity decides to launch. Sign-out also calls
 * activateUser(-1) and deletes Account rows before going to the deals screen.
 */
package com.ls.dailysteals.ui.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.ui.activity.AppPreferencesActivity;
import com.ls.dailysteals.ui.activity.BaseFragmentActivity;
import com.ls.dailysteals.ui.activity.ContactUsActivity;
import com.ls.dailysteals.ui.activity.TextDataActivity;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.ChooseCreditCardFragment;
import com.ls.dailysteals.ui.fragment.OrdersFragment;
import com.ls.dailysteals.ui.fragment.ShoppingCartFragment;
import com.ls.dailysteals.ui.fragment.SignInFragment;
import com.ls.dailysteals.ui.fragment.SignUpFragment;
import com.ls.dailysteals.ui.fragment.StealsHeistFragment;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;

public class MenuActionHandler {

    final private Activity context;

    public MenuActionHandler(Activity context) {
        this.context = context;
    }

    /**
     * Returns false only for ids the switch does not list. Every listed id returns true even when
     * nothing changed, so the caller treats the selection as consumed.
     */
    public boolean onItemSelected(int itemId) {
        final Intent intent;
        // Stays false for the intent cases, so the first analytics switch only covers fragment
        // switches.
        boolean changed = false;

        switch (itemId) {
            case R.string.create_account:
                changed = ((BaseFragmentActivity) context).setMainFragment(SignUpFragment.class);
                intent = null;
                break;
            case R.string.deals:
                changed = goHome();
                intent = null;
                break;
            case R.string.shopping_cart:
                changed = ((BaseFragmentActivity) context).setMainFragment(ShoppingCartFragment.class);
                intent = null;
                break;
            case R.string.sign_in:
                changed = ((BaseFragmentActivity) context).setMainFragment(SignInFragment.class);
                intent = null;
                break;
            case R.string.sign_out:
                // The user manager gets -1 before going home, and then the Account rows are
                // deleted through the content resolver with a null selection and null arguments.
                UserManager.getInstance().activateUser(-1);
                changed = goHome();

                context.getContentResolver().delete(Account.CONTENT_URI, null, null);

                intent = null;
                break;
            case R.string.credit_cards:
                changed = ((BaseFragmentActivity) context).setMainFragment(ChooseCreditCardFragment.class);
                intent = null;
                break;
            case R.string.open_orders:
                changed = openOrders(OrderType.OPEN);
                intent = null;
                break;
            case R.string.shipped_orders:
                changed = openOrders(OrderType.SHIPPED);
                intent = null;
                break;
            case R.string.returned_orders:
                changed = openOrders(OrderType.RETURNED);
                intent = null;
                break;
            case R.id.action_faq:
                intent = new Intent(context, TextDataActivity.class);
                // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                // duplicate. The type extra tells TextDataActivity which resource to show.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("type", ResourceType.FAQ.name());
                break;
            case R.id.action_contact_us:
                intent = new Intent(context, ContactUsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            case R.id.action_settings:
                intent = new Intent(context, AppPreferencesActivity.class);
                // CLEAR_TOP removes the activities above an existing settings instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                return false;
        }

        // Logged only when setMainFragment or openOrders reports a change, so choosing the screen
        // already shown is not counted.
        if (changed) {
            switch (itemId) {
                case R.string.deals:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.deals));
                    break;
                case R.string.shopping_cart:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.shopping_cart));
                    break;
                case R.string.sign_in:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.sign_in));
                    break;
                case R.string.create_account:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.create_account));
                    break;
                case R.string.sign_out:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.sign_out));
                    break;
                case R.string.credit_cards:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.credit_cards));
                    break;
                case R.string.open_orders:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.open_orders));
                    break;
                case R.string.shipped_orders:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.shipped_orders));
                    break;
                case R.string.returned_orders:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.returned_orders));
                    break;
            }
        }

        // The selected menu id travels with the intent so the target activity knows which item
        // opened it. It is added before the check, which compares it with the current extras.
        if (intent != null) {
            intent.putExtra("menu.id", itemId);
        }

        // Activity items are logged and started only when checkStartActivity finds the target
        // differs from the current activity.
        if (intent != null && checkStartActivity(intent)) {

            switch (itemId) {
                case R.id.action_faq:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.faq));
                    break;
                case R.id.action_contact_us:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.contact_us));
                    break;
                case R.id.action_settings:
                    GAUtils.pushMenuItemPressedEvent(context.getString(R.string.settings));
                    break;
            }

            context.startActivity(intent);
        }

        return true;
    }

    /**
     * True when the target class differs from the current activity's class, or when the current
     * intent has extras and Utils.equalBundles says the new extras differ from them. Example:
     * choosing FAQ while TextDataActivity already shows it with the same extras gives false, so
     * nothing starts. Choosing Contact Us from there gives true on the class name alone.
     */
    private boolean checkStartActivity(Intent intent) {
        boolean result = false;
        final ComponentName currentActivity = context.getComponentName();
        final ComponentName forStartName = intent.getComponent();

        final String currentClassName = currentActivity.getClassName();
        final String forStartClassName = forStartName.getClassName();

        final Bundle currentBundle = context.getIntent().getExtras();
        final Bundle forStartBundle = intent.getExtras();

        if (!currentClassName.equals(forStartClassName)) {
            result = true;
        }

        // A current activity that was started without extras is never restarted for the same
        // class, whatever extras the new intent holds.
        if (currentBundle != null) {
            if (forStartBundle != null && !Utils.equalBundles(currentBundle, forStartBundle)) {
                result = true;
            }
        }

        return result;
    }

    private boolean goHome() {
        return ((BaseFragmentActivity) context).setMainFragment(StealsHeistFragment.class, null, false);
    }

    /**
     * Skips the switch when the main fragment is already an OrdersFragment of the requested type.
     * Otherwise the type name goes into the arguments under "type".
     */
    private boolean openOrders(OrderType orderType) {
        boolean changed = false;

        BaseFragmentActivity baseActivity = (BaseFragmentActivity) context;
        final BaseFragment mainFragment = baseActivity.findMainFragment();
        if (!(mainFragment instanceof OrdersFragment && ((OrdersFragment) mainFragment).getType() == orderType)) {
            final Bundle args = new Bundle();
            args.putString("type", orderType.name());
            changed = baseActivity.setMainFragment(OrdersFragment.class, args, true);
        }
        return changed;
    }

}
