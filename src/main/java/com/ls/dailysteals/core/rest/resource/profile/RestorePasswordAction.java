/*
 * Result of a restore-password request, holding only Action's state and reporting the resource
 * type RestorePasswordAction.
 */
package com.ls.dailysteals.core.rest.resource.profile;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

public class RestorePasswordAction extends Action {
    @Override
    public ResourceType getResourceType() {
        return ResourceType.RestorePasswordAction;
    }
}
