package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;

/** Callback whose default error handling toasts the message (RequestCall has closed the loading dialog). */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    /**
     * Subclasses that keep this get only a short toast; nothing shows while gContext is null or
     * msg is empty.
     */
    @Override
    protected void onError(int errorCode, String msg) {
        ToastUtils.toastShow(TwBaseInfo.gContext, msg);
    }
}
