package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.service.BaseService;

/** Request factory: POST form builders, plain or on the SDK's base URLs. */
public class TwHttpUtils {
    private static final TwHttpUtils INSTANCE = new TwHttpUtils();

    public static TwHttpUtils getInstance() {
        return INSTANCE;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * BASE_URL is read at call time, so BaseService.setHost must have run first.
     */
    public PostFormBuilder postBASE_URL() {
        return post().url(BaseService.BASE_URL);
    }

    public PostFormBuilder postBASE_PAY_URL() {
        return post().url(BaseService.BASE_PAY_URL);
    }
}
