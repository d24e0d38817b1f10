package com.eltator.game.sdk.order;

import com.eltator.gamesdk.net.model.BaseData;

/** Answer of the order request: {ret, msg, data:{orderID}, userdata}. */
public class TWOrder extends BaseData {
    /**
     * This stays null when the answer has no data object, so check getData() before reading the
     * order id.
     */
    private Data data;
    private String userdata;

    public Data getData() { return data; }

    public String getUserdata() { return userdata; }

    public static class Data {
        private String orderID;

        public String getOrderID() { return orderID; }
    }
}
