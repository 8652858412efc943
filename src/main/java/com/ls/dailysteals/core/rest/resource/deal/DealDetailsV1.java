/*
 * Adds detail fields and a deal type to the basic Deal, for use when one deal is shown in full. An
 * instance is either built empty and filled by DealParser when it reads a detailed deal, or filled
 * field by field from a legacy DealDetails object. Each field is a plain value behind a getter and
 * setter; no field is checked or derived from another.
 */
package com.ls.dailysteals.core.rest.resource.deal;

import com.ls.dailysteals.core.rest.resource.JSONSerializable;
import com.ls.dailysteals.core.rest.resource.element.Feature;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.rest.resource.element.WhatYouGet;

import java.util.ArrayList;

public class DealDetailsV1 extends Deal implements JSONSerializable {


    private ArrayList<Feature> features;
    private WhatYouGet whatYouGet;
    private String condition;
    private String packaging;
    private String warranty;
    private String brand;
    private String model;

    private boolean active;
    private int maxQuantity;
    private ArrayList<Option> options;
    /**
     * A single selected option held apart from the options list; nothing in this class ties the
     * two together.
     */
    private Option option;

    /**
     * Left null by the copy constructor; DealParser does not set it either.
     */
    private DealType dealType;

    /**
     * Copies each field through its setter, so lists and objects are shared with whatever the
     * legacy getters return. The active flag and soldout are not copied, so active keeps its
     * default of false.
     */
    public DealDetailsV1(DealDetails detailsLegacy) {
        setId(detailsLegacy.getId());
        setTitle(detailsLegacy.getTitle());
        setTimer(detailsLegacy.getTimer());
        setCategory(detailsLegacy.getCategory());
        setDescription(detailsLegacy.getDescription());
        setDiscount(detailsLegacy.getDiscount());
        setImages(detailsLegacy.getImages());
        setPrice(detailsLegacy.getPrice());
        setRetailPrice(detailsLegacy.getRetailPrice());
        setUri(detailsLegacy.getUri());
        setOptions(detailsLegacy.getOptions());
        setOption(detailsLegacy.getOption());

        setBrand(detailsLegacy.getBrand());
        setCondition(detailsLegacy.getCondition());
        setFeatures(detailsLegacy.getFeatures());
        setMaxQuantity(detailsLegacy.getMaxQuantity());
        setModel(detailsLegacy.getModel());
        setPackaging(detailsLegacy.getPackaging());
        setWarranty(detailsLegacy.getWarranty());
        setWhatYouGet(detailsLegacy.getWhatYouGet());

        // The deal type is null after copying, so any reader of getDealType must handle null.
        setDealType(null);
    }

    public DealDetailsV1() {
        super();
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<Feature> features) {
        this.features = features;
    }

    public WhatYouGet getWhatYouGet() {
        return whatYouGet;
    }

    public void setWhatYouGet(WhatYouGet whatYouGet) {
        this.whatYouGet = whatYouGet;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String getWarranty() {
        return warranty;
    }

    public void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;

    }

    /**
     * Returns the stored list directly; it is null until it is set, for example when the XML has
     * no "options" element.
     */
    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    /**
     * Defaults to 0 when the XML has no "max_quantity" element or the object is built by the
     * no-argument constructor.
     */
    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setOption(Option option){
        this.option = option;
    }
    public Option getOption(){
        return option;
    }

    public DealType getDealType() {
        return dealType;
    }

    public void setDealType(DealType dealType) {
        this.dealType = dealType;
    }
}
