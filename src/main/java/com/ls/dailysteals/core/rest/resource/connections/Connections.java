/*
 * Wraps the list of the user's linked social accounts as one resource of type SocialConnections.
 */
package com.ls.dailysteals.core.rest.resource.connections;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.List;

/**
 * The user's social connections; the list passed in is kept, not copied.
 */
public class Connections implements Resource {
    private final List<Connection> connections;

    public Connections(List<Connection> connections) {
        this.connections = connections;
    }

    /**
     * Returns the held list itself, so changes made through it show in this object as well.
     */
    public List<Connection> getConnections() {
        return connections;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.SocialConnections;
    }
}
