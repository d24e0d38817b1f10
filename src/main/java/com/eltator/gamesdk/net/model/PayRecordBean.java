/*
 * Models one month of payment records: the month and its total at the top level, then one entry
 * per payment with product name, date and amount, all held as strings.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/** get_yb_list answer: the month, its total and the records. */
public class PayRecordBean extends BaseData {
    private String date;
    /**
     * Kept as a string, so no number parsing happens here.
     */
    private String allmoney;
    private List<DataBean> data;

    public String getDate() {
        return date;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String productName;
        private String date;
        private String money;

        public String getProductName() {
            return productName;
        }

        public String getDate() {
            return date;
        }

        public String getMoney() {
            return money;
        }
    }
}
