/*
 * Lets a component be switched between enabled and disabled states.
 */
package com.ls.dailysteals.core.manager.wizard.checkout;

public interface Enablable {

	public void setEnabled( boolean enable );
	
}
