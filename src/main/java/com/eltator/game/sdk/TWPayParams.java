/*
 * Holds one purchase request as plain fields with getters and setters, and turns it into a JSON
 * object that can carry extra entries beside the fields.
 */
package com.eltator.game.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/** What the game pays for; Gson-serialised for the order database and the order pool. */
public class TWPayParams {
    /**
     * The price is a float; TWOrderUtils sends it as its String.valueOf form, so 6.0f goes out as
     * 6.0.
     */
    private float price;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String productId;
    private String productName;
    private String productDesc;
    private String extension;
    /**
     * orderID is not among the order request's parameters, and Gson leaves it out of the JSON
     * while it is null.
     */
    private String orderID;

    /** The params as JSON with the extra entries added. */
    public String toJson(Map<String, Object> extra) {
        Gson gson = new Gson();
        // With Gson's default settings null fields are skipped, so unset params are absent from
        // the output rather than written as null.
        JsonObject o = gson.toJsonTree(this).getAsJsonObject();
        // extra must not be null, and an empty map gives just the fields; entries are added after
        // the fields, so a key equal to a field name replaces it, e.g. extra {price: 1} overrides
        // the stored price.
        for (Map.Entry<String, Object> e : extra.entrySet()) o.add(e.getKey(), gson.toJsonTree(e.getValue()));
        return o.toString();
    }

    public float getPrice() { return price; }

    public void setPrice(float price) { this.price = price; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getProductId() { return productId; }

    public void setProductId(String productId) { this.productId = productId; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public String getProductDesc() { return productDesc; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public String getExtension() { return extension; }

    public void setExtension(String extension) { this.extension = extension; }

    public String getOrderID() { return orderID; }

    public void setOrderID(String orderID) { this.orderID = orderID; }
}
