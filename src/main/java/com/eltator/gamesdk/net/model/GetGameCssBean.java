/*
 * Holds a BaseData response whose payload sits under data: one DataBean, which in turn nests a
 * GameCircleBean under game_circle. Field names double as JSON keys under Gson's default mapping,
 * since none carries @SerializedName. Every class in the tree implements Serializable, so the
 * whole structure can go through Java serialization.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

public class GetGameCssBean extends BaseData implements Serializable {


    /**
     * Stays null when the response has no data object; callers must check it before reading any
     * DataBean field.
     */
    private DataBean data;


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so its instances need no enclosing GetGameCssBean.
     */
    public static class DataBean implements Serializable {

        private String contactURL;

        private String cssType;


        /**
         * Nested object that stays null when the game_circle key is absent.
         */
        private GameCircleBean game_circle;

        private String gzh;

        private String phone;


        private String pyq;

        private String qq;


        private String qq_url;

        /**
         * The only numeric field in DataBean; a missing key leaves it at 0, which cannot be told
         * apart from an explicit 0.
         */
        private int scanSwitch;

        private String u_qq;


        public String getContactURL() {
            return contactURL;
        }

        public void setContactURL(String contactURL) {
            this.contactURL = contactURL;
        }

        public String getCssType() {
            return cssType;
        }

        public void setCssType(String cssType) {
            this.cssType = cssType;
        }

        public GameCircleBean getGame_circle() {
            return game_circle;
        }

        public void setGame_circle(GameCircleBean game_circle) {
            this.game_circle = game_circle;
        }

        public String getGzh() {
            return gzh;
        }

        public void setGzh(String gzh) {
            this.gzh = gzh;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPyq() {
            return pyq;
        }

        public void setPyq(String pyq) {
            this.pyq = pyq;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getQq_url() {
            return qq_url;
        }

        public void setQq_url(String qq_url) {
            this.qq_url = qq_url;
        }

        public int getScanSwitch() {
            return scanSwitch;
        }

        public void setScanSwitch(int scanSwitch) {
            this.scanSwitch = scanSwitch;
        }

        public String getU_qq() {
            return u_qq;
        }

        public void setU_qq(String u_qq) {
            this.u_qq = u_qq;
        }
    }

    /**
     * Declared directly inside GetGameCssBean rather than inside DataBean, yet the only reference
     * to it is DataBean's game_circle field.
     */
    public static class GameCircleBean implements Serializable {


        private String download_url;

        private String game_url;


        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getGame_url() {
            return game_url;
        }

        public void setGame_url(String game_url) {
            this.game_url = game_url;
        }
    }
}
