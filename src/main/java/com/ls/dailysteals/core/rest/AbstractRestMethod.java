/*
 * Runs one HTTP call and turns its outcome into a RestMethodResult. execute asks the subclass's
 * buildRequest for a request, adds any stored body and query-string parameters, appends the
 * signed-in user's token and id when requiresAuthorization returns true, sends it through
 * RestClient, and passes the response to buildResult. buildResult calls the subclass's
 * parseResponse only for status 200. Transport failures and parse failures are not rethrown: they
 * become negative RestStatusCode values with a null resource.
 */
package com.ls.dailysteals.core.rest;

import android.util.Log;

import com.ls.dailysteals.core.exception.HandleServerErrorException;
import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.user.UserManager;
import com.ls.dailysteals.util.Logger;

import java.util.Map;

import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Verb;

public abstract class AbstractRestMethod<T extends Resource> implements RestMethod<T> {

    /**
     * Optional maps that are copied into the request on each execute; null means none. They are
     * held by reference, so changes the caller makes before execute still reach the request.
     */
    private Map<String, String> bodyParams;
    private Map<String, String> queryStringParams;

    protected AbstractRestMethod() {
        this(null, null);
    }

    protected AbstractRestMethod(Map<String, String> bodyParams, Map<String, String> queryStringParams) {
        this.bodyParams = bodyParams;
        this.queryStringParams = queryStringParams;
    }

    @Override
    public RestMethodResult<T> execute() {
        // The steps run in a fixed order on the same Request: caller parameters first, then
        // credentials, then sending. Each call to execute asks buildRequest for the request again.
        Request request = buildRequest();

        if (bodyParams != null) {
            addBodyParameters(request);
        }

        if (queryStringParams != null) {
            addQuerystringParameters(request);
        }

        if (requiresAuthorization()) {
            signRequest(request);

        }

        Response response;
        try {
            response = doRequest(request);
        } catch (OAuthConnectionException ec) {
            Logger.warn(getClass().getSimpleName(), "doRequest: " + ec.getMessage());
            ec.printStackTrace();
            return new RestMethodResult<T>(RestStatusCode.SERVER_COMMUNITATION_ERROR, ec.getMessage(), null);
        } catch (Exception e) {
            Logger.warn(getClass().getSimpleName(), "doRequest: " + e.getMessage());
            e.printStackTrace();
            return new RestMethodResult<T>(RestStatusCode.UNKNOWN_ERROR, e.getMessage(), null);
        }

        return buildResult(response);
    }

    /**
     * Only status 200 is parsed; every other code, including other 2xx codes, becomes
     * SERVER_COMMUNITATION_ERROR and the HTTP code itself is not kept. Example: a 404 gives (-2,
     * "", null) and a 502 gives (-2, "Bad Gateway", null).
     */
    protected RestMethodResult<T> buildResult(Response response) {
        int status = response.getCode();
        String statusMsg = "";

        T resource = null;

        // On 200 a body that fails to parse for any other reason is reported as UNKNOWN_ERROR,
        // with a null resource and an empty message.
        if (status == RestStatusCode.SC_OK) {
            // try to parse respons body
            try {
                // A subclass that returns null without throwing yields status 200 with a null
                // resource, so callers must check the resource as well as the code.
                resource = parseResponse(response);
            } catch (HandleServerErrorException ex) {
                // A server error element in an otherwise 200 response is reported as INVALID_DATA,
                // with the server's error text as the message.
                status = RestStatusCode.INVALID_DATA;
                statusMsg = ex.getServerMessage();
                // log error
                Log.e(getClass().getSimpleName(), "buildResult", ex);

                Logger.warn(getClass().getSimpleName(), "parseResponseBody: " + statusMsg);

            } catch (Exception e) {
                status = RestStatusCode.UNKNOWN_ERROR;
                // log error
                Log.e(getClass().getSimpleName(), "buildResult", e);

            }
        } else {
            status = RestStatusCode.SERVER_COMMUNITATION_ERROR;
            statusMsg = processStatusMsg(response.getCode());
        }

        return new RestMethodResult<T>(status, statusMsg, resource);
    }

    /**
     * Turns an HTTP code into display text; only 502 has text, and every other code maps to the
     * empty string.
     */
    private String processStatusMsg(int status) {
        String msg = "";
        switch (status) {
            case RestStatusCode.SC_BAD_GATEWAY:
                msg = "Bad Gateway";
                break;
            default:
                break;
        }
        return msg;
    }

    protected abstract Request buildRequest();

    /**
     * Subclasses override this to return true when the call must carry the user's credentials; by
     * default the request is sent unsigned.
     */
    protected boolean requiresAuthorization() {
        return false;
    }

    /**
     * Reads the user id and token from UserManager when execute runs, not when the method object
     * is built. Credentials go in the query string for GET and in the body for POST; other verbs
     * are sent without them.
     */
    private void signRequest(Request request) {

        UserManager userManager = UserManager.getInstance();
        int userId = userManager.getUserId();
        String token = userManager.getUserToken();

        if (request.getVerb() == Verb.GET) {
            request.addQuerystringParameter("authtoken", token);
            request.addQuerystringParameter("userid", String.valueOf(userId));
        } else if (request.getVerb() == Verb.POST) {
            request.addBodyParameter("authtoken", token);
            request.addBodyParameter("userid", String.valueOf(userId));
        }
    }

    private void addBodyParameters(Request request) {
        // Each map entry becomes one body parameter, added in the map's iteration order.
        for (String key : bodyParams.keySet()) {
            String value = bodyParams.get(key);
            request.addBodyParameter(key, value);
        }
    }

    private void addQuerystringParameters(Request request) {
        for (String key : queryStringParams.keySet()) {
            String value = queryStringParams.get(key);
            request.addQuerystringParameter(key, value);
        }
    }

    /**
     * A new RestClient for each call; scribe's send is synchronous, so execute blocks the calling
     * thread until the response arrives.
     */
    private Response doRequest(Request request) {
        RestClient client = new RestClient();
        return client.execute(request);
    }

    /**
     * Subclasses turn a 200 response into the resource; any exception thrown here is classified by
     * buildResult rather than passed to the caller.
     */
    protected abstract T parseResponse(Response response) throws Exception;
}
