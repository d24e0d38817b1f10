package com.eltator.gamesdk.activity;

/** Web pay page: shows extra "pay_url"; closing it returns 123, which TwPayDialog takes as "done, query the order". */
public class TwWebReActivity extends TwCommonWebActivity {

    @Override
    protected String urlKey() {
        return "pay_url";
    }

    @Override
    protected int resultCode() {
        // Must match the result code that TwPayDialog checks for.
        return 123;
    }
}
