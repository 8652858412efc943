package com.ls.dailysteals.core.rest.resource.connections;

/**
 * A social account linked to the user; the provider id is one of ConnectionProvider's values.
 */
public class Connection {
    private String providerId;
    private String providerName;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}
