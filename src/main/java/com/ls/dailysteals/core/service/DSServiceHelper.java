/*
 * Gives screens a single object to start REST requests through and a request id to match each
 * result to. Each public method packs its arguments into RequestParams and calls requestResource.
 * That method trims the values and builds a key from the resource type and parameters. If a
 * matching request is already pending, it returns the same id; otherwise it stores a random id
 * under that key and starts DSService with the params, verb, type and a shared ResultReceiver.
 * When DSService replies, the receiver gets the id back from the returned original intent, removes
 * the pending entry, and broadcasts the result inside the app's package. The requests map is
 * shared between callers and the reply thread, so every access to it is synchronized.
 */
package com.ls.dailysteals.core.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage.OrderInfo;
import com.ls.dailysteals.core.manager.wizard.checkout.OrderReviewPage.OrderInfo.Entry;
import com.ls.dailysteals.core.rest.RestService.RequestParams;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.card.CreditCardSecured;
import com.ls.dailysteals.core.rest.resource.connections.ConnectionProvider;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.core.user.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.scribe.model.Token;
import org.scribe.model.Verb;

public class DSServiceHelper {

    public static final String ACTION_REQUEST_RESULT = "REQUEST_RESULT";
    public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_SUBSCRIBE_STATUS = "EXTRA_SUBSCRIBE_STATUS";
    public static final String EXTRA_RESULT_MESSAGE = "EXTRA_RESULT_MESSAGE";

    private static final String REQUEST_ID = "REQUEST_ID";

    /**
     * Created lazily by getInstance and then reused, so every caller shares one requests map and
     * one receiver.
     */
    private static DSServiceHelper instance;

    /**
     * With a null Handler, onReceiveResult runs on whatever thread calls send, here DSService's
     * worker thread, while requests is also changed by callers, so every use of the map is
     * synchronized.
     */
    private final ResultReceiver serviceCallback = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            handleServiceResponse(resultCode, resultData);
        }
    };

    /**
     * Maps a request key (type name plus parameter string) to the id handed out for it. An entry
     * exists only while a request is waiting for its reply.
     */
    private Map<String, Long> requests = new HashMap<String, Long>();

    private final Context context;

    private DSServiceHelper() {
        // Uses the application context, so starting the service and sending broadcasts does not
        // depend on any single screen.
        context = DSApplication.getAppContext();
    }

    /**
     * The check and the creation happen under a class-level lock, so concurrent first calls still
     * build only one helper.
     */
    public static DSServiceHelper getInstance() {
        synchronized (DSServiceHelper.class) {
            if (instance == null) {
                instance = new DSServiceHelper();
            }
        }
        return instance;
    }

    // REGISTER / LOGIN APIs
    public long register(String username, String password, String firstName, String lastName) {

        RequestParams params = new RequestParams();
        params.put("email", username);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName", lastName);

        return requestResource(ResourceType.RegisterAction, params, Verb.POST);
    }

    public long login(String username, String password) {

        RequestParams params = new RequestParams();
        params.put("email", username);
        params.put("password", password);

        return requestResource(ResourceType.LoginAction, params, Verb.POST);
    }

    /**
     * Login with only the Twitter token and secret. The overload below adds email and password;
     * both use LoginTwitterAction and differ only in their parameters.
     */
    public long loginWithTwitter(Token t) {

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());
        params.put("secret", t.getSecret());

        return requestResource(ResourceType.LoginTwitterAction, params, Verb.POST);
    }

    public long loginWithTwitter(Token t, String email, String password) {

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());
        params.put("secret", t.getSecret());
        params.put("email", email);
        params.put("password", password);

        return requestResource(ResourceType.LoginTwitterAction, params, Verb.POST);
    }

    /**
     * Links Twitter to the signed-in account. It sends LoginTwitterAction with the account's email
     * and no password, which sets it apart from the login overloads.
     */
    public long connectTwitter(Token t) {

        UserManager userManager = UserManager.getInstance();
        Account account = userManager.getAccount(AccountType.DailySteals);
        String email = account.getEmail();

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());
        params.put("secret", t.getSecret());
        params.put("email", email);

        return requestResource(ResourceType.LoginTwitterAction, params, Verb.POST);
    }

    public long disconnectTwitter() {

        RequestParams params = new RequestParams();
        // The provider is sent as the enum constant's string form under "connection.provider",
        // where DSService passes it to disconnectSocial.
        params.put("connection.provider", String.valueOf(ConnectionProvider.TWITTER));

        return requestResource(ResourceType.DisconnectAction, params, Verb.POST);
    }

    public long loginWithFacebook(Token t) {

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());

        return requestResource(ResourceType.LoginFacebookAction, params, Verb.POST);
    }

    public long loginWithFacebook(Token t, String email, String password) {

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());
        params.put("email", email);
        params.put("password", password);

        return requestResource(ResourceType.LoginFacebookAction, params, Verb.POST);
    }

    /**
     * Links Facebook to the signed-in account. It sends the account email alongside the token,
     * using the same action as Facebook login.
     */
    public long connectFacebook(Token t) {

        UserManager userManager = UserManager.getInstance();
        Account account = userManager.getAccount(AccountType.DailySteals);
        String email = account.getEmail();

        RequestParams params = new RequestParams();
        params.put("token", t.getToken());
        params.put("email", email);

        return requestResource(ResourceType.LoginFacebookAction, params, Verb.POST);
    }

    public long disconnectFacebook() {

        RequestParams params = new RequestParams();
        params.put("connection.provider", String.valueOf(ConnectionProvider.FACEBOOK));

        return requestResource(ResourceType.DisconnectAction, params, Verb.POST);
    }

    public long getSocialConnections() {
        return requestResource(ResourceType.SocialConnections, null, Verb.GET);
    }

    public long returnRequest(RequestParams params) {
        return requestResource(ResourceType.ReturnAction, params, Verb.POST);
    }

    public long returnMessageRequest(RequestParams params) {
        return requestResource(ResourceType.ReturnMessageAction, params, Verb.POST);
    }

    /**
     * Deal entries are flattened into indexed keys. For example, two entries give deals[0][id],
     * deals[0][quantity], deals[1][id] and deals[1][quantity], plus deals[i][attributes] for each
     * entry whose optionId is non-empty.
     */
    public long placeOrder(OrderInfo orderInfo, CreditCardSecured card, String promoCode) {
        RequestParams params = new RequestParams();
        UserManager user = UserManager.getInstance();
        AccountProfile profile = user.getAccount().getProfile();
        List<Entry> entries = orderInfo.getEntries();
        int i, count;
        for (i = 0, count = entries.size(); i < count; i++) {
            params.put(String.format("deals[%d][id]", i), entries.get(i).id);
            params.put(String.format("deals[%d][quantity]", i), String.valueOf(entries.get(i).quantity));
            if (!TextUtils.isEmpty(entries.get(i).optionId)) {
                params.put(String.format("deals[%d][attributes]", i), entries.get(i).optionId);
            }
        }
        params.put("paymentmethod", "creditcard");
        Address address = card.getAddress();

        // A positive card number selects the full-card fields; zero or less sends only the saved
        // card's id under "savedcards".
        if (card.getNumber() > 0L) {
            //credit card is not saved
            params.put("ccnumber", String.valueOf(card.getNumber()));
            params.put("ccv", card.getCcv());
            params.put("year", card.getExpirationDate().getYear());
            params.put("month", card.getExpirationDate().getMonth());
        } else {
            //credit card is saved
            params.put("savedcards", card.getId());
        }
        params.put("street", address.getLine1());
        params.put("city", address.getCity());
        params.put("state", address.getState());
        params.put("zipcode", address.getZipCode());
        params.put("phone", address.getPhone());
        // The email comes from the signed-in profile, not from the card or the address.
        params.put("email", profile.getEmail());
        params.put("firstName", card.getFirstName());
        params.put("lastName", card.getLastName());


        if (!TextUtils.isEmpty(promoCode)) {
            params.put("couponcode", promoCode);
        }
        return requestResource(ResourceType.PlaceOrderAction, params, Verb.POST);
    }

    /**
     * Builds the same indexed deal keys as placeOrder. It prices by address_id when one is given;
     * otherwise it falls back to the state.
     */
    public long getCartPricing(OrderInfo orderInfo, String addressId, String state, String promoCode) {

        RequestParams params = new RequestParams();
        UserManager user = UserManager.getInstance();
        user.getAccount().getProfile();
        List<Entry> entries = orderInfo.getEntries();
        int i, count;
        for (i = 0, count = entries.size(); i < count; i++) {
            params.put(String.format("deals[%d][id]", i), entries.get(i).id);
            params.put(String.format("deals[%d][quantity]", i), String.valueOf(entries.get(i).quantity));
            if (!TextUtils.isEmpty(entries.get(i).optionId)) {
                params.put(String.format("deals[%d][attributes]", i), entries.get(i).optionId);
            }
        }
        if (!TextUtils.isEmpty(addressId)) {
            params.put("address_id", addressId);
        } else {
            params.put("state", state);
        }

        if (!TextUtils.isEmpty(promoCode)) {
            params.put("couponcode", promoCode);
        }
        return requestResource(ResourceType.Cart, params, Verb.POST);
    }

    public long getOrders(String status, String page, String authtoken, String userid) {

        RequestParams params = new RequestParams();
        params.put("status", status);
        params.put("page", page);
        params.put("authtoken", authtoken);
        params.put("userid", userid);

        return requestResource(ResourceType.OrderCollection, params, Verb.GET);
    }

    public long getIceMonkey() {
        return requestResource(ResourceType.IceMonkey, null, Verb.GET);
    }


    public long getHeistCollection() {
        return requestResource(ResourceType.HeistCollection, null, Verb.GET);
    }

    public long getHeist(String id) {
        // Uses the id-only overload, so the parameters hold just "id", which DSService reads for
        // Heist and Deal.
        return requestResource(ResourceType.Heist, Verb.GET, id);
    }

    public long getDealCollection() {
        return requestResource(ResourceType.DealCollection, null, Verb.GET);
    }

    public long getDeal(String id) {
        return requestResource(ResourceType.Deal, Verb.GET, id);
    }

    public long removeCreditCard(String id) {
        return requestResource(ResourceType.RemoveCreditCardAction, Verb.POST, id);
    }

    public long addCreditCard(CreditCardSecured card) {
        RequestParams params = new RequestParams();

        params.put("number", String.valueOf(card.getNumber()));
        params.put("year", card.getExpirationDate().getYear());
        params.put("month", card.getExpirationDate().getMonth());
        params.put("ccv", card.getCcv());

        Address address = card.getAddress();

        params.put("line1", address.getLine1());
        params.put("line2", address.getLine2());
        params.put("city", address.getCity());
        params.put("state", address.getState());
        params.put("phone", address.getPhone());
        params.put("zipcode", address.getZipCode());
        params.put("firstname", card.getFirstName());
        params.put("lastname", card.getLastName());

        return requestResource(ResourceType.AddCreditCard, params, Verb.POST);
    }

    public long getCreditCards() {
        return requestResource(ResourceType.CreditCardCollection, null, Verb.GET);
    }

    public long getAbout() {
        return requestResource(ResourceType.About, null, Verb.GET);
    }

    public long getFAQ() {
        return requestResource(ResourceType.FAQ, null, Verb.GET);
    }

    public long getTOS() {
        return requestResource(ResourceType.TOS, null, Verb.GET);
    }

    //Subscription line

    public long getNewsletterSubscriptionStatus() {
        return requestResource(ResourceType.SubscriptionStatus, null, Verb.GET);
    }

    public long subscribeToNewsletter() {
        return requestResource(ResourceType.SubscribeAction, null, Verb.POST);
    }

    public long unSubscribeToNewsletter() {
        return requestResource(ResourceType.Unsubscribe, null, Verb.POST);
    }
    //End Subscription line

    public long getAccountProfile() {
        // Sends an empty params object instead of null, so the service always finds a params extra
        // for this request.
        RequestParams params = new RequestParams();
        return requestResource(ResourceType.AccountProfile, params, Verb.POST);
    }


    public long validatePromoCode(String promo) {
        RequestParams params = new RequestParams();
        params.put("couponcode", promo);
        return requestResource(ResourceType.PromoCode, params, Verb.GET);
    }


    /**
     * isMale has three states: null leaves the key out, true sends "1" and false sends "0". An
     * empty or null birthday is also left out.
     */
    public long updateAccountProfile(String firstName, String lastName, String email, String birthday, Boolean isMale) {

        RequestParams params = new RequestParams();

        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        if (!TextUtils.isEmpty(birthday))
            params.put("birthday", birthday);

        if (isMale != null)
            params.put("isMale", isMale ? "1" : "0");

        return requestResource(ResourceType.UpdateProfileAction, params, Verb.POST);
    }


    public long restorePassword(String email) {
        RequestParams params = new RequestParams();

        params.put("email", email);

        return requestResource(ResourceType.RestorePasswordAction, params, Verb.POST);
    }

    public long changePassword(String newPassword, String confirmPassword, String oldPassword) {
        RequestParams params = new RequestParams();

        params.put("password", newPassword);
        params.put("confirmpassword", confirmPassword);
        params.put("oldpassword", oldPassword);

        return requestResource(ResourceType.ChangePasswordAction, params, Verb.POST);
    }

    public long contactUs(String userId, String token, String body, String subject, String subSubject, String name, String contactEmail, String orderHistory) {
        RequestParams params = new RequestParams();

        params.put("userid", userId);
        params.put("authtoken", token);
        params.put("body", body);
        params.put("subject", subject);
        params.put("subsubject", subSubject);
        params.put("name", name);
        params.put("contactemail", contactEmail);
        params.put("orderhistory", orderHistory);

        return requestResource(ResourceType.ContactUsAction, params, Verb.POST);
    }

    /**
     * Wraps a single id under the "id" key that DSService reads for Deal, Heist and
     * RemoveCreditCardAction.
     */
    private long requestResource(ResourceType resourceType, Verb method, String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        return requestResource(resourceType, params, method);
    }

    /**
     * Synchronized, so checking and inserting in requests happen as one step even when several
     * threads call at once.
     */
    private synchronized long requestResource(ResourceType resourceType, RequestParams params, Verb method) {

        if (params != null) {
            HashMap<String, String> paramsMap = params.getParams();
            for (String key : paramsMap.keySet()) {
                paramsMap.put(key, paramsMap.get(key).trim());
            }
        }

        String uid = getRequestUID(resourceType, params);
        // check whether request already in progress
        long request;
        // A request with the same key that is still pending gets the earlier id back and starts no
        // second service call. For example, two getDealCollection calls before a reply both get
        // the same id, because both keys are "DealCollection_".
        if (requests.containsKey(uid)) {
            request = requests.get(uid);
        } else {
            request = generateRequest();
            requests.put(uid, request);

            Intent intent = new Intent(context, DSService.class);
            // The id travels inside the intent and comes back inside the original intent that
            // DSService returns. That is the only way handleServiceResponse can find out which
            // request finished.
            intent.putExtra(REQUEST_ID, request);
            intent.putExtra(DSService.METHOD_PARAMS_EXTRA, params);
            intent.putExtra(DSService.METHOD_TYPE_EXTRA, method.name());
            intent.putExtra(DSService.RESOURCE_TYPE_EXTRA, resourceType.name());
            intent.putExtra(DSService.SERVICE_CALLBACK, serviceCallback);

            context.startService(intent);
        }

        return request;
    }

    /**
     * Runs when DSService sends a result. A reply without the original intent is ignored: nothing
     * is broadcast and nothing is removed.
     */
    private void handleServiceResponse(int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DSService.ORIGINAL_INTENT_EXTRA);
        if (origIntent != null) {
            // restore parameters from original intent
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0L);
            // clear
            removeRequest(requestId);
            // notify listeners
            Intent resultBroadcast = new Intent(ACTION_REQUEST_RESULT);
            // Limiting the broadcast to this app's package keeps other apps from receiving request
            // results.
            resultBroadcast.setPackage(context.getPackageName());
            resultBroadcast.putExtra(EXTRA_REQUEST_ID, requestId);
            resultBroadcast.putExtra(EXTRA_RESULT_CODE, resultCode);

            // Copies the reply's extras into the broadcast, including the original intent and, for
            // processor results, the EXTRA_RESULT_MESSAGE text.
            resultBroadcast.putExtras(resultData);

            context.sendBroadcast(resultBroadcast);
        }

    }

    /**
     * Finds the entry by value, because only the id is known here. The Long from the map is
     * unboxed, so == compares the numbers. The loop stops right after removing, so it never keeps
     * iterating a map it has changed.
     */
    private synchronized void removeRequest(long request) {
        for (String key : requests.keySet()) {
            if (requests.get(key) == request) {
                requests.remove(key);
                break;
            }
        }
    }

    /**
     * Two requests count as the same only when the type names and the parameter strings match.
     * With no params, the key is the type name followed by "_".
     */
    private String getRequestUID(ResourceType resourceType, RequestParams params) {
        return new StringBuilder()
                .append(resourceType.name())
                .append("_")
                .append(params != null ? params.toString() : "")
                .toString();
    }

    /**
     * Uses the low 64 bits of a random UUID as the id; ids are not checked against ones already
     * pending.
     */
    private long generateRequest() {
        return UUID.randomUUID().getLeastSignificantBits();
    }

    /**
     * True while the id is still in requests, which lasts from when the request starts until its
     * reply is handled.
     */
    public synchronized boolean isRequestPending(long requestId) {
        return requests.containsValue(requestId);
    }

}
