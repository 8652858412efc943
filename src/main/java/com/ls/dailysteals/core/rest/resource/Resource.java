package com.ls.dailysteals.core.rest.resource;

/**
 * 
 * Describes the resource parsed from server
 */
public interface Resource {

    /***********************************************************************************************
     * 
     * @return the resource type
     */
    ResourceType getResourceType();
}
