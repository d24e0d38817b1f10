/*
 * Lists the player's notices and marks unread ones with a prefix. Tapping a notice shows its
 * content at once and sends read_gg with its id. After the server accepts, an event is posted and
 * the list is fetched again, so read flags stay current. The fields hold the views and adapter
 * that both the first load and every later reload reuse.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.RedPointShowEvent;

import de.greenrobot.event.EventBus;

/** Game notices (get_gg): tapping one shows its content, marks it read (read_gg) and has the user center re-check its red dot. */
public class TwNoticeDialog extends BaseDialogFragment {
    /**
     * These four fields are set once in initView and reused by loadNotices and read after each
     * network answer.
     */
    private ListView mList;
    private View mEmpty;
    private TextView mContent;
    private CommonAdapter<NoticeBean.DataBean> mAdapter;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice";
    }

    @Override
    public void initView(View root) {
        root.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(v -> dismiss());
        mList = (ListView) root.findViewById(TwUtils.addRInfo("id", "eltator_lv_notice"));
        mEmpty = root.findViewById(TwUtils.addRInfo("id", "eltator_tv_notice_empty"));
        mContent = (TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_tv_notice_content"));
        mAdapter = new CommonAdapter<NoticeBean.DataBean>(mContext, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, NoticeBean.DataBean item, int position, View convertView) {
                // A read value of 0 means unread and adds the unread prefix. Any other value shows
                // the title alone.
                holder.setText(android.R.id.text1, (item.getRead() == 0 ? "[未读] " : "") + item.getTitle());
            }
        };
        mList.setAdapter(mAdapter);
        // The tapped item comes from the adapter by position, so it matches the data list last
        // given to setDatas.
        mList.setOnItemClickListener((parent, view, position, id) -> read(mAdapter.getItem(position)));
        loadNotices();
    }

    /**
     * Fetches type 1 notices for the logged-in user name. It runs once when the view is built and
     * again after each successful read.
     */
    private void loadNotices() {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean bean) {
                        // Replacing the data with the fresh answer also updates the prefix of the
                        // notice just read.
                        mAdapter.setDatas(bean.getData());
                        mList.setEmptyView(mEmpty);
                    }
                });
    }

    /**
     * The content shows before the server answers. The event and the reload happen only if read_gg
     * succeeds.
     */
    private void read(NoticeBean.DataBean notice) {
        mContent.setText(notice.getContent());
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("read_gg")
                .addParams("id", String.valueOf(notice.getId()))
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        // This event is posted only after the server confirms the read, so
                        // listeners see state that matches the server.
                        EventBus.getDefault().post(new RedPointShowEvent("0"));
                        loadNotices();
                    }
                });
    }
}
