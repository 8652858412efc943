/*
 * Terms of service resource, reporting the resource type TOS; its sections are stored by
 * TextDataResource.
 */
package com.ls.dailysteals.core.rest.resource.text;

import com.ls.dailysteals.core.rest.resource.ResourceType;

/**
 * Represents terms of service
 */
public class TOS extends TextDataResource {

    @Override
    public ResourceType getResourceType() {
        return ResourceType.TOS;
    }
}
