/*
 * Result of a profile update request: the success and message state kept by Action, plus the
 * parsed AccountProfile, reported as resource type UpdateProfileAction.
 */
package com.ls.dailysteals.core.rest.resource.profile;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

public class AccountProfileAction extends Action {

    private AccountProfile accountProfile;

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }

    public void setAccountProfile(AccountProfile accountProfile) {
        this.accountProfile = accountProfile;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.UpdateProfileAction;
    }
}
