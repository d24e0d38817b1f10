package com.eltator.gamesdk.net.model;

/** A saved account: u account, p password ("" when not saved), s whether the password is saved. */
public class LoginInfo {
    /**
     * Accounts made by ServerAccountsBean.swapToLoginInfoList set only u and p, so s stays false.
     */
    private String u;
    private String p;
    private boolean s;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setS(boolean s) {
        this.s = s;
    }
}
