/*
 * Carries one heist as parsed from the server: its id, title, description, the largest discount on
 * offer, a timer, a set of images and the deals it groups. Every field starts null and is filled
 * through setters. getResourceType tags the object as a Heist, so code that handles a generic
 * Resource can tell it apart.
 */
package com.ls.dailysteals.core.rest.resource.heist;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.element.Discount;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.TimerElement;
import com.ls.dailysteals.core.rest.resource.element.Title;

import java.util.ArrayList;

/**
 * A heist: a timed group of deals with its own title, images and maximum discount.
 */
public class Heist implements Resource {
    private String id;
    private Title title;
    private String description;
    private Discount maxDiscount;
    private TimerElement timer;
    /**
     * Keeps the list passed to setImages, not a copy, and stays null until that setter runs.
     */
    private ArrayList<Image> images;
    /**
     * The heist's deals as one DealCollection, null until setDeals runs.
     */
    private DealCollection deals;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Discount getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(Discount maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public TimerElement getTimer() {
        return timer;
    }

    public void setTimer(TimerElement timer) {
        this.timer = timer;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public DealCollection getDeals() {
        return deals;
    }

    public void setDeals(DealCollection deals) {
        this.deals = deals;
    }

    @Override
    public ResourceType getResourceType() {
        // A fixed tag for callers that handle any Resource; it does not depend on any field.
        return ResourceType.Heist;
    }
}
