package com.eltator.game.sdk.sql.dao;

/** A saved order: its id and the pay params JSON. */
public class Order {
    private String orderId;
    /**
     * orderId is the key OrderDbUtils saves and deletes by.
     */
    private String payParams;

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getPayParams() { return payParams; }

    public void setPayParams(String payParams) { this.payParams = payParams; }
}
