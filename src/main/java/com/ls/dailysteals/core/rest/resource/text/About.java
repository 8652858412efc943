/*
 * About text resource, reporting the resource type About; its sections are stored by
 * TextDataResource.
 */
package com.ls.dailysteals.core.rest.resource.text;

import com.ls.dailysteals.core.rest.resource.ResourceType;

/**
 * Represents about sections
 */
public class About extends TextDataResource {

    @Override
    public ResourceType getResourceType() {
        return ResourceType.About;
    }
}
