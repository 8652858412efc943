package com.ls.dailysteals.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;

import java.util.Locale;

/**
 * Static helpers shared by the app.
 */
public class Utils {

    /**
     * Whether the enum type has a constant of exactly this name.
     */
    public static <E extends Enum<E>> boolean isInEnum(String name, Class<E> type) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the launcher's home screen, leaving the app in the background.
     */
    public static void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DSApplication.getAppContext().startActivity(intent);
    }

    /**
     * Sets each field's current hint in italics; the typed text keeps its style.
     */
    public static void applyItalicHint(EditText... editTexts) {
        for (EditText editText : editTexts) {
            CharSequence hint = editText.getHint();
            if (hint != null) {
                editText.setHint(setTextStyleItalic(hint.toString()));
            }
        }
    }

    public static boolean validateEmail(EditText editText) {
        return InputValidationPatterns.NEW_CREDIT_CARD_EMAIL.matcher(editText.getText()).matches();
    }

    public static void clearText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
    }

    public static void clearErrorMessage(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setError(null);
        }
    }

    /**
     * Enables or disables the view alone: its children keep the states the screen gives them while
     * the frame dims it (the frame over it takes the touches meanwhile).
     */
    public static void setEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
    }

    public static void setViewVisibility(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when both hold the same keys with equal values; nested bundles are compared the same
     * way.
     */
    public static boolean equalBundles(Bundle one, Bundle two) {
        if (one.size() != two.size() || !one.keySet().equals(two.keySet())) {
            return false;
        }
        for (String key : one.keySet()) {
            Object valueOne = one.get(key);
            Object valueTwo = two.get(key);
            if (valueOne instanceof Bundle && valueTwo instanceof Bundle) {
                if (!equalBundles((Bundle) valueOne, (Bundle) valueTwo)) {
                    return false;
                }
            } else if (valueOne == null ? valueTwo != null : !valueOne.equals(valueTwo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The display's size in pixels, as a rectangle from 0,0.
     */
    public static Rect getDisplaySize(Activity activity) {
        Rect size = new Rect();
        activity.getWindowManager().getDefaultDisplay().getRectSize(size);
        return size;
    }

    /**
     * Draws the view in software, for drawables (such as dashed lines) that hardware layers don't
     * render.
     */
    public static void disableHardwareRendering(View view) {
        if (hasHoneycomb()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Tells the user that sold-out items are being taken out of the cart; OK runs the listener.
     */
    public static void showInformAlertDialog(Activity activity, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.sold_out_items_removed)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    /**
     * A tab header showing the text, for the tab host's widget.
     */
    public static View inflateIndicator(Context context, TabHost tabHost, String text) {
        TextView indicator = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        indicator.setText(text);
        return indicator;
    }

    public static CharSequence setTextStyleItalic(String text) {
        SpannableString italic = new SpannableString(text);
        italic.setSpan(new StyleSpan(Typeface.ITALIC), 0, italic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return italic;
    }

    /**
     * The amount's cents as two digits, e.g. 12.05 gives "05".
     */
    public static String getCents(float amount) {
        int cents = Math.abs(Math.round(amount * 100)) % 100;
        return String.format(Locale.US, "%02d", cents);
    }

    public static int getPixelsFromDip(Resources resources, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics()));
    }

    /**
     * Whether some installed app can open the url (e.g. a mail app for a mailto: link).
     */
    public static boolean hasHandler(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = DSApplication.getAppContext().getPackageManager();
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
