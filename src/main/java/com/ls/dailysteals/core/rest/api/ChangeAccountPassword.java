/*
 * Inherits the request, endpoint, signing and parsing of UpdateAccountProfile unchanged and only
 * forwards the map, giving the factory a separate type for the password action.
 */
package com.ls.dailysteals.core.rest.api;

import java.util.Map;

public class ChangeAccountPassword extends UpdateAccountProfile {
    public ChangeAccountPassword(Map<String, String> bodyParameters) {
        super(bodyParameters);
    }
}
