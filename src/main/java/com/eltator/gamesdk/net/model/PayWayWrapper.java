package com.eltator.gamesdk.net.model;

/** pChange answer: payWay.payDo names the Alipay request ("w_a" = web pay). */
public class PayWayWrapper extends BaseData {
    /**
     * Stays null when the answer has no payWay object; check it before reading payDo.
     */
    private PayWay payWay;

    public PayWay getPayWay() {
        return payWay;
    }

    public static class PayWay {
        private String payDo;

        public String getPayDo() {
            return payDo;
        }
    }
}
