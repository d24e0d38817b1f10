/*
 * Models the notice list: a list under data, where each entry has a string id, title and content
 * and an int read flag.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

/** get_gg / pmd answer: the notices, read 0 = unread. */
public class NoticeBean extends BaseData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        /**
         * An int rather than a boolean, so values other than 0 and 1 pass through unchanged.
         */
        private int read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getRead() {
            return read;
        }
    }
}
