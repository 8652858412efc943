package com.ls.dailysteals.core.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.EnumMap;
import java.util.Map;

import org.scribe.model.Token;

/**
 * Process-wide holder of the signed-in user: the user's id and token, and the accounts with their
 * tokens. Everything is kept in the app's preferences, so the session survives a restart.
 */
public final class UserManager {

    private static final String PREFERENCES_NAME = "user";
    private static final String KEY_USER_ID = "user.id";
    private static final String KEY_USER_TOKEN = "user.token";
    private static final String KEY_ACCOUNT = "account.";
    private static final String KEY_TOKEN = "token.";
    private static final String KEY_SECRET = "secret.";

    private static UserManager INSTANCE;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final Map<AccountType, Account> accounts = new EnumMap<AccountType, Account>(AccountType.class);
    private final Map<AccountType, Token> tokens = new EnumMap<AccountType, Token>(AccountType.class);
    private int userId;
    private String userToken;

    private UserManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        userId = preferences.getInt(KEY_USER_ID, -1);
        userToken = preferences.getString(KEY_USER_TOKEN, null);
        for (AccountType type : AccountType.values()) {
            String account = preferences.getString(KEY_ACCOUNT + type.name(), null);
            if (account != null) {
                accounts.put(type, gson.fromJson(account, Account.class));
                tokens.put(type, new Token(preferences.getString(KEY_TOKEN + type.name(), ""),
                        preferences.getString(KEY_SECRET + type.name(), "")));
            }
        }
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call. The
     * content provider may call this before the application has started.
     */
    public static synchronized UserManager init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserManager(context);
        }
        return INSTANCE;
    }

    /**
     * Throws until init has run, which DSApplication.onCreate does.
     */
    public static UserManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("UserManager should be initialized prior to calling getInstance()");
        }
        return INSTANCE;
    }

    /**
     * The stored data may not fit the new version, so the user is signed out.
     */
    public void onUpgrade() {
        activateUser(-1);
    }

    /**
     * True when nobody is signed in.
     */
    public synchronized boolean isUndefined() {
        return userId == -1 || TextUtils.isEmpty(userToken);
    }

    public synchronized int getUserId() {
        return userId;
    }

    public synchronized String getUserToken() {
        return userToken;
    }

    /**
     * Token of the user's own (DailySteals) account.
     */
    public Token getAuthToken() {
        return getAuthToken(AccountType.DailySteals);
    }

    public synchronized Token getAuthToken(AccountType type) {
        return tokens.get(type);
    }

    /**
     * The user's own (DailySteals) account.
     */
    public Account getAccount() {
        return getAccount(AccountType.DailySteals);
    }

    public synchronized Account getAccount(AccountType type) {
        return accounts.get(type);
    }

    /**
     * Makes the user with this id the current one; -1 signs out, dropping the token and accounts.
     */
    public synchronized void activateUser(int userId) {
        this.userId = userId;
        if (userId == -1) {
            userToken = null;
            accounts.clear();
            tokens.clear();
            preferences.edit().clear().putInt(KEY_USER_ID, userId).commit();
        } else {
            preferences.edit().putInt(KEY_USER_ID, userId).commit();
        }
    }

    /**
     * Stores the account and its token, replacing the account of the same type.
     */
    public synchronized void addAccount(Account account, Token token) {
        AccountType type = account.getType();
        accounts.put(type, account);
        tokens.put(type, token);
        preferences.edit()
                .putString(KEY_ACCOUNT + type.name(), gson.toJson(account))
                .putString(KEY_TOKEN + type.name(), token.getToken())
                .putString(KEY_SECRET + type.name(), token.getSecret())
                .commit();
    }

    public synchronized void saveCurrentUserToken(String token) {
        userToken = token;
        preferences.edit().putString(KEY_USER_TOKEN, token).commit();
    }

    public synchronized void saveCurrentUserId(int userId) {
        this.userId = userId;
        preferences.edit().putInt(KEY_USER_ID, userId).commit();
    }
}
