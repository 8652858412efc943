/*
 * An Action that reports the RemoveCreditCardAction resource type; CardParser.readRemoveAction
 * fills its success and message.
 */
package com.ls.dailysteals.core.rest.resource.card;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

public class RemoveCardAction extends Action {

    @Override
    public ResourceType getResourceType() {
        return ResourceType.RemoveCreditCardAction;
    }
}
