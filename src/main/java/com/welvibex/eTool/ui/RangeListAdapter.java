/*
 * Adapts a list of RangeModel to RangeItemView rows and reuses the rows that the list view hands
 * back.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a list of RangeModel to RangeItemView rows.
 */
public class RangeListAdapter extends BaseAdapter {

    public final String LOG_TAG = getClass().getSimpleName();

    private List<RangeModel> mList = new ArrayList<RangeModel>();
    private Context mContext;

    public RangeListAdapter(Context aContext) {
        Logger.d(LOG_TAG, "Create RangeListAdapter");
        this.mContext = aContext;
    }

    /**
     * Keeps the caller's list itself, not a copy. Null is accepted and shows as an empty list.
     */
    public void setNewList(final List<RangeModel> aList) {
        this.mList = aList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position past the end yields null instead of an exception. A negative position reaches
        // List.get and throws.
        return (mList != null && mList.size() > position) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The position itself serves as the id, so an id names a different range after setNewList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is cast to RangeItemView, the only kind of row this adapter creates.
        RangeItemView itemView = convertView != null ? (RangeItemView) convertView : new RangeItemView(mContext);
        RangeModel data = (RangeModel) getItem(position);
        // When there is no item, the row is returned unchanged and keeps whatever it showed
        // before.
        if (data != null) {
            itemView.setData(data);
        }
        return itemView;
    }
}
