/*
 * Extends Action with the outcome of placing an order: a transaction id and the per-field
 * InputValidation from the server. It tags itself as a PlaceOrderAction resource.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;

/**
 * Result of placing an order: the transaction id, or the server's message and field errors.
 */
public class PlaceOrderAction extends Action {
    private String transactionId;
    /**
     * Only a setter exists here; the validation is stored exactly as given.
     */
    private InputValidation inputValidation;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setInputValidation(InputValidation inputValidation) {
        this.inputValidation = inputValidation;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.PlaceOrderAction;
    }
}
