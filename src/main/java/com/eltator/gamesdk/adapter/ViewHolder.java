package com.eltator.gamesdk.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/** Holds one list item view (kept in its tag) and caches its child views by id. */
public class ViewHolder {
    final View itemView;
    private final SparseArray<View> mViews = new SparseArray<>();

    ViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    public ViewHolder setText(int viewId, String text) {
        // Each id is looked up once. A missing id caches null and is looked up again next time.
        // The view must be a TextView.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        ((TextView) view).setText(text);
        return this;
    }
}
