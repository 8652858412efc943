/*
 * Adds product-detail fields on top of Deal: features, what-you-get, condition, packaging,
 * warranty, brand, model, maximum quantity and options. It has getters only, and no code here sets
 * these fields, so their values come from deserialized blobs. It reports the inherited Deal
 * resource type.
 */
package com.ls.dailysteals.core.rest.resource.deal;

import com.ls.dailysteals.core.rest.resource.element.Feature;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.rest.resource.element.WhatYouGet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The older, Java-serialized form of the deal details, still found in stored blobs; it is read
 * back only to be converted with new DealDetailsV1(DealDetails).
 */
public class DealDetails extends Deal implements Serializable {
    private ArrayList<Feature> features;
    private WhatYouGet whatYouGet;
    private String condition;
    private String packaging;
    private String warranty;
    private String brand;
    private String model;
    /**
     * Reads zero when the stored blob carried no value for it.
     */
    private int maxQuantity;
    private ArrayList<Option> options;
    /**
     * Held as a single Option beside the options list; nothing here ties it to an element of that
     * list.
     */
    private Option option;

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public WhatYouGet getWhatYouGet() {
        return whatYouGet;
    }

    public String getCondition() {
        return condition;
    }

    public String getPackaging() {
        return packaging;
    }

    public String getWarranty() {
        return warranty;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public Option getOption() {
        return option;
    }
}
