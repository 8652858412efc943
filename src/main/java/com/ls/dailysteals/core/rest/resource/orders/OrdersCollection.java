/*
 * Collects one page of a user's orders of a single order type, together with the page number and
 * the total page count, and tags itself as an OrderCollection resource. CONTENT_URI names the
 * content provider path for orders.
 */
package com.ls.dailysteals.core.rest.resource.orders;

import android.net.Uri;

import com.ls.dailysteals.core.rest.resource.Resource;
import com.ls.dailysteals.core.rest.resource.ResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's orders of one order type.
 */
public class OrdersCollection implements Resource {
    public static final Uri CONTENT_URI = Uri.parse("content://com.ls.dailysteals/orders");

    /**
     * Final and built empty, so getOrders never returns null. add appends in call order, and
     * getOrders returns this same list rather than a copy.
     */
    private final ArrayList<Order> orders = new ArrayList<Order>();
    private int userid;
    private int page;
    private OrderType orderType;
    private int totalPages;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void add(Order order) {
        orders.add(order);
    }

    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.OrderCollection;
    }
}
