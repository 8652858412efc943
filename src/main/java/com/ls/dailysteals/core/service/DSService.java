/*
 * Runs one REST request per incoming intent and reports the outcome back through the
 * ResultReceiver the intent carries. onHandleIntent reads the verb name, resource type name,
 * parameters and callback from the extras, then get or post picks the DSProcessor call for that
 * resource type. Each call gets a processor built with a callback that sends the processor's
 * status code and message back, along with the original request intent. The callback and original
 * intent are kept in fields, so they must be set before dispatch. If parsing or handling fails,
 * the reply is REQUEST_INVALID instead.
 */
package com.ls.dailysteals.core.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ls.dailysteals.core.processor.DSProcessor;
import com.ls.dailysteals.core.rest.RestMethodResult;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.util.Logger;

import org.scribe.model.Verb;

public class DSService extends RestService {

    /**
     * Extra keys shared with DSServiceHelper, which fills them in when it builds the request
     * intent; both sides must use the same strings.
     */
    public static final String METHOD_PARAMS_EXTRA = "com.ls.dailysteals.service.METHOD_PARAMS_EXTRA";
    public static final String METHOD_TYPE_EXTRA = "com.ls.dailysteals.service.METHOD_TYPE_EXTRA";
    public static final String RESOURCE_TYPE_EXTRA = "com.ls.dailysteals.service.RESOURCE_TYPE_EXTRA";
    public static final String SERVICE_CALLBACK = "com.ls.dailysteals.service.SERVICE_CALLBACK";
    public static final String ORIGINAL_INTENT_EXTRA = "com.ls.dailysteals.service.ORIGINAL_INTENT_EXTRA";

    public DSService() {
        super("DailyStealsService");
    }

    /**
     * Result code sent back when the verb or resource type cannot be handled or the handling
     * throws; it is negative, so it never collides with an HTTP-style status code.
     */
    private static final int REQUEST_INVALID = -2;
    protected static final String TAG = DSService.class.getSimpleName();

    /**
     * Set again by each onHandleIntent and read later by the processor callback, so a reply always
     * goes to the receiver of the request currently being handled.
     */
    private ResultReceiver callback;

    /**
     * Kept so every reply can return the request intent and let the caller match it to its request
     * id.
     */
    private Intent originalRequestIntent;

    @Override
    protected void onHandleIntent(Intent requestIntent) {
        // Both fields are assigned before any dispatch, because the callback built in get or post
        // reads them when the processor reports.
        originalRequestIntent = requestIntent;
        callback = requestIntent.getParcelableExtra(SERVICE_CALLBACK);
        String method = requestIntent.getStringExtra(METHOD_TYPE_EXTRA);
        // The extra must hold an exact ResourceType constant name, because valueOf matches names
        // exactly and throws on anything else.
        ResourceType resourceType = ResourceType.valueOf(requestIntent.getStringExtra(RESOURCE_TYPE_EXTRA));
        try {

            // Verb.valueOf throws on a null or unknown name; that exception is caught below and
            // answered with REQUEST_INVALID. Only GET and POST are dispatched.
            switch (Verb.valueOf(method)) {
                case GET:
                    get(requestIntent, resourceType);
                    break;
                case POST:
                    post(requestIntent, resourceType);
                    break;
            }

        } catch (Exception e) {
            // Exceptions thrown by the processor also end up here; after logging, the reply still
            // carries the original intent, so the caller can clear its pending request.
            Logger.warn(TAG, "Failed to handle intent: Method: " + method + ", Type: " + resourceType + ", E: " + e.getMessage());
            if (callback != null) {
                callback.send(REQUEST_INVALID, getOriginalIntentBundle());
            }
        }
    }

    private void get(Intent requestIntent, ResourceType type) {

        // A new processor is made for each request, tied to a callback that forwards its result to
        // this request's receiver.
        DSProcessor processor = new DSProcessor(makeProcessorCallback());

        RequestParams params = requestIntent.getParcelableExtra(METHOD_PARAMS_EXTRA);

        switch (type) {
            case DealCollection:
                processor.getDealCollection();
                break;
            case Deal: {
                // The "id" key is filled by the helper's id-only overload of requestResource.
                String id = params.get("id");
                processor.getDeal(id);
                break;
            }
            case HeistCollection:
                processor.getHeistCollection();
                break;
            case Heist:
                String id = params.get("id");
                processor.getHeist(id);
                break;
            case CreditCardCollection:
                processor.getCreditCards();
                break;
            case OrderCollection:
                processor.getOrders(params.get("status"), params.get("page"));
                break;
            case About:
                processor.getAbout();
                break;
            case FAQ:
                processor.getFAQ();
                break;
            case TOS:
                processor.getTOS();
                break;
            case SubscriptionStatus:
                // The resource type is passed so the processor can tell this status lookup apart
                // from the subscribe and unsubscribe actions that share the method.
                processor.updateSubscription(type);
                break;
            case SocialConnections:
                processor.getConnections();
                break;
            case IceMonkey:
                processor.getIceMonkey();
                break;
            case PromoCode: {
                processor.validatePromoCode(params);
                break;
            }
            default:
                // A resource type with no GET handling gets REQUEST_INVALID back, with the
                // original intent.
                callback.send(REQUEST_INVALID, getOriginalIntentBundle());
                break;
        }

    }

    private void post(Intent requestIntent, ResourceType type) {
        DSProcessor processor = new DSProcessor(makeProcessorCallback());

        RequestParams params = requestIntent.getParcelableExtra(METHOD_PARAMS_EXTRA);

        switch (type) {
            case ReturnAction:
                processor.returnRequest(params);
                break;
            case ReturnMessageAction:
                processor.returnMessageRequest(params);
                break;
            case RegisterAction:
                processor.register(params.get("email"), params.get("password"), params.get("firstName"), params.get("lastName"));
                break;
            case LoginAction:
                processor.login(params.get("email"), params.get("password"));
                break;
            case LoginFacebookAction:
            case LoginTwitterAction: {
                // Facebook and Twitter logins share one processor call; the type passed along
                // tells them apart.
                processor.loginWithSocial(type, params);
                break;
            }
            case DisconnectAction:
                // The provider to disconnect comes from params under "connection.provider", which
                // the helper fills.
                processor.disconnectSocial(type, params);
                break;
            // The profile fetch arrives as a POST, because the helper sends AccountProfile with
            // Verb.POST.
            case AccountProfile:
                processor.getProfile();
                break;
            case UpdateProfileAction:
                processor.updateProfile(params);
                break;
            case RestorePasswordAction:
                processor.restorePassword(params.get("email"));
                break;
            case ChangePasswordAction:
                processor.changePassword(params.get("password"), params.get("confirmpassword"), params.get("oldpassword"));
                break;
            case SubscribeAction:
                // Subscribe and unsubscribe share updateSubscription; the type passed in decides
                // which change is made.
                processor.updateSubscription(type);
                break;
            case Unsubscribe:
                processor.updateSubscription(type);
                break;
            case PlaceOrderAction: {
                RequestParams orderParams = requestIntent.getParcelableExtra(METHOD_PARAMS_EXTRA);
                processor.placeOrder(orderParams);
                break;
            }
            case AddCreditCard: {
                RequestParams cardParams = requestIntent.getParcelableExtra(METHOD_PARAMS_EXTRA);
                processor.addCreditCard(cardParams);
                break;
            }
            case RemoveCreditCardAction: {
                // Card removal reads only the "id" key, which the helper's id overload fills.
                params = requestIntent.getParcelableExtra(METHOD_PARAMS_EXTRA);
                String cardId = params.get("id");
                processor.removeCreditCard(cardId);
                break;
            }
            case ContactUsAction:
                processor.contactUs(
                        params.get("userid"),
                        params.get("authtoken"),
                        params.get("body"),
                        params.get("subject"),
                        params.get("subsubject"),
                        params.get("name"),
                        params.get("contactemail"),
                        params.get("orderhistory"));
                break;
            case Cart:
                processor.getCartPricing(params);
                break;
            default:
                callback.send(REQUEST_INVALID, getOriginalIntentBundle());
                break;
        }
    }

    /**
     * Builds the bridge from processor results to the caller. The status code becomes the
     * ResultReceiver result code, and the status message goes under EXTRA_RESULT_MESSAGE next to
     * the original intent. With no receiver in the request, the result is dropped.
     */
    private Callback makeProcessorCallback() {

        return new Callback() {

            @Override
            public void handle(RestMethodResult result) {
                if (DSService.this.callback != null) {

                    Bundle resultData = getOriginalIntentBundle();

                    resultData.putString(DSServiceHelper.EXTRA_RESULT_MESSAGE, result.getStatusMsg());
                    DSService.this.callback.send(result.getStatusCode(), resultData);
                }
            }
        };
    }

    /**
     * A new Bundle is built on each call, so the message the callback adds never carries over into
     * a later reply.
     */
    protected Bundle getOriginalIntentBundle() {
        Bundle originalRequest = new Bundle();
        originalRequest.putParcelable(DSService.ORIGINAL_INTENT_EXTRA, originalRequestIntent);
        return originalRequest;
    }
}
