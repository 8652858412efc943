/*
 * Builds an account-orders URL from the UserManager's token and user id, fetches it on a new
 * background thread, and sets the shared signedIn flag from the reply. With no defined user the
 * flag is set to false at once; otherwise it changes only when the request finishes.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

import android.util.Log;

import com.ls.dailysteals.core.user.UserManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Checks the stored user token against the account orders endpoint and sets signedIn from the
 * reply.
 */
public class ValidateAuthData {
	
	private static final String LOG_TAG = ValidateAuthData.class.getName();
	/**
	 * Starts true, and is volatile because the request thread writes it while other threads read
	 * it.
	 */
	public static volatile boolean signedIn = true;
	
	private static String getTestUrl()  {
		final String apiHost = "https://www.shop.example";
		final String accountOrdersUri = "/api/account/orders?";
    	final String authToken = "authtoken=";
    	UserManager userManager = UserManager.getInstance();
    	if ( userManager.isUndefined() ) {
    		// A null URL is treated by validateAuthData as signed out.
    		return null;
    	}
    	String userToken = userManager.getUserToken();
    	String token = authToken + userToken;
		final String userId =  "&userid=";
		token += userId + userManager.getUserId(); 
		
		return apiHost + accountOrdersUri + "page=1&status=open&" + token;
	}
	
	public static void validateAuthData() {
		final String url = getTestUrl();
		
		if ( url == null )  {
			signedIn = false;
			return;
		}
		// The method returns before the reply arrives, so signedIn read right after this call
		// still holds its previous value.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try
				{
					// Prepare a request object
					HttpGet httpget = new HttpGet( url );
					// Execute the request
					HttpResponse response = httpclient.execute( httpget );
					// Get hold of the response entity
					HttpEntity entity = response.getEntity();
					// An "<error>" body means the stored credentials are no longer valid
					String result = EntityUtils.toString( entity);
					if ( result.startsWith("<error>") )
						signedIn = false;
					else
						signedIn = true;
				} catch (ClientProtocolException exception) {
					// On a protocol or I/O failure the error is logged and signedIn keeps its
					// previous value.
					Log.e( LOG_TAG, "validate auth data request", exception );
				} catch (IOException exception) {
					Log.e( LOG_TAG, "validate auth data request", exception );
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		});
		
		thread.start();				
	}

}
