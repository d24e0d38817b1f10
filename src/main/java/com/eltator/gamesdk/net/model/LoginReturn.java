/*
 * Holds a login result as a BaseData subtype. It carries account identity (uid, uname, pwd,
 * sessionid), several int status flags, and two nested objects: is_force as IsForceBean and config
 * as ConfigBean. Field names match JSON keys under Gson's default naming, as none carries
 * @SerializedName. The only constructor takes uid and uname, so every other field stays null or 0
 * until a setter or JSON mapping fills it. toString renders the whole tree as Gson JSON.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;

import java.util.List;

public class LoginReturn extends BaseData {

    private String bindPhone;
    private ConfigBean config;
    private String fcm;

    /**
     * Int flags such as this one, is_verify and reg read 0 when their key is absent, the same as
     * an explicit 0.
     */
    private int is_account_up;

    /**
     * Stays null if the response has no is_force object; check it before calling its getters.
     */
    private IsForceBean is_force;

    private int is_verify;

    private String pwd;//密码
    private int reg;

    private String sessionid;

    private String uid;

    private String uname;

    /**
     * Declaring this constructor removes the implicit no-arg one. Gson then creates instances
     * without running any constructor, so in that case uid and uname come from the JSON alone.
     */
    public LoginReturn(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public String getFcm() {
        return fcm;
    }

    public int getIs_account_up() {
        return is_account_up;
    }

    public IsForceBean getIs_force() {
        return is_force;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public String getPwd() {
        return pwd;
    }

    public int getReg() {
        return reg;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public void setIs_account_up(int is_account_up) {
        this.is_account_up = is_account_up;
    }

    public void setIs_force(IsForceBean is_force) {
        this.is_force = is_force;
    }

    public void setIs_verify(int is_verify) {
        this.is_verify = is_verify;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setReg(int reg) {
        this.reg = reg;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public String toString() {
        // Gson writes every non-transient field reflectively. The output therefore includes pwd
        // and sessionid, and renders is_force as JSON rather than through IsForceBean.toString.
        return new Gson().toJson(this);
    }

    /**
     * Holds three int flags from the is_force object. Its own toString lists them in the order
     * reg, p, login, for example IsForceBean{reg=1, p=0, login=1}.
     */
    public static class IsForceBean {

        private int login;
        private int p;
        private int reg;

        public int getLogin() {
            return login;
        }

        public int getP() {
            return p;
        }

        public int getReg() {
            return reg;
        }

        public void setLogin(int login) {
            this.login = login;
        }

        public void setP(int p) {
            this.p = p;
        }

        public void setReg(int reg) {
            this.reg = reg;
        }

        @Override
        public String toString() {
            return "IsForceBean{" +
                    "reg=" + reg +
                    ", p=" + p +
                    ", login=" + login +
                    '}';
        }
    }

    /**
     * Holds the settings from the config object. Most values are strings; show_fr and webLeiXing
     * are ints that default to 0 when missing.
     */
    public static class ConfigBean {

        private String float_window_icon;

        private String game_env;

        private String game_type;

        /**
         * When Gson fills a List<?>, each element becomes a generic value: a JSON object becomes a
         * LinkedTreeMap and a number becomes a Double, so callers must cast every element.
         */
        private List<?> localPushArr;

        private String pptype;

        private String right_in;

        private int show_fr;

        private String show_gift;

        private String show_kf;

        /**
         * Capitalised field names map to the keys UIForce and UIType unchanged.
         */
        private String UIForce;

        private String UIType;

        private int webLeiXing;

        private String welcome_img;

        private String window_top_bg;
        /**
         * Gets the same untyped element handling as localPushArr.
         */
        private List<?> xiuLi;

        public String getFloat_window_icon() {
            return float_window_icon;
        }

        public String getGame_env() {
            return game_env;
        }

        public String getGame_type() {
            return game_type;
        }

        public List<?> getLocalPushArr() {
            return localPushArr;
        }

        public String getPptype() {
            return pptype;
        }

        public String getRight_in() {
            return right_in;
        }

        public int getShow_fr() {
            return show_fr;
        }

        public String getShow_gift() {
            return show_gift;
        }

        public String getShow_kf() {
            return show_kf;
        }

        public String getUIForce() {
            return UIForce;
        }

        public String getUIType() {
            return UIType;
        }

        public int getWebLeiXing() {
            return webLeiXing;
        }

        public String getWelcome_img() {
            return welcome_img;
        }

        public String getWindow_top_bg() {
            return window_top_bg;
        }

        public List<?> getXiuLi() {
            return xiuLi;
        }

        public void setFloat_window_icon(String float_window_icon) {
            this.float_window_icon = float_window_icon;
        }

        public void setGame_env(String game_env) {
            this.game_env = game_env;
        }

        public void setGame_type(String game_type) {
            this.game_type = game_type;
        }

        public void setLocalPushArr(List<?> localPushArr) {
            this.localPushArr = localPushArr;
        }

        public void setPptype(String pptype) {
            this.pptype = pptype;
        }

        public void setRight_in(String right_in) {
            this.right_in = right_in;
        }

        public void setShow_fr(int show_fr) {
            this.show_fr = show_fr;
        }

        public void setShow_gift(String show_gift) {
            this.show_gift = show_gift;
        }

        public void setShow_kf(String show_kf) {
            this.show_kf = show_kf;
        }

        public void setUIForce(String UIForce) {
            this.UIForce = UIForce;
        }

        public void setUIType(String UIType) {
            this.UIType = UIType;
        }

        public void setWebLeiXing(int webLeiXing) {
            this.webLeiXing = webLeiXing;
        }

        public void setWelcome_img(String welcome_img) {
            this.welcome_img = welcome_img;
        }

        public void setWindow_top_bg(String window_top_bg) {
            this.window_top_bg = window_top_bg;
        }

        public void setXiuLi(List<?> xiuLi) {
            this.xiuLi = xiuLi;
        }
    }
}
