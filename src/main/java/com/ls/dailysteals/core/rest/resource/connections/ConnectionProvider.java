/*
 * Holds a string key and two integer codes for connection providers: 1 for Facebook and 2 for
 * Twitter.
 */
package com.ls.dailysteals.core.rest.resource.connections;

public class ConnectionProvider {
	public static final String PROVIDER_KEY = "connection.provider";
	
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
}
