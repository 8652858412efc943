/*
 * Wraps the app's default SharedPreferences as a process-wide singleton that observers can watch.
 * init must run exactly once, before any getInstance call, and it also records the debug mode, app
 * label and version name in static fields. Writes go through private setters that commit
 * immediately. The registered listener turns each changed key into a property id through
 * keyMatcher and notifies observers only for keys that have an id.
 */
package com.ls.dailysteals.core.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ls.dailysteals.R;
import com.ls.dailysteals.util.Matcher;
import com.ls.dailysteals.util.observable.ObservableObject;

@SuppressWarnings("unused")
public final class AppPreferences extends ObservableObject<AppPreferences> {

  public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
  private static AppPreferences INSTANCE;
  private final String passcode_key;

  public static boolean DEBUG_MODE;
  public static String APP_NAME;
  public static String VERSION_NAME;

  /**
   * Maps preference key strings to integer property ids in both directions: match gives the id for
   * a key, and valueForKey gives the key for an id.
   */
  private final Matcher<String> keyMatcher = new Matcher<String>();

  private final SharedPreferences sharedPreferences;

  /**
   * Kept in a field because SharedPreferences holds registered listeners weakly, and a listener
   * held only there could be collected and stop firing.
   */
  private final SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      int propertyId = keyMatcher.match(key);
      if (propertyId != Matcher.NO_MATCH) {
        onPropertyChanged(AppPreferences.this, propertyId);
      }
    }
  };

  private AppPreferences(Context context) {
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPrefsChangeListener);
    passcode_key = context.getString(R.string.passcode_value_key);
  }

  public static AppPreferences getInstance() {
    if (INSTANCE == null) {
      throw new IllegalStateException("Preferences should be initialized prior to calling getInstance()");
    }
    return INSTANCE;
  }

  static AppPreferences init(Context context) {
    if (INSTANCE != null) {
      throw new IllegalStateException("App preferences have been already initialized");
    }
    int flags = context.getApplicationInfo().flags;
    // Debug mode follows the installed app's debuggable flag, not BuildConfig.DEBUG, and it also
    // switches Flurry logging on or off.
    DEBUG_MODE = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    FlurryAgent.setLogEnabled(DEBUG_MODE);
    APP_NAME = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    try {
      // If the package lookup fails, VERSION_NAME keeps its old value, which is null on the first
      // init.
      VERSION_NAME = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName;
    } catch(PackageManager.NameNotFoundException ignored) {
    }
    INSTANCE = new AppPreferences(context);
    return INSTANCE;
  }

  public String getPasscode() {
    return getString(passcode_key, null);
  }

  public void setPasscode(String passcode) {
    setString(passcode_key, passcode);
  }

  public boolean isDebug() {
    return DEBUG_MODE;
  }

  public boolean hasValueFor(int key) {
    String keyString = keyMatcher.valueForKey(key);
    // An id with no registered key is treated as a caller error, so this throws instead of
    // answering false.
    if (TextUtils.isEmpty(keyString)) {
      throw new IllegalArgumentException("Flag " + key + "was never registered for preferences storage");
    }
    return sharedPreferences.contains(keyString);
  }

  private int getInt(String key, int defValue) {
    return sharedPreferences.getInt(key, defValue);
  }

  private void setInt(String key, int value) {
    // commit writes synchronously, so a read made right after it sees the new value.
    sharedPreferences.edit().putInt(key, value).commit();
  }

  private boolean getBoolean(String key, boolean defValue) {
    return sharedPreferences.getBoolean(key, defValue);
  }

  private void setBoolean(String key, boolean value) {
    sharedPreferences.edit().putBoolean(key, value).commit();
  }

  private String getString(String key, String defValue) {
    return sharedPreferences.getString(key, defValue);
  }

  private void setString(String key, String value) {
    sharedPreferences.edit().putString(key, value).commit();
  }

}
