/*
 * Extends Action with the ids of the order and of the return that a return request or message
 * concerns, plus the message text sent back. It tags itself as a ReturnAction.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

/**
 * Result of a return request or a return message: the order and return ids and the message
 * returned.
 */
public class ReturnAction extends Action {
    /**
     * These ids are kept as strings, unlike Order's int id, so callers comparing the two must
     * convert.
     */
    private String orderId;
    private String returnId;
    private String messageReturn;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getMessageReturn() {
        return messageReturn;
    }

    public void setMessageReturn(String messageReturn) {
        this.messageReturn = messageReturn;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.ReturnAction;
    }
}
