/*
 * Builds the settings screen in code from three categories. The general category holds a passcode
 * entry and, for a defined user, password, account details, connections and newsletter entries;
 * the information category holds about and terms entries; the third category shows the app
 * version. Each entry opens its activity through the Intent set on it. The shared click listener
 * only pushes an analytics event with the entry's title and returns false, so the preference still
 * starts that Intent. The action bar's home button closes the screen.
 */
package com.ls.dailysteals.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.util.SecurityUtils;
import com.ls.dailysteals.util.ga.GAUtils;

public class AppPreferencesActivity extends SherlockPreferenceActivity {

    private static final String TAG = AppPreferencesActivity.class.getSimpleName();
    /**
     * One listener instance is shared by every entry. It must exist before createPreferences runs,
     * which is why onCreate sets it first.
     */
    private OnItemPreferenceClickListener preferenceClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setPreferenceScreen, since createPreferences attaches this listener to
        // every entry.
        preferenceClickListener = new OnItemPreferenceClickListener();
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        setPreferenceScreen(createPreferences());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on the first creation, after the superclass has started.
        SecurityUtils.grantAccess(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, after the superclass has stopped.
        DSApplication.checkIsOnForeground();
    }

    private PreferenceScreen createPreferences() {
        // Categories show in the order they are added: general, information, then version. Each
        // category joins the root before any entry is added to it, so it is already attached to
        // the preference manager when its entries join.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // general category
        PreferenceCategory generalPrefCat = new PreferenceCategory(this);
        generalPrefCat.setTitle(R.string.pref_group_general);
        root.addPreference(generalPrefCat);

        // passcode
        PreferenceScreen lockStatePref = getPreferenceManager().createPreferenceScreen(this);
        // The passcode entry is shown to every user, defined or not.
        lockStatePref.setIntent(new Intent(this, PasscodeLockActivity.class));
        lockStatePref.setTitle(R.string.pref_passcode_title);
        lockStatePref.setSummary(R.string.pref_passcode_summary);
        lockStatePref.setOnPreferenceClickListener(preferenceClickListener);
        generalPrefCat.addPreference(lockStatePref);

        // Password, account detail, connection and newsletter entries appear only for a defined
        // user, as set when the screen is built; a later login shows them only once the screen is
        // built again.
        if (!UserManager.getInstance().isUndefined()) {

            // password
            PreferenceScreen changePasswordPref = getPreferenceManager().createPreferenceScreen(this);
            changePasswordPref.setIntent(new Intent(this, ChangePasswordActivity.class));
            changePasswordPref.setTitle(R.string.pref_change_password);
            changePasswordPref.setSummary(R.string.pref_change_daily_steals_account_password);
            changePasswordPref.setOnPreferenceClickListener(preferenceClickListener);
            generalPrefCat.addPreference(changePasswordPref);

            // account details
            PreferenceScreen changeAccountDetailsPref = getPreferenceManager().createPreferenceScreen(this);
            changeAccountDetailsPref.setIntent(new Intent(this, ChangeAccountDetailsActivity.class));
            changeAccountDetailsPref.setTitle(R.string.account_details);
            changeAccountDetailsPref.setSummary(getString(R.string.change_your_account_details));
            changeAccountDetailsPref.setOnPreferenceClickListener(preferenceClickListener);
            generalPrefCat.addPreference(changeAccountDetailsPref);

            PreferenceScreen accountConnectionsPref = getPreferenceManager().createPreferenceScreen(this);
            accountConnectionsPref.setIntent(new Intent(this, AccountConnectionsActivity.class));
            accountConnectionsPref.setTitle(R.string.account_connections);
            accountConnectionsPref.setSummary(getString(R.string.pref_connect_disconnect_account));
            accountConnectionsPref.setOnPreferenceClickListener(preferenceClickListener);
            generalPrefCat.addPreference(accountConnectionsPref);

            PreferenceScreen newsletterPref = getPreferenceManager().createPreferenceScreen(this);
            newsletterPref.setIntent(new Intent(this, NewsletterSubscriptionActivity.class));
            newsletterPref.setTitle(R.string.subscribe);
            newsletterPref.setOnPreferenceClickListener(preferenceClickListener);
            generalPrefCat.addPreference(newsletterPref);
        }

        // Information category
        PreferenceCategory informationPrefCat = new PreferenceCategory(this);
        informationPrefCat.setTitle(R.string.pref_group_information);
        root.addPreference(informationPrefCat);

        // about
        PreferenceScreen aboutPref = getPreferenceManager().createPreferenceScreen(this);
        Intent intent = new Intent(this, TextDataActivity.class);
        // TextDataActivity gets the enum constant's name as a string under "type": "About" here
        // and "TOS" for the terms entry.
        intent.putExtra("type", ResourceType.About.name());
        aboutPref.setIntent(intent);
        aboutPref.setTitle(R.string.pref_about);
        aboutPref.setSummary(R.string.pref_about_us);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);
        informationPrefCat.addPreference(aboutPref);

        // terms
        PreferenceScreen tosPref = getPreferenceManager().createPreferenceScreen(this);
        Intent tosIntent = new Intent(this, TextDataActivity.class);
        tosIntent.putExtra("type", ResourceType.TOS.name());
        tosPref.setIntent(tosIntent);
        tosPref.setTitle(R.string.terms_and_conditions);
        tosPref.setOnPreferenceClickListener(preferenceClickListener);
        informationPrefCat.addPreference(tosPref);

        // version
        PreferenceCategory versionApp = new PreferenceCategory(this);

        // The version appears as a category title with no child entries. The version name is
        // appended right after the app_version string, so any separator must be part of that
        // string. If the package lookup fails, the error is logged and the category is still
        // added, with no title.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionApp.setTitle(getString(R.string.app_version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "app version", e);
        }
        root.addPreference(versionApp);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home finishes this activity rather than navigating to a parent screen; every other item
        // is passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private class OnItemPreferenceClickListener implements
            Preference.OnPreferenceClickListener {

        public boolean onPreferenceClick(Preference preference) {

            // The analytics event is named by the entry's title text, so every entry needs a
            // title. Returning false lets the preference go on to start its Intent; returning true
            // would stop that.
            GAUtils.pushMenuItemPressedEvent(preference.getTitle().toString());
            return false;
        }

    }

}
