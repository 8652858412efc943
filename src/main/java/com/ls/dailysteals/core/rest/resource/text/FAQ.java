/*
 * FAQ text resource, reporting the resource type FAQ; its sections are stored by TextDataResource.
 */
package com.ls.dailysteals.core.rest.resource.text;

import com.ls.dailysteals.core.rest.resource.ResourceType;

public class FAQ extends TextDataResource {

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FAQ;
    }
}
