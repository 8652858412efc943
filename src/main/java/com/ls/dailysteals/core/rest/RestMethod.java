/*
 * Contract for one runnable API call whose outcome, success or failure, comes back as a
 * RestMethodResult.
 */
package com.ls.dailysteals.core.rest;

import com.ls.dailysteals.core.rest.resource.Resource;

public interface RestMethod<T extends Resource> {
    RestMethodResult<T> execute();
}
