/*
 * Holds a BaseData response with two agent identifiers, an orderid, a pay_url, a qrcode and a
 * token_id. All are strings, and their field names match their JSON keys.
 */
package com.eltator.gamesdk.net.model;

public class RechargeWebJavaBean extends BaseData {
    private String agent_bill_id;
    private String agent_id;

    private String orderid;

    private String pay_url;

    /**
     * Has a getter but no setter, so only deserialization fills it.
     */
    private String qrcode;

    private String token_id;

    public String getAgent_bill_id() {
        return agent_bill_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPay_url() {
        return pay_url;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setAgent_bill_id(String agent_bill_id) {
        this.agent_bill_id = agent_bill_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    @Override
    public String toString() {
        // Hand-built string that omits qrcode. Values are single-quoted and a null prints as
        // 'null', for example orderid='null'.
        return "RechargeWebJavaBean{" +
                "orderid='" + orderid + '\'' +
                ", pay_url='" + pay_url + '\'' +
                ", token_id='" + token_id + '\'' +
                ", agent_bill_id='" + agent_bill_id + '\'' +
                ", agent_id='" + agent_id + '\'' +
                '}';
    }
}
