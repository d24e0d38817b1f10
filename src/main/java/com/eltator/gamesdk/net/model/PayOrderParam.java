package com.eltator.gamesdk.net.model;

/** Alipay app-pay answer: the order string for the Alipay SDK. */
public class PayOrderParam extends BaseData {
    /**
     * Field name matches the answer's JSON key orderString.
     */
    private String orderString;

    public String getOrderString() {
        return orderString;
    }
}
