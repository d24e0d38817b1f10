/*
 * Shows the current user's top-up records in a dialog list, with a header for the period and its
 * total amount. initView binds the views, attaches the adapter and requests records with an empty
 * date, leaving the period to the server. EventDoubleInt events from EventBus run the same request
 * again with a "year-month" date. The dialog registers with EventBus in onAttach and unregisters
 * in onDestroy.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.mobile.eventbus.EventDoubleInt;
import de.greenrobot.event.EventBus;

public class TwPayRecordFrgment extends BaseDialogFragment {
    private TextView eltator_pay_record_date;
    private TextView eltator_pay_record_money;
    protected CommonAdapter<PayRecordBean.DataBean> commonAdapter;
    private ListView eltator_lv_pay_record;
    private ImageView eltator_img_select;
    private ImageView eltator_iv_close_dia;

    @Override
    public String getLayoutId() {
        return "eltator_fragment_pay_record";
    }

    @Override
    public void initView(View view) {
        eltator_pay_record_date = (TextView)view.findViewById(TwUtils.addRInfo("id","eltator_pay_record_date"));
        eltator_pay_record_money = (TextView)view.findViewById(TwUtils.addRInfo("id","eltator_pay_record_money"));
        eltator_lv_pay_record = (ListView)view.findViewById(TwUtils.addRInfo("id","eltator_lv_pay_record"));
        eltator_img_select = (ImageView)view.findViewById(TwUtils.addRInfo("id","eltator_img_select"));
        eltator_img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record-selection dialog on top of this one.
                new TwSelectPayRecordDialog().show(getFragmentManager(),"TwSelectPayRecordDialog");

            }
        });
        eltator_iv_close_dia = (ImageView)view.findViewById(TwUtils.addRInfo("id","eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each row shows a record's product name, time and amount.
        commonAdapter = new CommonAdapter<PayRecordBean.DataBean>(mContext, TwUtils.addRInfo("layout", "eltator_item_pay_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.DataBean item, int position, View convertView) {
                holder.setText(TwUtils.addRInfo("id", "eltator_pay_record_title"), item.getProductName());
                holder.setText(TwUtils.addRInfo("id", "eltator_pay_record_time"), item.getDate());
                // The amount gets a fixed ".00" suffix, so a money value of 30 shows as ￥30.00.
                holder.setText(TwUtils.addRInfo("id","eltator_tv_pay_record_money"), "￥"+item.getMoney()+".00");
            }
        };
        eltator_lv_pay_record.setAdapter(commonAdapter);
        initData("");
        addViewInflateFinishReport(view, new String[]{"180"});
    }
    private void initData(String date) {
        // The loading dialog is shown as not cancelable.
        TwLoadingDialog.showDialogForLoading(mContext, "正在查询...", false);
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("get_yb_list")
                .addParams("uname", TWSDK.getInstance().getUser().getUsername())
                .addParams("date",TextUtils.isEmpty(date)?"":date)
                .build()
                .execute(new Callback<PayRecordBean>(PayRecordBean.class) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        ToastUtils.toastShow(getActivity(),errorMsg);
                    }

                    @Override
                    protected void onNext(PayRecordBean bean) {
                        Log.i("eltator","date : "  + bean.getDate());
                        Log.i("eltator","money : " + bean.getAllmoney());
                        // The header changes only when the response carries a date; otherwise the
                        // earlier header text stays.
                        if (!TextUtils.isEmpty(bean.getDate())){
                            eltator_pay_record_date.setText(bean.getDate());
                            eltator_pay_record_money.setText("累计充值￥"+bean.getAllmoney());
                        }
                        // Replaces the whole list with this response's records rather than
                        // appending.
                        commonAdapter.setDatas(bean.getData());
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        // Registering here, before the view exists, lets month choices arrive for as long as the
        // fragment lives, until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventDoubleInt edi) {
        // The parts are joined without zero-padding, so month 5 is sent as "-5", not "-05".
        initData(edi.getYear() + "-" + edi.getMonth());
    }

}
