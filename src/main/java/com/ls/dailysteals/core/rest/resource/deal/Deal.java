/*
 * Holds one deal's fields as parsed: id, uri, title, category, prices, discount, sold-out flag,
 * timer, images and description. All of them are set through setters after construction. It is a
 * resource of type Deal and is Java-serializable, so any change to its fields affects reading
 * stored blobs back.
 */
package com.ls.dailysteals.core.rest.resource.deal;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.element.Category;
import com.ls.dailysteals.core.rest.resource.element.Discount;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.TimerElement;
import com.ls.dailysteals.core.rest.resource.element.Title;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A deal as listed; DealDetailsV1 adds the product details. Serializable because the legacy
 * DealDetails blobs are Java-serialized.
 */
public class Deal implements Resource, Serializable {
    /**
     * Parsed once, when the class loads.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/deals");

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding,
     * removing or retyping a field changes it, and stored blobs then fail to deserialize.
     */
    private String id;
    private String uri;
    /**
     * At run time each field value must itself be Serializable, as Discount is, or writing a deal
     * throws NotSerializableException.
     */
    private Title title;
    private Category category;
    /**
     * Prices are floats, so an amount such as 19.99 is held only approximately; format it for
     * display rather than comparing it exactly.
     */
    private float price;
    private float retailPrice;
    private Discount discount;
    /**
     * Stays false unless set, so a deal whose data lacked the flag reads as still available.
     */
    private boolean soldout;
    private TimerElement timer;
    private ArrayList<Image> images;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public boolean isSoldout() {
        return soldout;
    }

    public void setSoldout(boolean soldout) {
        this.soldout = soldout;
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

    /**
     * Keeps the list passed in without copying it, so the caller's later changes to that list show
     * here.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public ResourceType getResourceType() {
        // Every Deal, and every subclass that does not override this, reports Deal.
        return ResourceType.Deal;
    }
}
