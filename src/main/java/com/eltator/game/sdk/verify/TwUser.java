/*
 * Carries the signed-in player's ids, names, token and success flag, and serialises itself with
 * Gson for the game; toString gives the same JSON.
 */
package com.eltator.game.sdk.verify;

import com.eltator.gamesdk.net.model.BaseData;
import com.google.gson.Gson;

/** The signed-in player as the game gets it; JSON keys as TwLoginControl.getEltatorLoginParam writes them. */
public class TwUser extends BaseData {
    /**
     * Field names are the JSON keys exactly as written, snake_case ones included.
     */
    private String username;
    private String sessionid;
    private String token;
    private String userID;
    private String uuid;
    private String agent_id;
    private String site_id;
    private String platflag;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;
    /**
     * suc is a primitive, so it is always written, as false until set.
     */
    private boolean suc;

    /**
     * Gson skips null fields by default and also includes fields inherited from BaseData.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Logging a TwUser or joining it into a string therefore prints its JSON, token included.
        return toJson();
    }

    public boolean isSuc() { return suc; }

    public void setSuc(boolean suc) { this.suc = suc; }

    public String getSdkUserID() { return sdkUserID; }

    public void setSdkUserID(String sdkUserID) { this.sdkUserID = sdkUserID; }

    public String getSdkUsername() { return sdkUsername; }

    public void setSdkUsername(String sdkUsername) { this.sdkUsername = sdkUsername; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getUserID() { return userID; }

    public void setUserID(String userID) { this.userID = userID; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public void setSessionid(String sessionid) { this.sessionid = sessionid; }

    public void setExtension(String extension) { this.extension = extension; }
}
