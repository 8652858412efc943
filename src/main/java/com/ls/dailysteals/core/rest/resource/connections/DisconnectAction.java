package com.ls.dailysteals.core.rest.resource.connections;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.action.Action;

/**
 * Result of disconnecting a social account, with the connections that remain.
 */
public class DisconnectAction extends Action {
    private Connections connections;

    public void setConnections(Connections connections) {
        this.connections = connections;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.DisconnectAction;
    }
}
