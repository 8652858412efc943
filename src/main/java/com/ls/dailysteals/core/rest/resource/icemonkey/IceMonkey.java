/*
 * Heist subtype that differs only in reporting ResourceType.IceMonkey. It can be built from an
 * existing Heist by passing each of that heist's fields through the setters.
 */
package com.ls.dailysteals.core.rest.resource.icemonkey;

import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.heist.Heist;

public class IceMonkey extends Heist {
    public IceMonkey() {
    }

    /**
     * Copies the id, images, deals, description, max discount, timer and title from the given
     * heist.
     */
    public IceMonkey(Heist heist) {
        this.setId(heist.getId());
        this.setImages(heist.getImages());
        this.setDeals(heist.getDeals());
        this.setDescription(heist.getDescription());
        this.setMaxDiscount(heist.getMaxDiscount());
        this.setTimer(heist.getTimer());
        this.setTitle(heist.getTitle());
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.IceMonkey;
    }
}
