/*
 * Base adapter for list views: it inflates one item layout, reuses recycled rows through their
 * ViewHolder tag and leaves binding each row to convert(). setDatas swaps in a new list and
 * refreshes the view.
 */
package com.eltator.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** List adapter over one item layout: subclasses fill each item in convert(). */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mItemLayoutId;
    private List<T> mDatas;

    public CommonAdapter(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setDatas is called the list is null and the adapter shows zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder in its tag, set by the ViewHolder constructor, so
        // the child views it has cached are reused.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position), position, holder.itemView);
        return holder.itemView;
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
