/*
 * Models the server's account list and converts its entries into LoginInfo objects for the
 * saved-account list.
 */
package com.eltator.gamesdk.net.model;

import java.util.ArrayList;
import java.util.List;

/** searchUserByGame answer: the saved accounts the server knows for this game. */
public class ServerAccountsBean extends BaseData {
    private List<Account> data;

    public List<Account> getData() {
        return data;
    }

    /**
     * Null data gives an empty list. Accounts keep their order, and s stays false because setS is
     * not called here.
     */
    public static List<LoginInfo> swapToLoginInfoList(List<Account> data) {
        List<LoginInfo> list = new ArrayList<>();
        if (data != null) {
            for (Account a : data) {
                LoginInfo info = new LoginInfo();
                info.setU(a.uname);
                info.setP(a.pwd);
                list.add(info);
            }
        }
        return list;
    }

    public static class Account {
        private String uname;
        private String pwd;
    }
}
