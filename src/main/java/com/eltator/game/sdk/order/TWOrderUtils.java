/*
 * Requests a new order from the order server: getOrder posts the current player's name and the pay
 * params to ORDER_URL, then reports either the parsed TWOrder or the failure to the given
 * OrderCallback. One shared instance is created on the first getdefault call.
 */
package com.eltator.game.sdk.order;

import android.app.Activity;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;

/** Asks the server for an order id (and the user data shown by the pay dialog) for the params. */
public class TWOrderUtils {
    private static TWOrderUtils instance;

    public interface OrderCallback {
        /**
         * userdata repeats order.getUserdata().
         */
        void getOrderSuccess(TWOrder order, String userdata);

        void getOrderFail(int ret, String msg);
    }

    public static TWOrderUtils getdefault() {
        if (instance == null) instance = new TWOrderUtils();
        return instance;
    }

    public void getOrder(Activity activity, TWPayParams p, final OrderCallback cb) {
        // Without a signed-in user the request still goes out, with an empty uname.
        TwUser user = TWSDK.getInstance().getUser();
        // The price goes as String.valueOf of the float, so 6.0f is sent as 6.0; orderID and any
        // extra JSON entries are not sent.
        TwHttpUtils.getInstance().post().url(BaseService.ORDER_URL)
                .isShowprogressDia(true, activity)
                .addDo("order")
                .addParams("uname", user == null ? "" : user.getUsername())
                .addParams("price", String.valueOf(p.getPrice()))
                .addParams("serverid", p.getServerId())
                .addParams("servername", p.getServerName())
                .addParams("roleid", p.getRoleId())
                .addParams("rolename", p.getRoleName())
                .addParams("productid", p.getProductId())
                .addParams("productname", p.getProductName())
                .addParams("productdesc", p.getProductDesc())
                .addParams("ext", p.getExtension())
                .build()
                .execute(new Callback<TWOrder>(TWOrder.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        // Failures pass the server's ret and message through unchanged.
                        cb.getOrderFail(ret, msg);
                    }

                    @Override
                    protected void onNext(TWOrder order) {
                        // The order's userdata is handed over a second time as its own argument.
                        cb.getOrderSuccess(order, order.getUserdata());
                    }
                });
    }
}
