/*
 * Holds one order from the history as plain fields filled by setters: id, date, type, site,
 * amount, shipping method, tracking, its product line, billing info, both addresses and any
 * return. The nested PaginationInfo records how far one order list has been paged. Order itself is
 * not Serializable, unlike its Item and Return, which are stored as blobs.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import com.ls.dailysteals.core.rest.resource.element.Address;
import com.ls.dailysteals.core.rest.resource.element.BillingInfo;

import java.io.Serializable;

/**
 * One order of the user's order history.
 */
public class Order {
    private int id;
    private String date;
    private OrderType orderType;
    private String site;
    /**
     * The amount is kept as the server's text, unlike the float amount of the product line.
     */
    private String amount;
    private String shippingMethod;
    private String tracking;
    /**
     * One product line per order, not a list.
     */
    private Item item;
    private BillingInfo billingInfo;
    private Address billingAddress;
    private Address shippingAddress;
    /**
     * Null until setReturnObj runs. It is named returnObj because return is a Java keyword.
     */
    private Return returnObj;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public BillingInfo getBillingInfo() {
        return billingInfo;
    }

    public void setBillingInfo(BillingInfo billingInfo) {
        this.billingInfo = billingInfo;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public Return getReturnObj() {
        return returnObj;
    }

    public void setReturnObj(Return returnObj) {
        this.returnObj = returnObj;
    }

    /**
     * The current and total page of one order list; stored in the meta table under the order
     * type's name.
     */
    public static class PaginationInfo implements Serializable {
        /**
         * Both counts start at 0 until set; nothing here checks that currentPage stays within
         * totalPages.
         */
        private int currentPage;
        private int totalPages;

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }
    }
}
