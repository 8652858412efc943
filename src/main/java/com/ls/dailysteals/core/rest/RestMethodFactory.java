/*
 * Maps a resource type and HTTP verb to the concrete call object that performs it. getMethod
 * dispatches on the verb to one of two switches, one for GET and one for POST, and each switch
 * creates a fresh DSRestMethod subclass from the type and the parameter map. The returned object
 * has not run yet; callers invoke execute on it. Any verb other than GET or POST, and any type not
 * listed under the chosen verb, throws UnsupportedOperationException.
 */
package com.ls.dailysteals.core.rest;

import com.ls.dailysteals.core.rest.api.AddCreditCard;
import com.ls.dailysteals.core.rest.api.ChangeAccountPassword;
import com.ls.dailysteals.core.rest.api.ContactUs;
import com.ls.dailysteals.core.rest.api.DSRestMethod;
import com.ls.dailysteals.core.rest.api.Disconnect;
import com.ls.dailysteals.core.rest.api.GetAbout;
import com.ls.dailysteals.core.rest.api.GetAccountProfile;
import com.ls.dailysteals.core.rest.api.GetCartPricing;
import com.ls.dailysteals.core.rest.api.GetConnections;
import com.ls.dailysteals.core.rest.api.GetCreditCards;
import com.ls.dailysteals.core.rest.api.GetDeal;
import com.ls.dailysteals.core.rest.api.GetDeals;
import com.ls.dailysteals.core.rest.api.GetFAQ;
import com.ls.dailysteals.core.rest.api.GetHeist;
import com.ls.dailysteals.core.rest.api.GetHeists;
import com.ls.dailysteals.core.rest.api.GetIceMonkey;
import com.ls.dailysteals.core.rest.api.GetOrders;
import com.ls.dailysteals.core.rest.api.GetSignInProfile;
import com.ls.dailysteals.core.rest.api.GetSubscriptionStatus;
import com.ls.dailysteals.core.rest.api.GetTOS;
import com.ls.dailysteals.core.rest.api.Login;
import com.ls.dailysteals.core.rest.api.LoginWithFacebook;
import com.ls.dailysteals.core.rest.api.LoginWithTwitter;
import com.ls.dailysteals.core.rest.api.PlaceOrder;
import com.ls.dailysteals.core.rest.api.Register;
import com.ls.dailysteals.core.rest.api.RemoveCreditCard;
import com.ls.dailysteals.core.rest.api.RestorePassword;
import com.ls.dailysteals.core.rest.api.Return;
import com.ls.dailysteals.core.rest.api.ReturnMessage;
import com.ls.dailysteals.core.rest.api.SubscribeToNewsletter;
import com.ls.dailysteals.core.rest.api.UnsubscribeFromNewsletter;
import com.ls.dailysteals.core.rest.api.UpdateAccountProfile;
import com.ls.dailysteals.core.rest.api.ValidatePromoCode;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.Map;

import org.scribe.model.Verb;

public class RestMethodFactory {

    /**
     * The factory keeps no per-call state, so one shared instance serves every caller.
     */
    private static RestMethodFactory instance;

    public static RestMethodFactory getInstance() {
        // The null check and the creation happen under the class lock so two threads calling at
        // once cannot each create an instance.
        synchronized (RestMethodFactory.class) {
            if (instance == null) {
                instance = new RestMethodFactory();
            }
        }
        return instance;
    }

    /**
     * Passes a null map, so it must not be used for types whose constructor reads from the map,
     * such as Deal, Heist, DisconnectAction or RemoveCreditCardAction.
     */
    public RestMethod getMethod(ResourceType type, Verb method) {
        return getMethod(type, method, null);
    }

    /**
     * In this three-argument form the map is the body parameters and headers are passed as null;
     * in the four-argument form the third argument is headers instead.
     */
    public RestMethod getMethod(ResourceType type, Verb method, Map<String, String> bodyParameters) {
        return getMethod(type, method, null, bodyParameters);
    }

    // headers are not used
    public RestMethod getMethod(ResourceType type, Verb method, Map<String, String> headers, Map<String,
            String> bodyParameters) {
        RestMethod restMethod;

        // The map is named bodyParameters but is also passed to GET calls; each call class decides
        // how it uses it, for example GetDeal takes only the id.
        switch (method) {
            case GET:
                restMethod = get(type, bodyParameters);
                break;

            case POST:
                restMethod = post(type, bodyParameters);
                break;

            default:
                throw new UnsupportedOperationException("method: " + method);
        }

        return restMethod;
    }

    /**
     * Types not in this switch, including every *Action type, throw UnsupportedOperationException
     * when requested with GET.
     */
    private RestMethod get(ResourceType type, Map<String, String> bodyParameters) {
        DSRestMethod method;
        switch (type) {
            case DealCollection:
                method = new GetDeals();
                break;

            case Deal:
                // Reads the "id" entry, which GetDeal appends as the last path segment; the map
                // must be non-null here.
                method = new GetDeal(bodyParameters.get("id"));
                break;

            case HeistCollection:
                method = new GetHeists();
                break;

            case Heist:
                // Like Deal, this needs a non-null map so the "id" entry can be read.
                method = new GetHeist(bodyParameters.get("id"));
                break;

            case CreditCardCollection:
                method = new GetCreditCards();
                break;

            case About:
                method = new GetAbout();
                break;

            case FAQ:
                method = new GetFAQ();
                break;

            case TOS:
                method = new GetTOS();
                break;

            case OrderCollection:
                method = new GetOrders(bodyParameters);
                break;

            case SubscriptionStatus:
                method = new GetSubscriptionStatus(bodyParameters);
                break;

            case SocialConnections:
                method = new GetConnections();
                break;

            case IceMonkey:
                method = new GetIceMonkey();
                break;

            case PromoCode:
                method = new ValidatePromoCode(bodyParameters);
                break;

            default:
                throw new UnsupportedOperationException("type: " + type);
        }

        return method;
    }

    /**
     * Besides actions, this switch also maps reads such as AccountProfile and Cart, whose call
     * classes build POST requests.
     */
    private RestMethod post(ResourceType type, Map<String, String> bodyParameters) {
        DSRestMethod method;
        switch (type) {
            case RegisterAction:
                method = new Register(bodyParameters);
                break;

            case LoginAction:
                method = new Login(bodyParameters);
                break;

            case LoginTwitterAction:
                method = new LoginWithTwitter(bodyParameters);
                break;

            case LoginFacebookAction:
                method = new LoginWithFacebook(bodyParameters);
                break;

            case DisconnectAction:
                // Disconnect reads the "connection.provider" entry to build its URI and sends none
                // of the map's entries as parameters.
                method = new Disconnect(bodyParameters);
                break;

            case ReturnAction:
                method = new Return(bodyParameters);
                break;

            case ReturnMessageAction:
                method = new ReturnMessage(bodyParameters);
                break;

            case UpdateProfileAction:
                method = new UpdateAccountProfile(bodyParameters);
                break;

            case RestorePasswordAction:
                method = new RestorePassword(bodyParameters);
                break;

            case ChangePasswordAction:
                method = new ChangeAccountPassword(bodyParameters);
                break;

            case SubscribeAction:
                method = new SubscribeToNewsletter(bodyParameters);
                break;

            case ContactUsAction:
                method = new ContactUs(bodyParameters);
                break;

            case PlaceOrderAction:
                method = new PlaceOrder(bodyParameters);
                break;

            case Unsubscribe:
                method = new UnsubscribeFromNewsletter(bodyParameters);
                break;

            case AccountProfile:
                // The map is dropped here: GetAccountProfile takes no parameters and sends only
                // the signed-in user's credentials.
                method = new GetAccountProfile();
                break;

            case SignInProfile:
                method = new GetSignInProfile(bodyParameters);
                break;

            case AddCreditCard:
                method = new AddCreditCard(bodyParameters);
                break;

            case RemoveCreditCardAction:
                // Passes the "id" entry separately as well as the whole map, so the map must be
                // non-null.
                method = new RemoveCreditCard(bodyParameters.get("id"), bodyParameters);
                break;

            case Cart:
                method = new GetCartPricing(bodyParameters);
                break;

            default:
                throw new UnsupportedOperationException("type: " + type);
        }

        return method;
    }
}
