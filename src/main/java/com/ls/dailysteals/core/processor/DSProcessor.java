/*
 * Runs REST requests on the calling thread, adjusts each result's status code and message for the
 * caller, copies the returned resource into the app's content provider tables, and then passes the
 * result to an optional callback. Most public methods build a parameter map, get a RestMethod for
 * a ResourceType and Verb from the shared factory, and execute it. They usually reshape the result
 * before handing it to updateContent, which picks a writer from the resource's reported type. The
 * writers turn fields into ContentValues, and updateRows reconciles them against existing row ids
 * read from DSProvider. Login and registration also record the signed-in user, accounts and tokens
 * in the UserManager singleton.
 */
package com.ls.dailysteals.core.processor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestMethod;
import com.ls.dailysteals.core.rest.RestMethodFactory;
import com.ls.dailysteals.core.rest.RestMethodResult;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.api.ConnectionStatusCode;
import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.card.CreditCard;
import com.ls.dailysteals.core.rest.resource.card.CreditCardCollection;
import com.ls.dailysteals.core.rest.resource.card.RemoveCardAction;
import com.ls.dailysteals.core.rest.resource.connections.Connection;
import com.ls.dailysteals.core.rest.resource.connections.ConnectionProvider;
import com.ls.dailysteals.core.rest.resource.connections.Connections;
import com.ls.dailysteals.core.rest.resource.connections.DisconnectAction;
import com.ls.dailysteals.core.rest.resource.contactus.ContactUsAction;
import com.ls.dailysteals.core.rest.resource.deal.Deal;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;
import com.ls.dailysteals.core.rest.resource.element.TimerElement;
import com.ls.dailysteals.core.rest.resource.heist.Heist;
import com.ls.dailysteals.core.rest.resource.heist.HeistCollection;
import com.ls.dailysteals.core.rest.resource.icemonkey.IceMonkey;
import com.ls.dailysteals.core.rest.resource.login.LoginAction;
import com.ls.dailysteals.core.rest.resource.login.LoginStatusCode;
import com.ls.dailysteals.core.rest.resource.login.RegisterAction;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscribeAction;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscriptionStatus;
import com.ls.dailysteals.core.rest.resource.newsletter.SubscriptionStatusCode;
import com.ls.dailysteals.core.rest.resource.orders.Order;
import com.ls.dailysteals.core.rest.resource.orders.OrderType;
import com.ls.dailysteals.core.rest.resource.orders.OrdersCollection;
import com.ls.dailysteals.core.rest.resource.orders.PlaceOrderAction;
import com.ls.dailysteals.core.rest.resource.orders.Return;
import com.ls.dailysteals.core.rest.resource.orders.ReturnAction;
import com.ls.dailysteals.core.rest.resource.pricing.Cart;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfileAction;
import com.ls.dailysteals.core.rest.resource.profile.RestorePasswordAction;
import com.ls.dailysteals.core.rest.resource.promo.PromoCode;
import com.ls.dailysteals.core.rest.resource.promo.PromoStatusCode;
import com.ls.dailysteals.core.rest.resource.text.About;
import com.ls.dailysteals.core.rest.resource.text.FAQ;
import com.ls.dailysteals.core.rest.resource.text.TOS;
import com.ls.dailysteals.core.rest.resource.text.TextDataResource;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * Each instance keeps the callback it was built with, plus the application context and the factory
 * singleton, so instances differ only in who receives results.
 */
public class DSProcessor {

    private static final String TAG = DSProcessor.class.getSimpleName();

    /**
     * May be null, in which case updateContent still writes to the provider but reports the result
     * to no one.
     */
    private final RestService.Callback callback;
    /**
     * Application context taken once at construction; every content resolver call and string
     * lookup in this class goes through it.
     */
    private final Context context;
    /**
     * Shared factory that turns a ResourceType, a Verb and optional parameters into an executable
     * RestMethod.
     */
    private final RestMethodFactory api;

    public DSProcessor(RestService.Callback callback) {
        this.callback = callback;
        context = DSApplication.getAppContext();
        api = RestMethodFactory.getInstance();
    }

    /**
     * The id travels in the parameter map. A returned Deal goes through updateDeal(Deal), which
     * makes sure a deals row exists and, for detailed deals, stores the details.
     */
    public RestMethodResult<Deal> getDeal(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        return process(ResourceType.Deal, Verb.GET, params);
    }

    /**
     * The collection is stored as the Steals list, so stored Steals rows whose deal_id is not in
     * the response are deleted.
     */
    public RestMethodResult<DealCollection> getDealCollection() {
        return process(ResourceType.DealCollection, Verb.GET);
    }

    /**
     * updateHeist(Heist) stores the heist's deals as Heists type under this heist's id, each
     * carrying the heist timer.
     */
    public RestMethodResult<Heist> getHeist(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        return process(ResourceType.Heist, Verb.GET, params);
    }

    /**
     * The returned deals are stored as Ice_Monkey type under the IceMonkey's id, and each takes
     * the IceMonkey's timer.
     */
    public RestMethodResult<IceMonkey> getIceMonkey() {
        return process(ResourceType.IceMonkey, Verb.GET);
    }

    /**
     * Heist rows that are absent from the response are deleted, because this path calls updateRows
     * with deletion on.
     */
    public RestMethodResult<HeistCollection> getHeistCollection() {
        return process(ResourceType.HeistCollection, Verb.GET);
    }

    /**
     * The new card is written by updateCard(CreditCard), which inserts or updates that single row
     * and leaves every other stored card alone.
     */
    public RestMethodResult<CreditCard> addCreditCard(RestService.RequestParams request) {
        return process(ResourceType.AddCreditCard, Verb.POST, request.getParams());
    }

    /**
     * Replaces the stored card list: updateRows deletes any card row whose item_id is missing from
     * the response.
     */
    public RestMethodResult<CreditCardCollection> getCreditCards() {
        return process(ResourceType.CreditCardCollection, Verb.GET);
    }

    /**
     * About, FAQ and TOS all end in updateDataText, which keeps one meta row per resource type
     * name and overwrites it on each fetch.
     */
    public RestMethodResult<About> getAbout() {
        return process(ResourceType.About, Verb.GET);
    }

    public RestMethodResult<FAQ> getFAQ() {
        return process(ResourceType.FAQ, Verb.GET);
    }

    public RestMethodResult<TOS> getTOS() {
        return process(ResourceType.TOS, Verb.GET);
    }

    /**
     * On success, updateReturn attaches a Return to the matching order row.
     */
    public RestMethodResult<ReturnAction> returnRequest(RestService.RequestParams params) {
        return process(ResourceType.ReturnAction, Verb.POST, params.getParams());
    }

    /**
     * The response is the same ReturnAction class as returnRequest, and updateContent sends both
     * types to updateReturn.
     */
    public RestMethodResult<ReturnAction> returnMessageRequest(RestService.RequestParams params) {
        return process(ResourceType.ReturnMessageAction, Verb.POST, params.getParams());
    }

    /**
     * Calls the factory directly instead of process so that the status can be rewritten before
     * updateContent and the callback see it. If the resource is null, the result passes through
     * unchanged.
     */
    public RestMethodResult<PromoCode> validatePromoCode(RestService.RequestParams params) {
        RestMethodResult<PromoCode> result = api.getMethod(ResourceType.PromoCode, Verb.GET, params.getParams()).execute();

        PromoCode resource = result.getResource();
        if (resource != null) {
            if (!resource.isArchived()) {
                String statusMessage = context.getString(R.string.discount_s);
                // A positive amount selects the fixed form; otherwise the percentage is shown,
                // even when it is also zero. For example, amount 5 gives the discount_s text plus
                // " $5.00", and amount 0 with percentage 10 gives " %10.00".
                if (resource.getAmount() > 0) {
                    statusMessage += " $" + String.format("%.2f", resource.getAmount());
                } else {
                    statusMessage += " %" + String.format("%.2f", resource.getPercentage());
                }
                // The server's own message is dropped here, and the caller gets the formatted
                // discount text with SUCCESS.
                result = new RestMethodResult<PromoCode>(PromoStatusCode.SUCCESS,
                                                       statusMessage, result.getResource());
            } else {
                // An archived code is reported as INVALID_DATA but keeps the server message and
                // resource, so the caller can still show why.
                result = new RestMethodResult<PromoCode>(RestStatusCode.INVALID_DATA,
                                                       result.getStatusMsg(), result.getResource());
            }

        }
        updateContent(result);
        return result;
    }

    /**
     * On success the status code is kept and the message is replaced by the transaction id, so
     * callers read the transaction id from getStatusMsg.
     */
    public RestMethodResult<PlaceOrderAction> placeOrder(RestService.RequestParams request) {

        RestMethodResult<PlaceOrderAction> result = api.getMethod(ResourceType.PlaceOrderAction, Verb.POST, request.getParams()).execute();
        if (result.getResource() != null) {
            PlaceOrderAction placeOrderAction = result.getResource();
            if (!placeOrderAction.isSuccess()) {
                // A rejected order becomes INVALID_DATA, carrying the action's own message.
                result = new RestMethodResult<PlaceOrderAction>(RestStatusCode.INVALID_DATA,
                        placeOrderAction.getMessage(), result.getResource());
            } else {
                result = new RestMethodResult<PlaceOrderAction>(result.getStatusCode(),
                        placeOrderAction.getTransactionId(), result.getResource());
            }
        }
        updateContent(result);
        return result;
    }

    /**
     * The success message becomes the cart id, which is also the meta key updateCart writes under.
     * A missing resource is turned into NOT_SUCCESSFULLY with the original message.
     */
    public RestMethodResult<Cart> getCartPricing(RestService.RequestParams request) {

        RestMethodResult<Cart> result = api.getMethod(ResourceType.Cart, Verb.POST, request.getParams()).execute();
        if (result.getResource() != null) {
            result = new RestMethodResult<Cart>(result.getStatusCode(), result.getResource().getId(), result.getResource());
        } else {
            result = new RestMethodResult<Cart>(RestStatusCode.NOT_SUCCESSFULLY, result.getStatusMsg(), result.getResource());
        }
        updateContent(result);
        return result;
    }

    /**
     * Both values are passed as strings. updateContent then stores the order rows and a pagination
     * record keyed by the collection's order type.
     */
    public RestMethodResult<OrdersCollection> getOrders(String status, String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("page", page);
        return process(ResourceType.OrderCollection, Verb.GET, params);
    }

    /**
     * Parameter keys are all lowercase and are sent even when a value is null. A failed action
     * becomes NOT_SUCCESSFULLY with its message; a successful one is passed on as returned.
     */
    public RestMethodResult<ContactUsAction> contactUs(String userId, String token, String body, String subject
            , String subSubject, String name, String contactEmail, String orderHistory) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("authtoken", token);
        params.put("body", body);
        params.put("subject", subject);
        params.put("subsubject", subSubject);
        params.put("name", name);
        params.put("contactemail", contactEmail);
        params.put("orderhistory", orderHistory);

        RestMethodResult<ContactUsAction> result = api.getMethod(ResourceType.ContactUsAction, Verb.POST, params).execute();
        if (result.getResource() != null) {
            ContactUsAction contactUsAction = result.getResource();
            if (!contactUsAction.isSuccess()) {
                result = new RestMethodResult<ContactUsAction>(RestStatusCode.NOT_SUCCESSFULLY,
                        contactUsAction.getMessage(), result.getResource());
            }
        }
        // updateContent has no case for ContactUsAction, so nothing is stored and the result only
        // reaches the callback.
        updateContent(result);
        return result;
    }

    /**
     * When a resource comes back, the status code is kept and the message is replaced with the
     * action's message, whether or not the removal succeeded.
     */
    public RestMethodResult<RemoveCardAction> removeCreditCard(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RestMethodResult<RemoveCardAction> result = api.getMethod(ResourceType.RemoveCreditCardAction,
                Verb.POST, params).execute();
        if (result.getResource() != null) {
            RemoveCardAction removeAction = result.getResource();
            result = new RestMethodResult<RemoveCardAction>(result.getStatusCode(),
                    removeAction.getMessage(), result.getResource());
        }
        updateContent(result);
        return result;
    }

    /**
     * Only the three subscription types are accepted, and any other throws NoSuchMethodError
     * before a request is made. No parameters are sent with any of them.
     */
    public RestMethodResult updateSubscription(ResourceType resourceType) {
        RestMethod action = null;

        switch (resourceType) {
            case SubscriptionStatus: action = api.getMethod(ResourceType.SubscriptionStatus, Verb.GET); break;
            case SubscribeAction: action = api.getMethod(ResourceType.SubscribeAction, Verb.POST); break;
            case Unsubscribe: action = api.getMethod(ResourceType.Unsubscribe, Verb.POST); break;
            default: throw new NoSuchMethodError();
        }

        RestMethodResult result = action.execute();
        // The code is rewritten from the returned subscription state before updateContent and the
        // callback see it.
        result = handleSubscriptionResult(result);
        updateContent(result);
        return result;
    }

    /**
     * The switch follows the type the resource reports, and each case casts to the class it
     * expects; a resource reporting any other type throws NoSuchMethodError. Status strings are
     * compared exactly and case-sensitively.
     */
    private RestMethodResult handleSubscriptionResult(RestMethodResult result) {
        Resource resource = result.getResource();

        if (resource != null) {
            switch (resource.getResourceType()) {
                case SubscriptionStatus: {
                    SubscriptionStatus subscriptionStatus = (SubscriptionStatus) result.getResource();
                    String status = subscriptionStatus.getStatus();
                    // For example, "pending" gives PENDING and "not subscribed" gives
                    // UNSUBSCRIBED, while any other text keeps the code the request returned.
                    if ("pending".equals(status)) {
                        result = new RestMethodResult<SubscriptionStatus>(SubscriptionStatusCode.PENDING,
                          result.getStatusMsg(), subscriptionStatus);
                    } else if ("not subscribed".equals(status)) {
                        result = new RestMethodResult<SubscriptionStatus>(SubscriptionStatusCode.UNSUBSCRIBED,
                          result.getStatusMsg(), subscriptionStatus);
                    }

                    break;
                }
                case SubscribeAction: {
                    SubscribeAction subscribeAction = (SubscribeAction) result.getResource();

                    // Only a failed subscribe whose status reads "not subscribed" is recoded; a
                    // successful subscribe keeps the request's code.
                    if (!subscribeAction.isSuccess()) {
                        String status = subscribeAction.getSubscriptionStatus().getStatus();
                        if ("not subscribed".equals(status)) {
                            result = new RestMethodResult<SubscribeAction>(SubscriptionStatusCode.UNSUBSCRIBED,
                              result.getStatusMsg(), subscribeAction);
                        }
                    }

                    break;
                }
                case Unsubscribe: {
                    // The Unsubscribe response is read as a SubscriptionStatus object.
                    SubscriptionStatus unsubscribeStatus = (SubscriptionStatus) result.getResource();
                    // Still being subscribed after an unsubscribe request is reported as
                    // SUBSCRIBED, so the caller can tell the change did not happen.
                    if (unsubscribeStatus.isSubscribed()) {
                        result = new RestMethodResult<SubscriptionStatus>(SubscriptionStatusCode.SUBSCRIBED,
                          result.getStatusMsg(), unsubscribeStatus);

                    }

                    break;
                }

                default: throw new NoSuchMethodError();
            }
        }
        return result;
    }

    /**
     * A failed action becomes NOT_SUCCESSFULLY with the server's message. A success keeps the
     * request's code and message, and no local account data is changed.
     */
    public RestMethodResult<AccountProfileAction> changePassword(String newPassword,
                                                                 String confirmPassword,
                                                                 String oldPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", newPassword);
        params.put("confirmpassword", confirmPassword);
        params.put("oldpassword", oldPassword);
        RestMethodResult<AccountProfileAction> result = api.getMethod(ResourceType.ChangePasswordAction, Verb.POST, params).execute();
        if (result.getResource() != null) {
            AccountProfileAction action = result.getResource();
            if (!action.isSuccess()) {
                result = new RestMethodResult<AccountProfileAction>(RestStatusCode.NOT_SUCCESSFULLY,
                        action.getMessage(), result.getResource());
            }
        }
        updateContent(result);
        return result;
    }

    /**
     * Only the email is sent. A failure is recoded to NOT_SUCCESSFULLY with the action's message.
     */
    public RestMethodResult<RestorePasswordAction> restorePassword(String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        RestMethodResult<RestorePasswordAction> result = api.getMethod(ResourceType.RestorePasswordAction, Verb.POST, params).execute();
        if (result.getResource() != null) {
            RestorePasswordAction action = result.getResource();
            if (!action.isSuccess()) {
                result = new RestMethodResult<RestorePasswordAction>(RestStatusCode.NOT_SUCCESSFULLY,
                        action.getMessage(), result.getResource());
            }
        }
        updateContent(result);
        return result;
    }

    /**
     * Because this goes through process, updateContent and the callback run before the profile is
     * copied onto the account. AccountProfile has no case in updateContent, so nothing is written
     * to the provider.
     */
    public RestMethodResult<AccountProfile> getProfile() {
        RestMethodResult<AccountProfile> result = process(ResourceType.AccountProfile, Verb.POST);
        if (result.getResource() != null) {
            Account account = UserManager.getInstance().getAccount();
            account.setProfile(result.getResource());
        }

        return result;
    }

    /**
     * firstName, lastName and email are always put, even if null. birthday and isMale are left out
     * when empty.
     */
    public RestMethodResult<AccountProfileAction> updateProfile(RestService.RequestParams request) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("firstName", request.get("firstName"));
        params.put("lastName", request.get("lastName"));
        params.put("email", request.get("email"));
        String birthday = request.get("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        String isMale = request.get("isMale");
        if (!TextUtils.isEmpty(isMale)) {
            params.put("isMale", isMale);
        }

        RestMethodResult<AccountProfileAction> result = api.getMethod(ResourceType.UpdateProfileAction, Verb.POST, params).execute();
        if (result.getResource() != null) {

            AccountProfileAction action = result.getResource();
            // On success the DailySteals account takes the profile returned in the action, not the
            // values that were sent.
            if (action.isSuccess()) {
                Account account = UserManager.getInstance().getAccount(AccountType.DailySteals);
                account.setProfile(action.getAccountProfile());
            } else {
                result = new RestMethodResult<AccountProfileAction>(RestStatusCode.NOT_SUCCESSFULLY,
                        action.getMessage(), result.getResource());
            }
        }
        updateContent(result);
        return result;
    }

    /**
     * This uses the four-argument factory call with null before the parameter map, unlike process.
     */
    public RestMethodResult<RegisterAction> register(String email, String password,
                                                     String firstName, String lastName) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("email", email);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        RestMethodResult<RegisterAction> result = api.getMethod(ResourceType.RegisterAction,
          Verb.POST, null, params).execute();

        if (result.getResource() != null) {
            // The password and email the user entered are stored on the action before handling, so
            // the result the caller receives carries them.
            result.getResource().setCredentials(password, email);
        }
        result = handleRegisterActionResult(params, result);
        updateContent(result);
        return result;
    }

    /**
     * Turns the server response into a status code: 0 on success, or a bitmask of rejected fields
     * on failure. On success it also creates the DailySteals account and makes it current. A null
     * resource returns the result untouched.
     */
    private RestMethodResult handleRegisterActionResult(Map<String, String> params,
                                                        RestMethodResult<RegisterAction> result) {

        if (result.getResource() != null) {
            int status = 0;
            // On success the message stays the server's status message; the failure branch
            // replaces it.
            StringBuilder message = new StringBuilder(result.getStatusMsg());

            RegisterAction action = result.getResource();
            if (action.isSuccess()) {
                AccountProfile profile = new AccountProfile();
                profile.setEmail(params.get("email"));
                profile.setFirstName(params.get("firstName"));
                profile.setLastName(params.get("lastName"));
                // The new account gets an empty password, and its token is built from the auth
                // token and that account's getPassword().
                Account account = new Account(params.get("email"), "", AccountType.DailySteals);
                account.setProfile(profile);
                UserManager user = UserManager.getInstance();
                // Integer.valueOf throws NumberFormatException if the user id is not numeric, and
                // that happens before any account is added.
                user.activateUser(Integer.valueOf(action.getUserId()));
                user.addAccount(account, new Token(action.getAuthToken()
                  , account.getPassword()));

                user.saveCurrentUserToken(action.getAuthToken());
                user.saveCurrentUserId(Integer.valueOf(action.getUserId()));
            } else {
                // The failure message is rebuilt from scratch: each rejected field's error
                // followed by CRLF.
                message = new StringBuilder();

                InputValidation validation = action.getValidation();

                // status collects one bit per rejected field
                for (InputValidation.Field field : validation.getFields()) {
                    if (!field.isSuccess()) {
                        message.append(field.getError());
                        message.append("\r\n");
                        String name = field.getName();
                        // Example: email rejected with error "exists" plus a rejected password
                        // gives WRONG_EMAIL | EMAIL_EXISTS | WRONG_PASSWORD. A rejected field with
                        // any other name adds its error text but no bit.
                        if ("email".equals(name)) {
                            status = status | LoginStatusCode.WRONG_EMAIL;
                            if ("exists".equals(field.getError())) {
                                status = status |
                                  LoginStatusCode.EMAIL_EXISTS;
                            }
                        } else if ("password".equals(name)) {
                            status = status | LoginStatusCode.WRONG_PASSWORD;
                        } else if ("firstName".equals(name)) {
                            status = status | LoginStatusCode.WRONG_FIRST_NAME;
                        } else if ("lastName".equals(name)) {
                            status = status | LoginStatusCode.WRONG_LAST_NAME;
                        }
                    }
                }
                // If no rejected field matched a known name, or none was rejected, the code falls
                // back to NOT_SUCCESSFULLY rather than 0.
                if (status == 0) {
                    status = RestStatusCode.NOT_SUCCESSFULLY;
                }
            }

            // The computed status replaces the server's code in every non-null case, so a
            // successful registration is reported with status 0.
            result = new RestMethodResult<RegisterAction>(status,
              message.toString(), result.getResource());
        }

        return result;
    }

    public RestMethodResult<LoginAction> login(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        RestMethodResult<LoginAction> result =
          api.getMethod(ResourceType.LoginAction, Verb.POST, null, params).execute();

        LoginAction action = result.getResource();
        if (action != null) {
            if (!action.isSuccess()) {
                // handleLoginActionResult rebuilds the failure code from the same action, so this
                // code is replaced there.
                result = new RestMethodResult<LoginAction>(RestStatusCode.NOT_SUCCESSFULLY,
                        action.getMessage(), action);
            } else {
                // The password is left blank and the email is the one typed. On success
                // handleLoginActionSuccess swaps in the email from the profile.
                action.setCredentials("", email);
            }
        }
        // With a null type and token, no social account is added; only the DailySteals account is
        // stored on success.
        result = handleLoginActionResult(result, null, null);
        updateContent(result);

        return result;
    }

    /**
     * type names the social login resource sent to the factory. The token is always sent; secret,
     * email and password are sent only when non-empty.
     */
    public RestMethodResult<LoginAction> loginWithSocial(ResourceType type,
                                                         RestService.RequestParams requestParams) {
        String token = requestParams.get("token");
        String secret = requestParams.get("secret");
        String email = requestParams.get("email");
        String password = requestParams.get("password");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        if (!TextUtils.isEmpty(secret)) {
            params.put("secret", secret);
        } else {
            // An empty or missing secret is normalised to "" so that the Token built after the
            // request never gets a null secret.
            secret = "";
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }

        UserManager user = UserManager.getInstance();
        // When a user session already exists with a token, its auth token and user id are sent
        // along with the social credentials.
        if (!user.isUndefined()) {
            Token userToken = user.getAuthToken();
            if (userToken != null) {
                params.put("authtoken", userToken.getToken());
                params.put("userid", String.valueOf(user.getUserId()));
            }
        }

        RestMethodResult<LoginAction> result =
          api.getMethod(type, Verb.POST, null, params).execute();
        if (result.getResource() != null) {
            // Credentials are attached whether or not the login succeeded, with a blank password
            // and the email from the request, which may be null.
            result.getResource().setCredentials("", email);
        }
        result = handleLoginActionResult(result, type, new Token(token, secret));
        updateContent(result);
        return result;
    }

    /**
     * Reduces the linked providers to a bitmask. Example: connections for Facebook and Twitter
     * give FACEBOOK | TWITTER, and a list with only other providers gives 0. An empty list keeps
     * the server's code.
     */
    public RestMethodResult<Connections> getConnections() {
        RestMethodResult<Connections> result =
          api.getMethod(ResourceType.SocialConnections, Verb.GET, null, null).execute();
        Connections resource = result.getResource();
        if (resource != null) {
            List<Connection> connections = resource.getConnections();
            if (!connections.isEmpty()) {
                int status = 0;
                for (Connection connection : connections) {
                    // Provider ids are parsed with Integer.valueOf, so a non-numeric id throws
                    // NumberFormatException.
                    if (ConnectionProvider.FACEBOOK ==
                      Integer.valueOf(connection.getProviderId())) {
                        status = status | ConnectionStatusCode.FACEBOOK;
                    } else if (ConnectionProvider.TWITTER ==
                      Integer.valueOf(connection.getProviderId())) {
                        status = status | ConnectionStatusCode.TWITTER;
                    }
                }
                result = new RestMethodResult<Connections>(status,
                  result.getStatusMsg(), resource);
            }
        }
        // Connections has no updateContent case, so the bitmask only reaches the callback.
        updateContent(result);
        return result;
    }

    /**
     * For failures, EMAIL_NEEDED takes precedence over WRONG_PASSWORD, and any other failure is
     * NOT_SUCCESSFULLY with the action's message. Successes continue into
     * handleLoginActionSuccess, which may still turn them into failures.
     */
    private RestMethodResult handleLoginActionResult(RestMethodResult<LoginAction> result,
                                                     ResourceType type, Token tokenSocial) {

        if (result.getResource() != null) {
            LoginAction action = result.getResource();

            if (!action.isSuccess()) {
                int status = RestStatusCode.NOT_SUCCESSFULLY;

                if (action.isEmailNeeded()) {
                    status = LoginStatusCode.EMAIL_NEEDED;
                } else if (action.isWrongPassword()) {
                    status = LoginStatusCode.WRONG_PASSWORD;
                }

                result = new RestMethodResult<LoginAction>(status,
                        action.getMessage(), result.getResource());
            } else {
                result = handleLoginActionSuccess(result, type, tokenSocial);
            }
        }
        return result;
    }

    /**
     * Makes a second request for the profile using the new auth token and user id. That request
     * goes through the private getProfile, so it neither touches the provider nor reaches the
     * callback.
     */
    private RestMethodResult handleLoginActionSuccess(RestMethodResult<LoginAction> result,
                                                      ResourceType type, Token tokenSocial) {
        LoginAction action = result.getResource();
        RestMethodResult<AccountProfile> profile =
          getProfile(action.getAuthToken(), action.getUserId());

        // A failed profile request or an empty email from the profile makes the login count as
        // failed (-5), and no user is activated or stored.
        String email = profile.getResource() != null ? profile.getResource().getEmail() : null;
        if (!TextUtils.isEmpty(email)) {
            // The action keeps its password but takes the profile's email, which updateLogin then
            // uses for the DailySteals account.
            action.setCredentials(action.getPassword(), email);

            // A fresh profile is built with only first name, last name and email copied from the
            // server's profile.
            AccountProfile accountProfile = new AccountProfile();
            accountProfile.setFirstName(profile.getResource().getFirstName());
            accountProfile.setLastName(profile.getResource().getLastName());

            accountProfile.setEmail(email);

            UserManager user = UserManager.getInstance();
            // The user is activated before the accounts are added. updateLogin activates the same
            // id again before storing the DailySteals account.
            user.activateUser(Integer.valueOf(action.getUserId()));
            addSocialAccount(action, accountProfile, type, tokenSocial);
            updateLogin(action, accountProfile);
        } else {
            result = new RestMethodResult<LoginAction>(RestStatusCode.NOT_SUCCESSFULLY,
                    action.getMessage(), result.getResource());
        }
        return result;
    }

    /**
     * Only LoginTwitterAction and LoginFacebookAction create an account, with the Twitter or
     * Facebook type and the social token. A null type, as in email login, or any other type adds
     * nothing.
     */
    private void addSocialAccount(LoginAction action, AccountProfile accountProfile,
                                  ResourceType type, Token tokenSocial) {

        if (type != null) {
            switch (type) {

                case LoginTwitterAction:
                    Account account = new Account(accountProfile.getEmail(),
                      action.getPassword(), AccountType.Twitter);
                    account.setProfile(accountProfile);
                    UserManager.getInstance().addAccount(account, tokenSocial);
                    break;

                case LoginFacebookAction:
                    account = new Account(accountProfile.getEmail(),
                      action.getPassword(), AccountType.Facebook);
                    account.setProfile(accountProfile);
                    UserManager.getInstance().addAccount(account, tokenSocial);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Stores the DailySteals account with a token whose secret is the action's password, then
     * saves the auth token and user id as the current user. Does nothing if the action is not
     * successful.
     */
    private void updateLogin(LoginAction loginAction, AccountProfile accountProfile) {
        if (loginAction.isSuccess()) {

            UserManager user = UserManager.getInstance();
            user.activateUser(Integer.valueOf(loginAction.getUserId()));
            Account account = new Account(loginAction.getEmail(), loginAction.getPassword(),
              AccountType.DailySteals);
            account.setProfile(accountProfile);
            user.addAccount(account, new Token(loginAction.getAuthToken(),
              loginAction.getPassword()));

            user.saveCurrentUserToken(loginAction.getAuthToken());
            user.saveCurrentUserId(Integer.valueOf(loginAction.getUserId()));
        }
    }

    /**
     * Only connection.provider is forwarded. DisconnectAction has no updateContent case, so the
     * result only reaches the callback.
     */
    public RestMethodResult<DisconnectAction> disconnectSocial(ResourceType type,
                                                               RestService.RequestParams requestParams) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("connection.provider",
          requestParams.get("connection.provider"));

        RestMethodResult<DisconnectAction> result =
          api.getMethod(type, Verb.POST, null, params).execute();
        updateContent(result);
        return result;
    }


    /**
     * Calls the factory directly, so this intermediate request does not trigger updateContent or
     * the callback.
     */
    private RestMethodResult<AccountProfile> getProfile(String token, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authtoken", token);
        params.put("userid", userId);

        return api.getMethod(ResourceType.SignInProfile, Verb.POST, params).execute();
    }

    /**
     * Same as the three-argument form with a null parameter map.
     */
    private RestMethodResult process(ResourceType type, Verb method) {
        return process(type, method, null);
    }

    /**
     * Passes the result through without changing its status code or message, then stores it and
     * notifies the callback.
     */
    private RestMethodResult process(ResourceType type, Verb method, Map<String, String> bodyParameters) {
        RestMethodResult result = api.getMethod(type, method, bodyParameters).execute();

        updateContent(result);
        return result;
    }

    /**
     * Chooses a writer from the type the resource reports, not its Java class, and each case casts
     * to the class it expects. Types without a case, such as PromoCode, LoginAction or
     * AccountProfile, are not stored. The callback is called in every case, after the writes have
     * finished.
     */
    private void updateContent(RestMethodResult result) {

        Resource resource = result.getResource();
        if (resource != null) {
            switch (resource.getResourceType()) {
                case ReturnMessageAction:
                case ReturnAction:
                    updateReturn((ReturnAction) resource);
                    break;
                case Deal:
                    updateDeal((Deal) resource);
                    break;
                case DealCollection:
                    updateDeal((DealCollection) resource, DealType.Steals);
                    break;
                case Heist:
                    updateHeist((Heist) resource);
                    break;
                case HeistCollection:
                    updateHeist((HeistCollection) resource);
                    break;
                case AddCreditCard:
                    updateCard((CreditCard) resource);
                    break;
                case RemoveCreditCardAction:
                    updateCard((RemoveCardAction) resource);
                    break;
                case CreditCardCollection:
                    updateCard((CreditCardCollection) resource);
                    break;
                case About:
                case FAQ:
                case TOS:
                    updateDataText((TextDataResource) resource);
                    break;
                case OrderCollection:
                    // Rows are written first, then the pagination record keyed by the order type.
                    OrdersCollection ordersCollection = (OrdersCollection) resource;
                    updateOrders(ordersCollection);
                    updateOrdersMetadata(ordersCollection);
                    break;
                case Cart:
                    updateCart((Cart) resource);
                    break;
                case IceMonkey:
                    updateIceMonkey((IceMonkey) resource);
                    break;
            }
        } else {
            Logger.warn(TAG, "updateContentProvider: Nothing to update. Resource is null");
        }
        if (callback != null) {
            callback.handle(result);
        }
    }

    /**
     * Upserts one meta row keyed by the cart id: it looks for an existing key, updates it if
     * found, and inserts otherwise. Serialisation runs before the query, so a failure there logs a
     * warning and writes nothing.
     */
    private void updateCart(Cart cart) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("key", cart.getId());
            cv.put("value", ResourceParser.serialize(cart));

            Cursor cursor = context.getContentResolver().query(
              TextDataResource.CONTENT_URI, null, DSProviderData.MetaDataQuery.SELECTION(cart.getId()), null, null);
            try {
                if (cursor.getCount() > 0) {
                    String selectionCurCart = DSProviderData.MetaDataQuery.SELECTION(cart.getId());
                    context.getContentResolver().update(TextDataResource.CONTENT_URI, cv,
                      selectionCurCart, null);
                } else{
                    context.getContentResolver().insert(TextDataResource.CONTENT_URI, cv);
                }

            } finally {
                closeCursor(cursor);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to update cart metadata: " + e.getMessage());
        } catch (JSONException e) {
            Logger.warn(TAG, "Failed to update cart metadata: " + e.getMessage());
        }
    }

    /**
     * Writes one row per order. A serialisation failure leaves only that column unset, and the row
     * is still written. Deletion is off, so stored orders missing from this page are kept.
     */
    private void updateOrders(OrdersCollection orders) {
        List<Order> entries = orders.getOrders();
        ContentValues[] values = new ContentValues[entries.size()];
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            Order order = entries.get(i);
            ContentValues cv = new ContentValues();

            cv.put("amount", order.getAmount());
            try {
                cv.put("billing_address",
                        ResourceParser.serialize(order.getBillingAddress()));
            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                cv.put("billing_info",
                        ResourceParser.serialize(order.getBillingInfo()));
            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            cv.put("date", order.getDate());
            // The id is stored as an Integer. A non-numeric id throws NumberFormatException and
            // aborts the whole write.
            cv.put("id", Integer.valueOf(order.getId()));
            cv.put("tracking", order.getTracking());
            cv.put("site", order.getSite());
            try {
                cv.put("item", ResourceParser.serialize(order.getItem()));
            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            OrderType orderType = order.getOrderType();
            if (orderType != null) {
                // order_type is set only when the order has a type, so an update leaves an
                // existing value in place otherwise.
                cv.put("order_type", orderType.name());
            }
            try {
                cv.put("shipping_address", ResourceParser.serialize(order.getShippingAddress()));
            } catch (IOException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                cv.put("return", ResourceParser.serialize(order.getReturnObj()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cv.put("shipping_method", order.getShippingMethod());

            values[i] = cv;
        }

        // rows maps stored ids as strings to row ids. updateRows reads "id" back with getAsString,
        // so a stored 42 is looked up as "42".
        HashMap<String, Integer> rows = DSProvider.readRowId(orders);
        updateRows("id", OrdersCollection.CONTENT_URI, rows, values, false);
    }

    /**
     * Upserts one meta row keyed by the order type name, holding a serialised PaginationInfo with
     * the current page and total pages. Each order type therefore keeps its own pagination state.
     */
    private void updateOrdersMetadata(OrdersCollection ordersObj) {
        try {
            ContentValues cv = new ContentValues();
            Order.PaginationInfo paginationInfo = new Order.PaginationInfo();
            paginationInfo.setCurrentPage(ordersObj.getPage());
            paginationInfo.setTotalPages(ordersObj.getTotalPages());
            cv.put("key", ordersObj.getOrderType().name());
            cv.put("value", ResourceParser.serialize(paginationInfo));

            Cursor cursor = context.getContentResolver().query(
              TextDataResource.CONTENT_URI, null,
              DSProviderData.MetaDataQuery.SELECTION(ordersObj.getOrderType().name()), null, null);
            try {
                if (cursor.getCount() > 0) {
                    // The selection is rebuilt from the same key as the lookup query, so the
                    // update targets the row that was found.
                    String selectionCurPage = DSProviderData.MetaDataQuery.SELECTION(ordersObj.getOrderType().name());
                    context.getContentResolver().update(TextDataResource.CONTENT_URI, cv,
                      selectionCurPage, null);
                } else {
                    context.getContentResolver().insert(TextDataResource.CONTENT_URI, cv);
                }
            } finally {
                closeCursor(cursor);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to update orders metadata: " + e.getMessage());
        } catch (JSONException e) {
            Logger.warn(TAG, "Failed to update orders metadata: " + e.getMessage());
        }
    }

    /**
     * Only successful actions are stored. It builds a Return with the new id and message, finds
     * the order by the action's order id, and writes the Return into that row's return column. If
     * no order row matches, nothing is written.
     */
    private void updateReturn(ReturnAction returnAction) {
        if (returnAction.isSuccess()) {
            Return returnObj = new Return();
            returnObj.setId(returnAction.getReturnId());
            returnObj.setStatus("pending");
            returnObj.setMessage(returnAction.getMessageReturn());
            Log.e(TAG, "[updateReturn] message : " + returnAction.getMessage());
            Log.e(TAG, "[updateReturn] orderId : " + returnAction.getOrderId());
            ContentValues values = new ContentValues();
            try {
                 /* команда content provider-у, которая находит нужный item из БД   */
                Cursor cursor = context.getContentResolver().query(OrdersCollection.CONTENT_URI, null,
                  DSProviderData.OrdersQuery.SELECTION(returnAction.getOrderId()), null, null);
                try {
                    // Only the first matching order row is used.
                    if (cursor.moveToNext()) {
                        int indexId = cursor.getColumnIndex("_id");
                        int id = cursor.getInt(indexId);
                        try {
                            int indexReturn = cursor.getColumnIndex("return");
                            // The stored blob is read with ResourceParser, but the new value below
                            // is written with Java object serialisation.
                            Return storedReturn = (Return) ResourceParser.deserialize(cursor.getBlob(indexReturn));
                            // A non-null status already stored for this order replaces "pending",
                            // so a refresh does not reset a status set earlier.
                            if (storedReturn != null && storedReturn.getStatus() != null) {
                                returnObj.setStatus(storedReturn.getStatus());
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        ObjectOutputStream os = new ObjectOutputStream(bao);
                        os.writeObject(returnObj);
                        values.put("return", bao.toByteArray());
                        // The update targets the order by its _id row id, not by the server order
                        // id.
                        Uri newUri = ContentUris.withAppendedId(OrdersCollection.CONTENT_URI, id);
                        context.getContentResolver().update(newUri, values
                          , null, null);

                    }
                } finally {
                    cursor.close();
                }
            } catch (IOException ex) {
                Logger.error(TAG, "updateReturn", ex);
            } catch (JSONException e) {
                Logger.error(TAG, "updateReturn", e);
            }
        }
    }

    /**
     * Upserts one meta row keyed by the resource type name, for example "FAQ", holding the
     * object's Java serialisation.
     */
    private void updateDataText(TextDataResource textDataResource) {
        String key = textDataResource.getResourceType().name();
        ContentValues values = new ContentValues();
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bao);
            os.writeObject(textDataResource);

            values.put("key", key);
            values.put("value", bao.toByteArray());
        } catch (IOException e) {
            Logger.error(TAG, "updateDataText", e);
        }

        Cursor cursor = context.getContentResolver().query(TextDataResource.CONTENT_URI, null,
                                                           "key=(select key FROM meta WHERE key=?)",
                                                           new String[]{key}, null);
        try {
            // The loop runs at most once: the first match is updated and then returns, and the
            // finally block still closes the cursor.
            while (cursor.moveToNext()) {
                context.getContentResolver().update(TextDataResource.CONTENT_URI, values
                  , "key=(select key FROM meta WHERE key=?)", new String[]{key});
                return;
            }
            // для первичной инициализации записей в БД
            context.getContentResolver().insert(TextDataResource.CONTENT_URI, values);
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored heist list. Heists missing from the response are deleted, and images are
     * added only for heist ids that have no stored original preview.
     */
    private void updateHeist(HeistCollection heists) {
        List<Heist> entries = heists.getEntries();
        ContentValues[] values = new ContentValues[entries.size()];

        // Milliseconds since boot on a monotonic clock. Every row written in this batch shares the
        // same value.
        long timestamp = SystemClock.elapsedRealtime();

        Map<String, List<Image>> images = new HashMap<String, List<Image>>();

        int count = entries.size();
        for (int i = 0; i < count; i++) {
            Heist heist = entries.get(i);
            ContentValues cv = new ContentValues();
            cv.put("timestamp", timestamp);
            cv.put("heist_id", heist.getId());
            // Only the timer's remaining value is stored, as a string.
            cv.put("timer", String.valueOf(heist.getTimer().getLeft()));
            cv.put("title", heist.getTitle().getText());

            values[i] = cv;
            // Images are keyed by heist id, and that id becomes the image_id of their rows.
            images.put(heist.getId(), heist.getImages());
        }

        addImages(images);

        HashMap<String, Integer> rows = DSProvider.readRowId(heists);
        updateRows("heist_id", HeistCollection.CONTENT_URI, rows, values);
    }

    /**
     * A null heist id means the deal rows belong to no heist, as for the Steals list.
     */
    private void updateDeal(DealCollection deals, DealType dealType) {
        updateDeal(deals, null, dealType);
    }

    /**
     * Replaces the stored list for one deal type and heist id. Deals absent from the new list are
     * deleted, through updateRows with delete = true; a single Undefined deal is only added.
     */
    private void updateDeal(DealCollection deals, String heistId, DealType dealType) {
        List<Deal> entries = deals.getEntries();
        ContentValues[] values = new ContentValues[entries.size()];

        long timestamp = SystemClock.elapsedRealtime();

        Map<String, List<Image>> images = new HashMap<String, List<Image>>();

        int count = entries.size();
        for (int i = 0; i < count; i++) {
            Deal deal = entries.get(i);
            ContentValues cv = new ContentValues();
            cv.put("timestamp", timestamp);
            cv.put("timer", String.valueOf(deal.getTimer().getLeft()));
            // A null heistId is written as a null heist_id.
            cv.put("heist_id", heistId);
            cv.put("deal_id", deal.getId());
            cv.put("title", deal.getTitle().getText());
            cv.put("type", dealType.name());
            cv.put("price", deal.getPrice());
            cv.put("retail_price", deal.getRetailPrice());
            cv.put("sold_out", deal.isSoldout() ? 1 : 0);

            // Each list write clears the details column, including on rows that already had
            // details. updateDeal(Deal) fills it in again for detailed deals.
            cv.putNull("details");

            // category is set only when present, so an update without one leaves the old value.
            if (deal.getCategory() != null) {
                cv.put("category", deal.getCategory().getText());
            }

            values[i] = cv;
            images.put(deal.getId(), deal.getImages());
        }

        addImages(images);

        // Existing rows are read per heist id, so deletion only affects deals from the same group.
        HashMap<String, Integer> rows = DSProvider.readRowId(deals, heistId);

        // Example: stored Steals A and B with a response of only A updates A and deletes B,
        // whereas Undefined never deletes.
        updateRows("deal_id", DealCollection.CONTENT_URI, rows, values, dealType != DealType.Undefined);
    }

    /**
     * Asks the provider which ids already have an original preview, then drops those ids from the
     * map. Removing from keySet also removes the entries from the map. Example: ids {A, B} with A
     * already stored inserts only B's previews, in one bulkInsert. Images for an id that is
     * already stored are never refreshed here.
     */
    private void addImages(Map<String, List<Image>> mapImages) {
        List<String> idList = Arrays.asList(DSProvider.readDealsWithImagesSrc(mapImages
          , Image.PreviewType.original));

        Set<String> keys = mapImages.keySet();
        keys.removeAll(idList);
        List<ContentValues> resultContentValuesList = new ArrayList<ContentValues>();
        ContentValues[] result;
        for (String key : keys) {
            List<Image> images = mapImages.get(key);
            for (Image image : images) {
                List<ContentValues> values = addImageContentValues(key, image);
                if (!values.isEmpty()) {
                    resultContentValuesList.addAll(values);
                }
            }
        }

        // bulkInsert is skipped when there is nothing new.
        if (!resultContentValuesList.isEmpty()) {
            result = new ContentValues[resultContentValuesList.size()];
            resultContentValuesList.toArray(result);
            context.getContentResolver().bulkInsert(Image.CONTENT_URI, result);
        }
    }

    /**
     * Returns one row per preview. Example: an image with original and thumbnail previews gives
     * two rows with the same image_id and is_main and a different type and src.
     */
    private List<ContentValues> addImageContentValues(String id, Image image) {
        List<ContentValues> contentValues = new ArrayList<ContentValues>();

        ContentValues cvCommon = new ContentValues();

        // image_id holds the owning deal or heist id, not an id of the image itself.
        cvCommon.put("image_id", id);
        cvCommon.put("is_main", image.isMain() ? 1 : 0);
        HashMap<Image.PreviewType, Image.Preview> previews = image.getPreviews();

        for (Iterator<Map.Entry<Image.PreviewType, Image.Preview>> it = previews.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<Image.PreviewType, Image.Preview> entry = it.next();

            // Copying the common values gives each preview row its own ContentValues, so setting
            // src and type does not leak between rows.
            ContentValues cv = new ContentValues(cvCommon);
            cv.put("src", entry.getValue().getSrc());
            cv.put("type", entry.getKey().name());

            contentValues.add(cv);
        }

        return contentValues;
    }

    /**
     * Every deal gets the heist's timer before storing, so each stored deal row shows the heist's
     * remaining time. A heist without deals writes nothing.
     */
    private void updateHeist(Heist heist) {
        if (heist.getDeals() != null) {
            TimerElement timer = heist.getTimer();
            for (Deal deal : heist.getDeals().getEntries()) {
                deal.setTimer(timer);
            }
            updateDeal(heist.getDeals(), heist.getId(), DealType.Heists);
        }
    }

    /**
     * Same pattern as updateHeist(Heist): the shared timer is copied onto each deal, and the deals
     * are stored under the IceMonkey's id as Ice_Monkey type.
     */
    private void updateIceMonkey(IceMonkey iceMonkey) {
        if (iceMonkey.getDeals() != null) {
            TimerElement timer = iceMonkey.getTimer();
            for (Deal deal : iceMonkey.getDeals().getEntries()) {
                deal.setTimer(timer);
            }
            updateDeal(iceMonkey.getDeals(), iceMonkey.getId(), DealType.Ice_Monkey);
        }
    }

    /**
     * First makes sure a deals row exists for the id, inserting it as an Undefined-type list of
     * one, which deletes nothing. Then, for DealDetailsV1, it adds images and writes the
     * serialised details into that row.
     */
    private void updateDeal(Deal deal) {
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
              DealCollection.CONTENT_URI,
              new String[]{"_id"},
              "_id=(select _id FROM deals WHERE deal_id=?)",
              new String[]{deal.getId()}, null
            );
            // A deal already stored, from any list, is not rewritten here, so its existing list
            // fields stay as they were.
            if (cursor.getCount() == 0) {
                ArrayList<Deal> singleEntry = new ArrayList<Deal>();
                singleEntry.add(deal);
                updateDeal(new DealCollection(singleEntry), DealType.Undefined);
            }
        } finally {
            closeCursor(cursor);
        }

        if (deal instanceof DealDetailsV1) {
            DealDetailsV1 details = (DealDetailsV1) deal;

            Map<String, List<Image>> images = new HashMap<String, List<Image>>();

            images.put(details.getId(), details.getImages());

            addImages(images);

            try {
                // The row is queried again because it may have been inserted just above.
                cursor = context.getContentResolver().query(
                  DealCollection.CONTENT_URI,
                  new String[]{"_id"},
                  "_id=(select _id FROM deals WHERE deal_id=?)",
                  new String[]{details.getId()}, null
                );
                if (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("details", ResourceParser.serialize(details));
                    // Column 0 is _id, the only column in the projection.
                    int id = cursor.getInt(0);
                    Uri updateUri = ContentUris.withAppendedId(Deal.CONTENT_URI, id);
                    context.getContentResolver().update(updateUri, cv, null, null);
                }

            } catch (IOException e) {
                Logger.error(TAG, "Failed to update deal details: ", e);
            } catch (JSONException e) {
                Logger.error(TAG, "Failed to update deal details: ", e);
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Replaces the stored card list keyed by item_id. Cards missing from the response are deleted,
     * and a failed address serialisation just leaves that column unset.
     */
    private void updateCard(CreditCardCollection cards) {
        List<CreditCard> entries = cards.getEntries();
        ContentValues[] values = new ContentValues[entries.size()];

        int count = entries.size();
        for (int i = 0; i < count; i++) {
            CreditCard card = entries.get(i);
            ContentValues cv = new ContentValues();
            cv.put("item_id", card.getId());
            cv.put("type", card.getType().toString());
            cv.put("number", card.getLastDigits());
            cv.put("expiration_date", card.getExpirationDate().toString());

            try {
                cv.put("address",
                  ResourceParser.serialize(card.getAddress()));
            } catch (IOException e) {
                Logger.warn(TAG, "Failed to update credit card address");
            } catch (JSONException e) {
                Logger.warn(TAG, "Failed to update credit card address");
            }

            values[i] = cv;
        }

        HashMap<String, Integer> rows = DSProvider.readRowId(cards);

        updateRows("item_id", CreditCard.CONTENT_URI, rows, values);
    }

    public void updateCard(RemoveCardAction action) {

    }

    /**
     * Upserts a single card by item_id. Deletion is off, so the other stored cards remain.
     */
    public void updateCard(CreditCard card) {
        ArrayList<CreditCard> singleEntry = new ArrayList<CreditCard>();
        singleEntry.add(card);

        ContentValues cv = new ContentValues();
        cv.put("item_id", card.getId());
        cv.put("type", card.getType());
        cv.put("number", card.getLastDigits());
        cv.put("expiration_date", card.getExpirationDate().toString());

        try {
            cv.put("address",
              ResourceParser.serialize(card.getAddress()));
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to update credit card address");
        } catch (JSONException e) {
            Logger.warn(TAG, "Failed to update credit card address");
        }

        ContentValues[] values = new ContentValues[]{cv};

        // Wrapping the card in a one-element collection lets the same readRowId lookup used for
        // the full list find its existing row.
        HashMap<String, Integer> rows = DSProvider.readRowId(new CreditCardCollection(singleEntry));

        updateRows("item_id", CreditCard.CONTENT_URI, rows, values, false);
    }

    /**
     * Deletion defaults to on, for writers that replace a whole list.
     */
    private void updateRows(String columnId, Uri uri, HashMap<String, Integer> rows, ContentValues[] values) {
        updateRows(columnId, uri, rows, values, true);
    }

    /**
     * Reconciles new values with existing rows by the key in columnId. When nothing is stored,
     * everything is bulk inserted. Otherwise known keys are updated by row id and unknown keys are
     * inserted, and with delete on, rows not matched are deleted afterwards. Example: stored {A:1,
     * B:2} with new [A, C] updates row 1, inserts C and deletes row 2.
     */
    private void updateRows(String columnId, Uri uri, HashMap<String, Integer> rows,
                            ContentValues[] values, boolean delete) {
        if (rows.size() == 0) {
            context.getContentResolver().bulkInsert(uri, values);
        } else {
            for (int i = 0; i < values.length; i++) {
                ContentValues cv = values[i];

                String itemId = cv.getAsString(columnId);
                Integer rowId = rows.get(itemId);
                if (rowId == null) {
                    context.getContentResolver().insert(uri, cv);
                } else {
                    Uri newUri = ContentUris.withAppendedId(uri, rowId);
                    context.getContentResolver().update(newUri, cv, null, null);

                    if (delete) {
                        // Matched keys are removed so that only unmatched rows are left for
                        // deletion; this mutates the caller's map. If the same key appears twice,
                        // the second copy is then inserted as a new row.
                        rows.remove(itemId);
                    }
                }
            }

            if (delete) {
                for (Iterator<Map.Entry<String, Integer>> toDelete = rows.entrySet().iterator();
                     toDelete.hasNext(); ) {
                    Map.Entry<String, Integer> entry = toDelete.next();
                    int rowId = entry.getValue();
                    Uri newUri = ContentUris.withAppendedId(uri, rowId);
                    context.getContentResolver().delete(newUri, null, null);
                }
            }
        }
    }

    /**
     * Works per id: it inserts each image whose src is not already among that id's stored original
     * previews.
     */
    private void addImages(String id, ArrayList<Image> images) {
        List<String> srcList = Arrays.asList(DSProvider
          .readImageSrc(id, Image.PreviewType.original));

        for (Image img : images) {
            if (!srcList.contains(img.getSrc())) {
                addImage(id, img);
            }
        }
    }

    /**
     * Inserts one row per preview with a separate insert call, unlike the bulk path in
     * addImageContentValues.
     */
    private void addImage(String id, Image image) {
        ContentValues cvCommon = new ContentValues();

        cvCommon.put("image_id", id);
        cvCommon.put("is_main", image.isMain() ? 1 : 0);
        HashMap<Image.PreviewType, Image.Preview> previews = image.getPreviews();

        for (Iterator<Map.Entry<Image.PreviewType, Image.Preview>> it = previews.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<Image.PreviewType, Image.Preview> entry = it.next();

            ContentValues cv = new ContentValues(cvCommon);
            cv.put("src", entry.getValue().getSrc());
            cv.put("type", entry.getKey().name());

            context.getContentResolver().insert(Image.CONTENT_URI, cv);
        }
    }

    /**
     * Accepts null because updateDeal(Deal) reaches its finally block with a null cursor if the
     * first query throws.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
