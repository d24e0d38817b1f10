/*
 * Lists the logged-in player's gift packs in a plain two-line list. When the dialog builds its
 * view it posts gift_list for the current user name, with a progress dialog, and fills the adapter
 * from the answer. The empty-state view is attached only once the answer arrives. The close icon
 * dismisses the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.ListView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/** The player's gift packs from the server (gift_list): name, content and code; "暂无礼包" when none. */
public class TwGiftBagDialog extends BaseDialogFragment {

    /** Answer of gift_list. */
    public static class GiftBean extends BaseData {
        /**
         * This list is filled when the CallBackAdapter parses the answer into GiftBean, and is
         * then handed straight to the adapter.
         */
        List<Gift> data;

        public static class Gift {
            String name;
            String content;
            String code;
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_gift_bag";
    }

    @Override
    public void initView(View root) {
        root.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(v -> dismiss());
        final ListView list = (ListView) root.findViewById(TwUtils.addRInfo("id", "eltator_lv_gift"));
        final View empty = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_empty"));
        // Rows use the platform two-line layout: the name goes in text1, and the content plus a
        // code line goes in text2.
        final CommonAdapter<GiftBean.Gift> adapter = new CommonAdapter<GiftBean.Gift>(mContext, android.R.layout.simple_list_item_2) {
            @Override
            public void convert(ViewHolder holder, GiftBean.Gift item, int position, View convertView) {
                holder.setText(android.R.id.text1, item.name).setText(android.R.id.text2, item.content + "\n礼包码：" + item.code);
            }
        };
        list.setAdapter(adapter);
        // The request reads the user name from TwBaseInfo.gTwLoginReturn, so a login must have set
        // it before this dialog opens.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("gift_list")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .isShowprogressDia(true, mContext)
                .build()
                .execute(new CallBackAdapter<GiftBean>(GiftBean.class) {
                    @Override
                    protected void onNext(GiftBean bean) {
                        adapter.setDatas(bean.data);
                        // The empty view is attached only after a successful answer. From then on,
                        // an empty data list shows the empty text in place of the list.
                        list.setEmptyView(empty);
                    }
                });
    }
}
