package com.eltator.gamesdk.net.model;

/** unionpay answer: the order id. */
public class AlipayOrderResult extends BaseData {
    /**
     * Field name matches the answer's JSON key, so it must stay orderid.
     */
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}
