package com.ls.dailysteals.core.manager.authenticator;

import android.net.Uri;
import android.text.TextUtils;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FacebookApi;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Builds the OAuth services for the social sign-in and trades the verifier that comes back on the
 * callback URL for an access token. Keys and secrets are placeholders.
 */
public class Authenticator {

	private static final String FACEBOOK_APP_ID = "000000000000000";
	private static final String FACEBOOK_APP_SECRET = "YOUR_APP_SECRET";
	// The scheme SignInWebActivity catches when the sign-in page redirects.
	private static final String FACEBOOK_CALLBACK = "fb" + FACEBOOK_APP_ID + "://authorize/";

	private static final String TWITTER_CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private static final String TWITTER_CALLBACK = "restful-ds://callback";

	private static final String VERIFIER = "oauth_verifier";

	/**
	 * OAuth 2: it needs no request token.
	 */
	public static OAuthService createFacebookService() {
		return new ServiceBuilder()
				.provider(FacebookApi.class)
				.apiKey(FACEBOOK_APP_ID)
				.apiSecret(FACEBOOK_APP_SECRET)
				.callback(FACEBOOK_CALLBACK)
				.build();
	}

	/**
	 * OAuth 1.0a: a request token is fetched before the user is sent to sign in.
	 */
	public static OAuthService createTwitterService() {
		return new ServiceBuilder()
				.provider(TwitterApi.class)
				.apiKey(TWITTER_CONSUMER_KEY)
				.apiSecret(TWITTER_CONSUMER_SECRET)
				.callback(TWITTER_CALLBACK)
				.build();
	}

	/**
	 * Returns null when the callback carries no verifier, i.e. the user did not grant access.
	 * Errors of the exchange come as scribe's unchecked OAuthException.
	 */
	public static Token grantAccess(Token requestToken, OAuthService service, Uri callback) {
		String verifier = callback.getQueryParameter(VERIFIER);
		if (TextUtils.isEmpty(verifier)) {
			return null;
		}
		return service.getAccessToken(requestToken, new Verifier(verifier));
	}
}
