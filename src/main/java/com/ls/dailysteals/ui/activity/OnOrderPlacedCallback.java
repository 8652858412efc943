package com.ls.dailysteals.ui.activity;

/**
 * Call back interface for listening to order placement.
 * 
 */
interface OnOrderPlacedCallback {

	/**
	 * Called when the user successfully places the order.
	 * 
	 * @param orderId		Successful order Id.
	 */
	void onPlaced(String orderId);
}
