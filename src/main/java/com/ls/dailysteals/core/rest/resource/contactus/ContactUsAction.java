/*
 * An Action result for a contact-us request that reports its resource type as ContactUsAction;
 * ContactUsParser fills its success flag and message.
 */
package com.ls.dailysteals.core.rest.resource.contactus;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

public class ContactUsAction extends Action{

    @Override
    public ResourceType getResourceType() {
        return ResourceType.ContactUsAction;
    }

}
