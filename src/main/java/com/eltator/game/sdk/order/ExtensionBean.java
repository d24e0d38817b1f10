package com.eltator.game.sdk.order;

/** The order's user data as the pay dialog shows it (title, body and description blocks, discount). */
public class ExtensionBean {
    private String bodyBlock;
    private String descBlock;
    private String titleBlock;
    /**
     * There are no setters, so values only arrive by reflection, such as JSON parsing.
     * has_discount is an int flag, not a boolean.
     */
    private int has_discount;
    private String discount_label;
    private String after_discount_money;

    public String getBodyBlock() { return bodyBlock; }

    public String getDescBlock() { return descBlock; }

    public String getTitleBlock() { return titleBlock; }

    public int getHas_discount() { return has_discount; }

    public String getDiscount_label() { return discount_label; }

    public String getAfter_discount_money() { return after_discount_money; }
}
