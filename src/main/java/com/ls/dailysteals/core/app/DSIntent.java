/*
 * Intent subclass that adds no behavior; it only holds the custom authentication action string and
 * the keyguard category string.
 */
package com.ls.dailysteals.core.app;

import android.content.Intent;

public class DSIntent extends Intent {

	public static final String CATEGORY_KEYGUARD = "dailysteals.intent.category.KEYGUARD.KEYGUARD";
	public static final String ACTION_AUTHENTICATE = "dailysteals.intent.action.AUTHENTICATE";
}
