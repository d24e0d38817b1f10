/*
 * Holds init settings as a BaseData subtype and can rebuild itself from a JSON string saved
 * locally under the key INITLOGINDATA. obj reads that string and hands it to JsonUtils. toString
 * writes Gson JSON in which userPrivacyUrl appears as user_privacy_url. The nested
 * TreatySwitchDetail getters never return null.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class InitBean extends BaseData {

    private int check;

    private int onceLoginStatus;
    /**
     * Explicitly 0, the same value an int gets by default, so a missing key reads as 0.
     */
    private int passportCheck = 0;
    private String passportCheckStr;
    private int regHidden;
    private int treatySwitch;
    private TreatySwitchDetail treatySwitchDetail;
    /**
     * Maps the JSON key user_privacy_url onto this field; it has a getter but no setter, so only
     * deserialization fills it.
     */
    @SerializedName("user_privacy_url")
    private String userPrivacyUrl;
    private int yinHidden;


    /**
     * Returns null when nothing is stored or the stored string is empty, so every caller must
     * null-check the result. The String cast assumes the value saved under INITLOGINDATA is a
     * String.
     */
    public static InitBean obj(Context mContext) {
        String infoBean = (String) SPUtils.get(mContext, "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(infoBean)) {
            return JsonUtils.fromJson(infoBean, InitBean.class);
        }
        return null;
    }

    public int getCheck() {
        return check;
    }

    public int getOnceLoginStatus() {
        return onceLoginStatus;
    }

    public int getPassportCheck() {
        return passportCheck;
    }

    public String getPassportCheckStr() {
        return passportCheckStr;
    }

    public int getRegHidden() {
        return regHidden;
    }

    public int getTreatySwitch() {
        return treatySwitch;
    }

    public TreatySwitchDetail getTreatySwitchDetail() {
        return treatySwitchDetail;
    }

    public String getUserPrivacyUrl() {
        return userPrivacyUrl;
    }

    public int getYinHidden() {
        return yinHidden;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setOnceLoginStatus(int onceLoginStatus) {
        this.onceLoginStatus = onceLoginStatus;
    }

    public void setPassportCheck(int passportCheck) {
        this.passportCheck = passportCheck;
    }

    public void setPassportCheckStr(String passportCheckStr) {
        this.passportCheckStr = passportCheckStr;
    }

    public void setRegHidden(int regHidden) {
        this.regHidden = regHidden;
    }

    public void setTreatySwitch(int treatySwitch) {
        this.treatySwitch = treatySwitch;
    }

    public void setTreatySwitchDetail(TreatySwitchDetail treatySwitchDetail) {
        this.treatySwitchDetail = treatySwitchDetail;
    }

    public void setYinHidden(int yinHidden) {
        this.yinHidden = yinHidden;
    }

    @Override
    public String toString() {
        // Gson serializes every non-transient field, including inherited ones and the nested
        // TreatySwitchDetail.
        return new Gson().toJson(this);
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing InitBean.
     */
    public class TreatySwitchDetail {

        private String gameage;
        private String gametext;
        private String gametextment;
        private String gametitle;

        public String getGameage() {
            // Each getter here maps null to an empty string; for example, a missing gameage key
            // yields "" rather than null.
            return gameage == null ? "" : gameage;
        }

        public String getGametext() {
            return gametext == null ? "" : gametext;
        }

        public String getGametextment() {
            return gametextment == null ? "" : gametextment;
        }

        public String getGametitle() {
            return gametitle == null ? "" : gametitle;
        }

        public void setGameage(String gameage) {
            this.gameage = gameage;
        }

        public void setGametext(String gametext) {
            this.gametext = gametext;
        }

        public void setGametextment(String gametextment) {
            this.gametextment = gametextment;
        }

        public void setGametitle(String gametitle) {
            this.gametitle = gametitle;
        }
    }
}
