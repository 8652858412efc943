/*
 * Plain holder for one stored card: its id, name, type, trailing digits, expiry and billing
 * address, all filled through setters. CONTENT_URI names where cards are kept. Every instance
 * reports AddCreditCard as its resource type, whether it was listed or just added.
 */
package com.ls.dailysteals.core.rest.resource.card;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.ExpirationDate;

/**
 * A stored card as the server lists it: no number beyond the last digits. It is also the reply to
 * adding a card.
 */
public class CreditCard implements Resource {
    /**
     * Parsed once, when the class loads.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/cards");

    private String id;
    private String name;
    private String type;
    /**
     * Only the trailing digits are held; no field here keeps the full card number.
     */
    private String lastDigits;
    private ExpirationDate expirationDate;
    private Address address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }

    public ExpirationDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(ExpirationDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public ResourceType getResourceType() {
        // Returned for every card, listed or newly added, so code that branches on the type cannot
        // tell the two apart.
        return ResourceType.AddCreditCard;
    }
}
