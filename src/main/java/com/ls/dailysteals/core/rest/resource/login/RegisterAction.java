/*
 * Registration result that extends the login result with input validation details and reports
 * ResourceType.RegisterAction.
 */
package com.ls.dailysteals.core.rest.resource.login;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.element.InputValidation;

public class RegisterAction extends LoginAction {
    private InputValidation validation;

    public InputValidation getValidation() {
        return validation;
    }

    public void setValidation(InputValidation validation) {
        this.validation = validation;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.RegisterAction;
    }
}
