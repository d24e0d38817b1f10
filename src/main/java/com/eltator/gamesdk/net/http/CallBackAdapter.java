package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/** Callback whose default error handling closes the loading dialog and toasts the message. */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected void onError(int errorCode, String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(TwBaseInfo.gContext, msg);
    }
}
