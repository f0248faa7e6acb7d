/*
 * Supplies DocumentModel rows to a list widget. setNewList replaces the backing list and asks the
 * widget to redraw, and getView builds or reuses a DocumentItemView for each position and fills it
 * through setData. When the favorite-list flag is on, each row it binds hides its bookmark icon;
 * setting the flag does not trigger a redraw by itself.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter {

    public final String LOG_TAG = getClass().getSimpleName();

    private List<DocumentModel> mList = new ArrayList<DocumentModel>();
    private Context mContext;
    private boolean isFavoriteList = false;

    public DocumentListAdapter(Context aContext) {
        Logger.d(LOG_TAG, "Create DocumentListAdapter");
        this.mContext = aContext;
    }

    public void setNewList(final List<DocumentModel> aList) {
        Logger.d(LOG_TAG, "setNewList() entry");
        // The given list is stored by reference, not copied. A null list is accepted and counts as
        // empty.
        this.mList = aList;
        this.notifyDataSetChanged();
    }
    
    /**
     * @param isFavoriteList the isFavoriteList to set
     */
    public void setFavoriteList(boolean isFavoriteList) {
        this.isFavoriteList = isFavoriteList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(final int position) {
        // A position past the end gives null instead of throwing.
        return (mList != null && mList.size() > position) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is simply the position, so it changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        DocumentItemView itemView;

        if (convertView != null) {
            // This cast relies on the widget only handing back views that this adapter created.
            itemView = (DocumentItemView) convertView;
        } else {
            itemView = new DocumentItemView(mContext);
        }

        DocumentModel data = (DocumentModel) getItem(position);

        // A null item returns the view unchanged, still showing whatever document it displayed
        // before.
        if (data != null) {
            itemView.setData(data);
            if (isFavoriteList) {
                itemView.hideFavoriteStar();
            }
        }

        return itemView;

    }
}
